/*
 * Drives the app from its launch intent through successive screens in one test. Each loop turn
 * builds the activity the current intent names, runs pending main-looper work and takes the next
 * started activity as the following intent. A screen that finishes while starting another is
 * skipped. Every other screen is drawn to a PNG and its visible texts are printed.
 */
package com.dorrano.swipelock.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Android host's part under Robolectric and no more. Android has already made
 * the Application and its delegate; this starts the manifest's launcher activity, follows each
 * activity started in place of a finishing one, writes the screen to target/screen-N.png and prints
 * the texts on it. On the intro it taps the intro's button once, as a user would.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        boolean tapped = false;
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idling runs work posted during setup, such as a redirect to another activity, before
            // the started intents are read.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
            // screen still increments when a screen is skipped, so file numbers can have gaps.
            // Example: a launcher that redirects to the intro makes the intro screen-2.png.
            if (activity.isFinishing() && intent != null) continue;
            View root = activity.getWindow().getDecorView().getRootView();
            show(root, "target/screen-" + screen + ".png");
            // After the one tap no button is looked up, so the screen shown next always ends the
            // loop.
            Button button = tapped ? null : firstButton(root);
            // The loop also ends on any screen that has no button or is not an intro.
            if (button == null || !activity.getClass().getSimpleName().startsWith("Intro")) break;
            button.performClick();
            tapped = true;
            // The activity started by the tap becomes the next intent. If the tap started none,
            // intent is null and the loop ends.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(View root, String file) throws Exception {
        // The bitmap takes the root's laid-out size. NATIVE graphics mode lets draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Button firstButton(View view) {
        // The search is depth-first in child order, so the first Button in layout order is
        // returned.
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }
}
