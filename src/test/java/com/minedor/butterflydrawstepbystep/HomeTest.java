/*
 * Starts the home screen and checks two things. First, art for 20 designs, a thumbnail and a
 * preview each, has been written under filesDir/butterfly by the time the screen is up. Second,
 * each of the three buttons carries its label and starts its screen.
 */
package com.minedor.butterflydrawstepbystep;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void showsItsEntriesAndEachOpensItsScreen() {
        prepareHost();
        MainActivity home = start(MainActivity.class, new Intent());
        File art = new File(home.getFilesDir(), "butterfly");
        // Designs are numbered 0 to 19, and each has thumb/n.webp and preview/n.webp.
        for (int design = 0; design < 20; design++) {
            assertTrue(new File(art, "thumb/" + design + ".webp").exists());
            assertTrue(new File(art, "preview/" + design + ".webp").exists());
        }
        int[] entries = {R.id.start_button, R.id.gallery_button, R.id.settings_button};
        String[] labels = {"Draw a butterfly", "My drawings", "Settings"};
        Class<?>[] screens = {SelectionListActivity.class, MyDrawingActivity.class, SettingsActivity.class};
        // The three arrays are read in step by index: a button, its label, and the activity it
        // must start.
        for (int i = 0; i < entries.length; i++) {
            Button entry = home.findViewById(entries[i]);
            assertEquals(labels[i], entry.getText().toString());
            entry.performClick();
            // follow takes the intent the click started, checks it names that class, and starts
            // it. The next click on home is then checked against a fresh next started activity.
            follow(home, screens[i].asSubclass(android.app.Activity.class));
        }
    }
}
