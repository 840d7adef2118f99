/*
 * Shows the preference screen built from pref_settings, whose values are read elsewhere through
 * the default shared preferences.
 */
package com.braravo.android.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.braravo.android.R;

//Preferencias que leen MainActivity, AlarmReceiver y DeviceBootReceiver
public class SettingsPrefActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
