/*
 * Checks the weekly reminder. Starting the main screen or receiving the boot broadcast schedules
 * one repeating alarm for AlarmReceiver, and turning the preference off cancels it. Firing the
 * alarm posts notification 1, whose intent opens the details of a stored item. With no items
 * stored, firing the alarm posts nothing. The preference key is the one the settings screen
 * writes.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.braravo.android.activity.DetailsActivity;
import com.braravo.android.activity.MainActivity;
import com.braravo.android.model.Items;
import com.braravo.android.service.AlarmReceiver;
import com.braravo.android.service.DeviceBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * The trigger has to be Friday at 15:10:10 in the default time zone and still in the future.
     * It has to repeat every 7 × 24 h, wake the device and target AlarmReceiver.
     */
    private void assertWeeklyOnFriday(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.FRIDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(15, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, when.get(Calendar.MINUTE));
        assertEquals(10, when.get(Calendar.SECOND));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private void setNotifications(boolean on) {
        // commit writes at once, so the next read of the preferences sees the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", on).commit();
    }

    @Test
    public void theStartSetsAWeeklyAlarmThatIsCancelledOnceTurnedOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, alarms().size());
        assertWeeklyOnFriday(alarms().get(0));

        setNotifications(false);
        // Pausing and resuming makes the activity read the preference again, and with
        // notifications off it leaves no alarm.
        controller.pause().resume();
        assertEquals(0, alarms().size());
    }

    @Test
    public void theAlarmPostsANotificationAboutAStoredItem() {
        Robolectric.setupActivity(MainActivity.class);
        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires the alarm that the start scheduled, then idles so the broadcast reaches its
        // receiver.
        alarmManager.fireAlarm(alarmManager.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification notification = notifications.getNotification(1);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The notification's intent array ends with the details screen, and any intents before it
        // sit beneath it.
        Intent details = intents[intents.length - 1];
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());

        // The id carried by the intent has to match a stored row whose title, content and image
        // are the extras that were sent.
        Items stored = Device.stored(details.getIntExtra("id", -1));
        assertEquals(stored.getTitle(), details.getStringExtra("title"));
        assertEquals(stored.getContent(), details.getStringExtra("content"));
        assertEquals(stored.getImage(), details.getStringExtra("image"));
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text is one of two forms: one names the item's title in lower case, the other is a
        // general reminder.
        assertTrue(text, text.equals("Ya conoces los " + stored.getTitle().toLowerCase()) || text.startsWith("¡Eh, hace rato"));

        // Clears the earlier notification and the items, so any notification found afterwards can
        // only come from the second firing.
        app.getSystemService(NotificationManager.class).cancelAll();
        Device.emptyItems();
        alarmManager.fireAlarm(alarmManager.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootCompletedSetsTheAlarmOnlyWhenNotificationsAreOn() {
        // The preference is unset here, and the boot still schedules the alarm, so notifications
        // count as on by default.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
        assertWeeklyOnFriday(alarms().get(0));

        // The alarm is cancelled so that only the later broadcasts decide the final count.
        app.getSystemService(AlarmManager.class).cancel(alarms().get(0).operation);
        // The locked boot broadcast is sent straight to the receiver. The final count of zero
        // requires that no alarm is left once notifications are off and the normal boot arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED).setClass(app, DeviceBootReceiver.class));
        setNotifications(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms().size());
    }
}
