/*
 * Re-arms the weekly reminder alarm after the device boots, because alarms registered with
 * AlarmManager do not survive a reboot. When the notifications preference is on (default true), it
 * schedules a repeating wake-up broadcast to AlarmReceiver.
 */
package com.braravo.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Checks action and context for null before comparing, so other or malformed broadcasts do
        // nothing.
        if((intent.getAction() != null) && (context != null)) {
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                boolean notificationsPreferences = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_new_message", true);

                // Set the alarm here.
                if (notificationsPreferences) {
                    System.out.println("Restart Notification");
                    Intent notificationIntent = new Intent(context, AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 125, notificationIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);

                    // Moves the time to Friday 15:10:10 of the current week, keeping the current
                    // milliseconds. If that moment has passed, for example on a Saturday, it is
                    // pushed seven days later so the first alarm falls in the future.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    calendar.set(Calendar.HOUR_OF_DAY, 15);
                    calendar.set(Calendar.MINUTE, 10);
                    calendar.set(Calendar.SECOND, 10);

                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
                    }

                    // Repeats every seven days from that first time. RTC_WAKEUP wakes the device
                    // to deliver the broadcast.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                }
            }
        }
    }
}
