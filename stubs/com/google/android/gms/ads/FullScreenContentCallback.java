// Stand-in for Google Mobile Ads' full-screen callback (the ad service can't be had here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
