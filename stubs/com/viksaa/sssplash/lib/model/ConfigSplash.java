// Stand-in for AwesomeSplash's configuration (the library is not served here): what the splash
// shows and how it animates, as set by the app in initSplash.
package com.viksaa.sssplash.lib.model;

import com.daimajia.androidanimations.library.Techniques;

public class ConfigSplash {

    /**
     * Public fields start at zero or null; the library's ConfigSplash keeps them private behind
     * getters and also has settings for an animated path logo.
     */
    public int backgroundColor;
    public int animCircularRevealDuration;
    public int revealFlagX;
    public int revealFlagY;
    public int logoSplash;
    public int animLogoSplashDuration;
    public Techniques animLogoSplashTechnique;
    public String titleSplash;
    public int titleTextColor;
    public float titleTextSize;
    public int animTitleDuration;
    public Techniques animTitleTechnique;
    public String titleFont;

    public void setBackgroundColor(int colorResource) {
        backgroundColor = colorResource;
    }

    public void setAnimCircularRevealDuration(int duration) {
        animCircularRevealDuration = duration;
    }

    public void setRevealFlagX(int flag) {
        revealFlagX = flag;
    }

    public void setRevealFlagY(int flag) {
        revealFlagY = flag;
    }

    public void setLogoSplash(int drawableResource) {
        logoSplash = drawableResource;
    }

    public void setAnimLogoSplashDuration(int duration) {
        animLogoSplashDuration = duration;
    }

    public void setAnimLogoSplashTechnique(Techniques technique) {
        animLogoSplashTechnique = technique;
    }

    public void setTitleSplash(String title) {
        titleSplash = title;
    }

    public void setTitleTextColor(int colorResource) {
        titleTextColor = colorResource;
    }

    public void setTitleTextSize(float size) {
        titleTextSize = size;
    }

    public void setAnimTitleDuration(int duration) {
        animTitleDuration = duration;
    }

    public void setAnimTitleTechnique(Techniques technique) {
        animTitleTechnique = technique;
    }

    public void setTitleFont(String assetPath) {
        titleFont = assetPath;
    }
}
