/*
 * Drives the app's screens under Robolectric: the splash hand-off, the home cards and side-menu
 * entries, the menu button and back presses, the audio permission flow through Dexter, and the
 * about and policy pages. The helpers start the home screen with the permission already granted.
 * They also take the next started intent off the application's queue, so each check consumes one
 * launch, in the order the launches happened. Timed behaviour is reached by advancing the main
 * looper's clock rather than by sleeping.
 */
package com.lanlevio.audio.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.DexterActivity;
import com.lanlevio.audio.converter.activity.AboutActivity;
import com.lanlevio.audio.converter.activity.MainActivity;
import com.lanlevio.audio.converter.activity.MyVideoActivity;
import com.lanlevio.audio.converter.activity.PPActivity;
import com.lanlevio.audio.converter.activity.ProcessingActivity;
import com.lanlevio.audio.converter.activity.SplashScreen;
import com.lanlevio.audio.converter.audiopicker.activity.FolderActivity;
import com.lanlevio.audio.converter.residemenu.ResideMenu;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application's shadow holds the granted permissions and the queue of started activities
     * that every helper and assertion reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The permission is granted before the activity is built, so the home screen's check passes
     * without starting the Dexter screen. Idling the main looper then runs the work the activity
     * posted during setup, such as creating the app folder.
     */
    private MainActivity startGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertOpens(Class<?> screen) {
        // Consumes the oldest queued launch, so calls must follow the order in which screens were
        // started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Only the folder picker is checked for an extra, and it must receive MaxNumber as 1; the
        // default of 0 makes a missing extra fail.
        if (screen == FolderActivity.class) {
            assertEquals(1, started.getIntExtra("MaxNumber", 0));
        }
    }

    @Test
    public void splashAnimatesThenOpensTheHomeScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Three seconds of looper time cover the splash delay. The splash must then have finished
        // itself and started the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertOpens(MainActivity.class);
    }

    @Test
    public void cardsAndMenuEntriesOpenTheirScreens() {
        MainActivity activity = startGranted();
        // The three arrays line up by index: each card and its side-menu entry must open the same
        // screen.
        int[] cards = {R.id.shadow_viewconvert, R.id.shadow_viewprocessing, R.id.shadow_viewabout, R.id.shadow_viewmyvideo};
        int[] entries = {R.id.ll_convert, R.id.ll_processing, R.id.ll_about, R.id.ll_myvideo};
        Class<?>[] screens = {FolderActivity.class, ProcessingActivity.class, AboutActivity.class, MyVideoActivity.class};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertOpens(screens[i]);

            activity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            activity.leftMenuView.findViewById(entries[i]).performClick();
            // A menu entry first closes the menu and launches nothing yet. The launch comes only
            // after 100 ms of looper time, so checking for it earlier finds the queue empty.
            assertFalse(activity.resideMenu.isOpened());
            assertNull(shadowOf(app).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertOpens(screens[i]);
        }
        activity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
        // The home entry only closes the menu: after 300 ms the menu view is hidden and no screen
        // has been started.
        activity.leftMenuView.findViewById(R.id.ll_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(activity.resideMenu.isOpened());
        assertEquals(View.GONE, activity.leftMenuView.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuButtonAndBackPresses() {
        MainActivity activity = startGranted();
        View menuButton = activity.findViewById(R.id.iv_menu);
        // The menu button toggles: one click opens the menu and shows its view, and a second click
        // closes it.
        menuButton.performClick();
        assertTrue(activity.resideMenu.isOpened());
        assertEquals(View.VISIBLE, activity.leftMenuView.getVisibility());
        menuButton.performClick();
        assertFalse(activity.resideMenu.isOpened());

        // With the menu open, the first back press only closes the menu and keeps the activity.
        menuButton.performClick();
        activity.onBackPressed();
        assertFalse(activity.resideMenu.isOpened());
        assertFalse(activity.isFinishing());

        // Back with the menu closed shows the exit hint. A press 2000 ms later counts as a new
        // first press and only shows the hint again. Only a press right after that one finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionMakesTheAppFolder() {
        startGranted();
        assertTrue(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).isDirectory());
    }

    /** Denies the permission in the Dexter screen that the check starts; not asked again, it is permanent. */
    private AlertDialog deny() {
        // The home screen's permission check starts Dexter's own activity. It is rebuilt here from
        // that intent so that its permission request can be answered by hand.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Activity dexterActivity = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexterActivity).getLastRequestedPermission();
        // The reply denies the recorded request, and idling then runs the callback that shows the
        // dialog returned below.
        dexterActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void permanentlyDeniedPermissionLeadsToSettingsOrFinish() {
        // The activity is built without the permission, so setup starts the Dexter screen that
        // deny() reads.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = deny();
        assertTrue(dialog.isShowing());
        shadowOf(app).clearNextStartedActivities();
        // The positive button opens this app's details page in system settings, started for a
        // result with request code 199.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(199, settings.requestCode);

        // Returning from settings cancelled runs the permission check again, which starts a fresh
        // Dexter screen. Denying once more and pressing the negative button finishes the home
        // screen.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        dialog = deny();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensThePrivacyPolicyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about page shows its version text, and the up button finishes it. The test keeps
        // using the same activity after that.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
        about.findViewById(R.id.tv_privacy).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(PPActivity.class.getName(), started.getComponent().getClassName());

        // The policy page is built from the intent the about page started, and it must have loaded
        // the policy address into its web view.
        PPActivity page = Robolectric.buildActivity(PPActivity.class, started).setup().get();
        assertEquals("http://policy.example/privacy-policy.html", shadowOf(page.webView).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }
}
