// Stand-in for AwesomeSplash's splash activity (the library is not served here): shows the
// configured background, logo and title, reveals the screen from the configured corner, plays
// the logo and then the title animation with the AndroidViewAnimations library, then calls
// animationsFinished().
package com.viksaa.sssplash.lib.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends AppCompatActivity {

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigSplash config = new ConfigSplash();
        initSplash(config);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(getColor(config.backgroundColor));
        // Always shows the logo image; the library can draw an animated path in its place.
        final ImageView logo = new ImageView(this);
        logo.setImageResource(config.logoSplash);
        logo.setVisibility(View.INVISIBLE);
        root.addView(logo);
        final TextView title = new TextView(this);
        title.setText(config.titleSplash);
        title.setTextColor(getColor(config.titleTextColor));
        title.setTextSize(config.titleTextSize);
        if (config.titleFont != null) {
            title.setTypeface(Typeface.createFromAsset(getAssets(), config.titleFont));
        }
        title.setVisibility(View.INVISIBLE);
        root.addView(title);
        setContentView(root);

        // Reveal flags: 1 left, 2 centre, 4 right on X; 1 top, 2 centre, 4 bottom on Y.
        root.post(() -> {
            int x = config.revealFlagX == 1 ? 0 : config.revealFlagX == 4 ? root.getWidth() : root.getWidth() / 2;
            int y = config.revealFlagY == 1 ? 0 : config.revealFlagY == 4 ? root.getHeight() : root.getHeight() / 2;
            float radius = (float) Math.hypot(root.getWidth(), root.getHeight());
            ViewAnimationUtils.createCircularReveal(root, x, y, 0, radius).setDuration(config.animCircularRevealDuration).start();
            logo.setVisibility(View.VISIBLE);
            YoYo.with(config.animLogoSplashTechnique).duration(config.animLogoSplashDuration)
                    .delay(config.animCircularRevealDuration)
                    .onEnd(logoAnimator -> {
                        title.setVisibility(View.VISIBLE);
                        YoYo.with(config.animTitleTechnique).duration(config.animTitleDuration)
                                .onEnd(titleAnimator -> animationsFinished())
                                .playOn(title);
                    })
                    .playOn(logo);
        });
    }
}
