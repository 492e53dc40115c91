/*
 * Checks the settings screen opened from the home screen's settings button: its action bar, that
 * tapping the first preference row shares the app, and that both the up arrow and a back press
 * finish it.
 */
package com.minedor.butterflydrawstepbystep;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void sharesTheAppAndCloses() {
        MainActivity home = start(MainActivity.class, new Intent());
        home.findViewById(R.id.settings_button).performClick();
        SettingsActivity settings = follow(home, SettingsActivity.class);
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        // Only the DISPLAY_HOME_AS_UP bit is tested; it is set when the up arrow is shown.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // The preference list adds its rows during layout, and getChildAt(0) returns null until a
        // row is attached.
        idleFor(100);
        fragment.getListView().getChildAt(0).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text doubles as the assertion message, so a failure prints what was shared; it must
        // name the app and its package.
        assertTrue(text, text.contains("Draw Butterflies") && text.contains("com.minedor.butterflydrawstepbystep"));

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // A fresh instance checks the back press, since the first one is already finishing.
        SettingsActivity again = start(SettingsActivity.class, new Intent());
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
    }
}
