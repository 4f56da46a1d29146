/*
 * Loads one full-screen ad at a time into the shared static fullScreenAd and shows it before the
 * next screen opens; banner ads load straight into the given AdView. showFullScreenAd must have
 * run and finished loading, or viewNowFullScreenAd finds no ad and calls onAdClose at once. After
 * an ad is dismissed the field is cleared, so each loaded ad is shown once and the next one needs
 * a new load.
 */
package com.lanlevio.audio.converter;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Banner and full-screen ads. A screen opened behind a full-screen ad opens from onAdClose, which
 * comes when the ad is closed, or at once when no ad is loaded.
 */
public class AppUtils {

    public static final String FULL_SCREEN_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Written by the load callbacks and cleared on dismissal; null means no ad is ready to show.
     */
    public static InterstitialAd fullScreenAd;

    public interface OnAdListner {
        void onAdClose();
    }

    public static void showBannerAd(AdView adView, Activity activity) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Loads the next full-screen ad, for viewNowFullScreenAd to show. */
    public static void showFullScreenAd(Activity activity) {
        InterstitialAd.load(activity, FULL_SCREEN_AD_UNIT, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                fullScreenAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load also drops any ad loaded earlier.
                fullScreenAd = null;
            }
        });
    }

    public static void viewNowFullScreenAd(Activity activity, final OnAdListner listener) {
        if (fullScreenAd == null) {
            listener.onAdClose();
            return;
        }
        fullScreenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                fullScreenAd = null;
                listener.onAdClose();
            }
        });
        fullScreenAd.show(activity);
    }
}
