/*
 * Wraps the window's content: the constructor stacks the menu and a shadow, and attachToActivity
 * then moves the content in on top, so attachToActivity must run before openMenu or closeMenu.
 * Both animate the content's scale and sideways shift over 250 ms, and the opened flag lets a
 * close that ends after a new open leave the menu visible.
 */
package com.lanlevio.audio.converter.residemenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * Side menu that sits behind the activity's content. Opening it scales the content down and moves
 * it aside to show the menu; closing it brings the content back.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final View leftMenuView;
    private final View shadowView;
    private View contentView;
    /**
     * Content scale while the menu is open; 0.5 shows the content at half size.
     */
    private float scaleValue = 0.5f;
    private boolean shadowVisible;
    private boolean opened;

    /** rightMenuLayout is -1 when there is no right menu. */
    public ResideMenu(Activity activity, int leftMenuLayout, int rightMenuLayout) {
        super(activity);
        leftMenuView = LayoutInflater.from(activity).inflate(leftMenuLayout, this, false);
        leftMenuView.setVisibility(View.GONE);
        // Children added later draw on top, so the menu is at the back, then the shadow, then the
        // content added by attachToActivity.
        addView(leftMenuView);
        shadowView = new View(activity);
        shadowView.setBackgroundColor(Color.argb(90, 0, 0, 0));
        shadowView.setVisibility(View.GONE);
        addView(shadowView);
    }

    /** Moves the activity's content into this view, in front of the menu. */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decorView.getChildAt(0);
        // The decor view's first child holds the activity's whole content; it is taken out and
        // added here before this view takes its place.
        decorView.removeViewAt(0);
        addView(contentView);
        decorView.addView(this, 0);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public View getLeftMenuView() {
        return leftMenuView;
    }

    /** There is no swipe gesture to open the menu, so every direction is already off. */
    public void setSwipeDirectionDisable(int direction) {
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        opened = true;
        leftMenuView.setVisibility(View.VISIBLE);
        // For a view 1080 px wide, DIRECTION_LEFT moves the content 648 px right and any other
        // value 648 px left; the shadow always sits 32.4 px further left than the content, so its
        // edge shows beside it.
        float shift = getWidth() * (direction == DIRECTION_LEFT ? 0.6f : -0.6f);
        if (shadowVisible) {
            shadowView.setVisibility(View.VISIBLE);
            moveTo(shadowView, scaleValue, shift - getWidth() * 0.03f);
        }
        moveTo(contentView, scaleValue, shift);
    }

    public void closeMenu() {
        opened = false;
        moveTo(shadowView, 1f, 0f);
        moveTo(contentView, 1f, 0f).withEndAction(() -> {
            // If openMenu ran during the close animation, opened is true again and the menu stays
            // shown.
            if (!opened) {
                leftMenuView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }
        });
    }

    private static ViewPropertyAnimator moveTo(View view, float scale, float translationX) {
        return view.animate().scaleX(scale).scaleY(scale).translationX(translationX).setDuration(250);
    }
}
