/*
 * Runs the app's start as a device would and shows the result without a screen. run() takes each
 * next screen from the intent the previous one started, so it follows whatever classes the
 * manifest and the splash name. print() walks the view tree through dump() and returns the decor
 * view, which run() then draws into the saved image.
 */
package com.lanlevio.audio.converter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the app's start. Starts the launcher activity from the launcher intent, lets the
 * splash animations finish, follows the intent it starts into the home screen, prints what each
 * screen shows and saves target/run-app.png. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start class comes from the manifest's launcher entry, so the splash class is not
        // written in this code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        print(splash);
        // Five seconds of looper time cover the splash delay, after which the splash has started
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", started " + next.getComponent().getClassName());
        // The user allows the audio permission that the home screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Class<? extends Activity> home = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(home, next).setup().get();
        // One second lets the home screen's posted startup work run before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = print(main);
        // The decor view is drawn into a bitmap of its own size. The native graphics mode set on
        // the class is what lets this produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("user.dir"), "target/run-app.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: " + out);
    }

    private static View print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("=== " + activity.getClass().getName() + " ===\n");
        dump(root, 0, sb);
        System.out.println(sb);
        return root;
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A hidden view and everything under it are skipped, so only what the user would see is
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only text views that hold text are printed, indented two spaces per level of depth.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ".repeat(depth)).append('[').append(v.getClass().getSimpleName()).append("] ")
              .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
