/*
 * Hosts the app's preference screen, built by SettingsFragment from the preferences XML, with an
 * up arrow and a back press that both just finish the activity. Each time the fragment resumes, it
 * attaches a click listener to the share_app_key preference if that preference exists, and the
 * listener hands off to AnimationHelper.shareApp.
 */
package com.minedor.butterflydrawstepbystep;

import helper.AnimationHelper;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
        // The action bar can be absent depending on the theme, so it is checked before use.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.settings_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Finishes directly instead of passing the press on.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; returning true marks it handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Looked up on every resume; a missing key leaves the screen without a share action
            // instead of throwing.
            Preference shareAppPreference = findPreference("share_app_key");
            if (shareAppPreference != null) {
                shareAppPreference.setOnPreferenceClickListener(this::onShareClicked);
            }
        }

        private boolean onShareClicked(Preference preference) {
            AnimationHelper.shareApp(getActivity());
            // Returning true tells the preference framework the click was handled.
            return true;
        }
    }
}
