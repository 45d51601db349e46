/*
 * Test helpers that drive Robolectric's main looper by hand. until polls a condition while idling
 * the looper and sleeping, so real worker threads can make progress between polls. frames moves
 * the looper clock and draws the view tree so that animations advance. pickInDrawer wraps a drawer
 * item pick between two runs of frames.
 */
package com.calbetix.hdduos3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/** Lets the app's worker threads run, idling the main looper, until a condition holds. */
final class Waits {
    private Waits() {
    }

    static void until(String what, BooleanSupplier condition) {
        // The 15-second budget is wall time, not the looper's clock, because the worker threads
        // run in real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks that workers have posted to the main thread, so the
            // condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This check comes after the condition, so a condition that holds on the last poll
            // still passes.
            assertTrue("waited for: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs view animations as the app's views run them, in their draw passes: Robolectric draws no
     * frames by itself, so this draws them.
     */
    static void frames(View view) {
        // Without this flag, Robolectric's views skip real animation stepping.
        ShadowView.setUseRealViewAnimations(true);
        // A 1x1 bitmap is enough because only the draw calls matter, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each come to about one second of animation.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // the frame's time, which view animations read and a real frame sets
            ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Drawing from the root steps the animations of every view in the window, not only the
            // given one.
            view.getRootView().draw(canvas);
        }
    }

    /** Picks an item of Main2Activity's drawer as a user does: open, tap, let it close. */
    static void pickInDrawer(Activity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer's slide has to finish before the tap, as it does for a user.
        frames(drawer);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // These frames let any close animation that the selection starts run to its end.
        frames(drawer);
    }
}
