/*
 * Brings up the app as a person would see it, with no assertions, for screens and console output.
 * start() runs 100 steps of 100 ms main-looper time, each followed by a real 100 ms sleep. After
 * each step it takes any newly started intent and builds that activity in place of the current
 * one. A counter of quiet steps since the last launch decides when show prints the visible texts
 * and the latest toast and draws the decor view into a PNG; print walks the view tree depth first.
 * Every activity passes through launch, which builds it from its intent's class name.
 */
package com.galvivo.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part, run by the README's start command: starts the backend stand-in on loopback,
 * launches the manifest's launcher activity under Robolectric and runs the looper for ten seconds,
 * following each activity started; each screen that stays two seconds has its texts and any toast
 * printed and a PNG written to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The backend keeps running for the whole test; only its address is put into the
        // preferences the app reads.
        String base = new BackendServer(new File("stubs/backend/config.json")).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", base).commit();
        System.out.println("backend stand-in: " + base);
        // getLaunchIntentForPackage resolves the manifest's launcher activity for the app's
        // package.
        Activity current = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lxf.djyqljyxyx"));
        int shown = 0;
        int screens = 0;
        // 100 steps of 100 ms give the ten seconds; shown resets to 0 on every launch, and because
        // show runs only when it reaches exactly 20, a screen that stays two seconds is captured
        // once.
        for (int step = 1; step <= 100; step++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            // getNextStartedActivity removes the intent, so each started activity is launched only
            // once.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = launch(next);
                shown = 0;
            } else if (++shown == 20) {
                show(current, ++screens);
            }
        }
    }

    /** Prints the texts on screen and any toast, and writes a PNG of the screen. */
    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        print(root);
        // The latest toast is from anywhere in the run, so it can be one shown on an earlier
        // screen.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Exact specs give the decor view a 720 by 1280 size; without measure and layout it could
        // draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the first screen of SplashActivity goes to
        // target/screen-1-SplashActivity.png; FileOutputStream does not create directories, so
        // target/ must exist.
        File png = new File("target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws Exception {
        System.out.println("activity started: " + intent.getComponent().getClassName());
        // asSubclass throws if the named class is not an Activity; setup() takes the activity
        // through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private static void print(View view) {
        // Only texts that are shown and not empty are printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
