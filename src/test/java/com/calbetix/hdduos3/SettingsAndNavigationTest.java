/*
 * Robolectric tests of the settings form and of Main2Activity's navigation drawer, with no server
 * involved. Saving the form must write App's preferences, and a new SettingsActivity must show the
 * saved values again. The drawer must swap CanalFragment and ControleFragment into
 * replace_fragment and start SettingsActivity. A back press must close an open drawer before doing
 * anything else.
 */
package com.calbetix.hdduos3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calbetix.hdduos3.activity.Main2Activity;
import com.calbetix.hdduos3.activity.SettingsActivity;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.fragment.CanalFragment;
import com.calbetix.hdduos3.fragment.ControleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndNavigationTest {

    @Test
    public void settingsAreSavedAndShownAgain() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.user)).setText("admin");
        ((EditText) settings.findViewById(R.id.pass)).setText("segredo");
        ((CheckBox) settings.findViewById(R.id.autoconectar)).setChecked(true);
        // Saving shows the success toast immediately and stores each field under App's keys.
        settings.findViewById(R.id.btnSalvar).performClick();

        assertEquals("Salvo com sucesso", ShadowToast.getTextOfLatestToast());
        App app = App.getInstance();
        assertEquals("127.0.0.1", app.getIp());
        assertEquals("admin", app.getUserName());
        assertEquals("segredo", app.getPassword());
        assertTrue(app.getAutoConectar());

        // A new activity has no views in common with the first, so these values can only come from
        // preferences.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) reopened.findViewById(R.id.ip)).getText().toString());
        assertEquals("admin", ((EditText) reopened.findViewById(R.id.user)).getText().toString());
        assertEquals("segredo", ((EditText) reopened.findViewById(R.id.pass)).getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(R.id.autoconectar)).isChecked());
    }

    @Test
    public void drawerSwapsFragmentsOpensSettingsAndBackClosesItFirst() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        Waits.pickInDrawer(activity, R.id.nav_channel);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_fragment) instanceof CanalFragment);
        // With no operator saved, opening the channel list shows a toast asking the user to choose
        // one in settings.
        assertEquals("Selecione uma operadora em configurações", ShadowToast.getTextOfLatestToast());

        Waits.pickInDrawer(activity, R.id.nav_remote);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_fragment) instanceof ControleFragment);

        Waits.pickInDrawer(activity, R.id.nav_settings);
        // SettingsActivity is started as a separate activity; the test checks the intent
        // Robolectric recorded instead of running it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        drawer.openDrawer(GravityCompat.START);
        // The drawer opens and closes through animation, so frames are run before the back press
        // and before the checks.
        Waits.frames(drawer);
        activity.onBackPressed();
        Waits.frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back only closed the drawer: the activity is not finishing and the remote fragment is
        // still shown.
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.replace_fragment) instanceof ControleFragment);
    }
}
