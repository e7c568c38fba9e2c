package com.selmelor.rollcakesoft.customkeyboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The keyboard's settings: Korean layout, theme, key height, vibration and click sound. They are
 * stored in the default shared preferences, where CustomKeyboardIME reads them.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference is stored under its key in the default shared preferences.
        addPreferencesFromResource(R.xml.preferences);
    }
}
