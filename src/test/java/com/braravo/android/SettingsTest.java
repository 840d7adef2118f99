/*
 * Checks that both the toolbar menu and the drawer open the preference screen. It also checks that
 * the screen holds the four expected preferences, and that a tap on the first one writes the key
 * that the reminder code reads.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.braravo.android.activity.MainActivity;
import com.braravo.android.activity.SettingsPrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theToolbarMenuAndTheDrawerOpenTheSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings item in the toolbar's menu starts SettingsPrefActivity.
        assertEquals(SettingsPrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The drawer's settings entry starts the same activity.
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsPrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void theScreenListsThePreferencesAndWritesWhatTheAppReads() {
        SettingsPrefActivity settings = Robolectric.setupActivity(SettingsPrefActivity.class);
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Exactly four preferences, each found by its key. A renamed key would break the readers
        // of that key elsewhere.
        assertEquals(4, screen.getPreferenceCount());
        for (String key : new String[]{"notifications_new_message", "key_notifications_new_message_ringtone", "key_vibrate", "key_upload_over_wifi"})
            assertNotNull(key, screen.findPreference(key));

        // Lets the list view lay out its rows, so child 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.getListView();
        // Clicking the first row toggles the notifications switch from its default of on. Reading
        // with a default of true means a key that was never written fails the check.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("notifications_new_message", true));
    }
}
