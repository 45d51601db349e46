/*
 * Checks that the package's launch intent names Main2Activity and that, started with that intent,
 * it shows an action bar, a closed drawer, the ad view's text and the remote fragment. It then
 * draws the whole window into a bitmap under native graphics mode and writes it as
 * target/screen.png, so the target directory must exist when the test runs.
 */
package com.calbetix.hdduos3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calbetix.hdduos3.activity.Main2Activity;
import com.calbetix.hdduos3.fragment.ControleFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does; also the README's start command, which saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsToolbarDrawerAdAndRemote() throws Exception {
        // The launch intent comes from the package manager and the manifest, so this check fails
        // if the launcher activity is changed.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(Main2Activity.class, launcher);

        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        assertNotNull(activity.getSupportActionBar());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("Anúncio", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_fragment) instanceof ControleFragment);

        View screen = activity.getWindow().getDecorView();
        // setup has laid out the window, so the decor view's width and height are non-zero here,
        // as createBitmap requires.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
