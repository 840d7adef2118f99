/*
 * Posts one notification per broadcast, built around a randomly chosen item from the app database.
 * onReceive stores the context, the default preferences and the notification manager in fields,
 * ensures the channel exists, then builds the notification, so both private steps depend on those
 * fields being set first. Sound and vibration come from preferences and one of two messages is
 * chosen at random. Tapping opens the item's details above a back stack, one action opens the same
 * details, and the other opens a share chooser.
 */
package com.braravo.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.braravo.android.R;
import com.braravo.android.activity.DetailsActivity;
import com.braravo.android.activity.MainActivity;
import com.braravo.android.model.DataBaseHelper;
import com.braravo.android.model.Items;

import java.util.ArrayList;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The same channel id is used both to register the channel and to build the notification. On
     * API 26+ a notification is posted to the channel with this id.
     */
    String CHANNEL_ID = "my_channel_notify";
    private Context context;
    private static final String ACTION_FAVORITE = "ACTION_FAVORITE";
    private NotificationManagerCompat notifyMgr;
    private SharedPreferences prefs;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // These fields must be assigned before createNotificationChannel and notification run,
        // because both read them.
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.notifyMgr  = NotificationManagerCompat.from(context);
        createNotificationChannel();
        notification();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }


    /**
     * Loads all items through the database helper. Any exception is printed and an empty list is
     * returned, which makes notification() return without posting anything.
     */
    private List<Items> ListItems() {
        List<Items> items = new ArrayList<Items>();
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.openDataBase();
            items = myDbHelper.getAllItems();
            myDbHelper.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    private void notification() {
        Intent intent;
        PendingIntent pIntentFav;
        PendingIntent pIntentShare;
        Notification notification;
        Bitmap icon;
        NotificationCompat.Action action_share;
        NotificationCompat.Action action_fav;

        // Item images are looked up as PNG files in this folder of the app's data directory, named
        // by the item's image field.
        String path = context.getApplicationInfo().dataDir + "/drawable/";

        // Falls back to the system default notification sound when the ringtone preference was
        // never set.
        Uri soundUri = Uri.parse(prefs.getString("key_notifications_new_message_ringtone", "content://settings/system/notification_sound"));
        long[] pattern_notify = {100, 250, 100, 500};
        // With vibration off the pattern is a single zero. With it on, the pattern waits 100 ms,
        // vibrates 250 ms, pauses 100 ms, then vibrates 500 ms.
        long[] vibrate_notify = {0};

        boolean enableVibrate = prefs.getBoolean("key_vibrate",true);

        if (enableVibrate) {
            vibrate_notify = pattern_notify;
        }

        List<Items> items;
        items = ListItems();
        if (items.isEmpty()) return;

        // rnd is 0 or 1 and picks one of the two messages. rndNot is a valid index because
        // Math.random() stays below 1; for example, with 5 items it ranges from 0 to 4. The same
        // index feeds every item field below, so the message, extras and picture describe one
        // item.
        int rnd = (int) (Math.random() * 2);
        int rndNot = (int) (Math.random() * items.size());

        String[] messages = {"Ya conoces los " + items.get(rndNot).getTitle().toLowerCase(), "¡Eh, hace rato no nos visitas! 😉"};

        // Carries all of the chosen item's fields as extras for the details screen.
        intent = new Intent(context, DetailsActivity.class);
        intent.setAction(ACTION_FAVORITE);
        intent.putExtra("id", items.get(rndNot).getId());
        intent.putExtra("title", items.get(rndNot).getTitle());
        intent.putExtra("content", items.get(rndNot).getContent());
        intent.putExtra("image", items.get(rndNot).getImage());
        intent.putExtra("link", items.get(rndNot).getLink());
        intent.putExtra("fav", items.get(rndNot).getFavorite());

        pIntentFav = PendingIntent.getActivity(context, 125, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "¡Echale un vistazo a la app " + context.getResources().getString(R.string.app_name) + "! en https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("text/plain");
        // A chooser makes the system show the app picker each time instead of using a remembered
        // default.
        sendIntent = Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to));

        pIntentShare = PendingIntent.getActivity(context, 125, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        action_share = new NotificationCompat.Action(R.drawable.ic_action_share, "Compartir", pIntentShare);

        action_fav = new NotificationCompat.Action(R.drawable.ic_favorite, "Favoritos", pIntentFav);

        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_chat);

        // BitmapFactory.decodeFile returns null when the file is missing or unreadable, and then
        // the big picture has no image.
        Bitmap largeIconNot = BitmapFactory.decodeFile(path + items.get(rndNot).getImage() + ".png");

        NotificationCompat.Style bigPicStyle;
        bigPicStyle = new NotificationCompat.BigPictureStyle().bigPicture(largeIconNot).setSummaryText(messages[rnd]);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for MainActivity, then the details intent on top, so
        // a tap opens details with that back stack behind it.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(125, PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 26+ the channel's settings govern sound and vibration. setAutoCancel removes the
        // notification once it is tapped.
        notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_chat)
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(messages[rnd])
                .setSound(soundUri)
                .setVibrate(vibrate_notify)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(icon)
                .setTicker("Notification ticker!")
                .setStyle(bigPicStyle)
                .addAction(action_share)
                .addAction(action_fav)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .build();

        // The fixed id 1 makes each new alarm replace the previous notification instead of adding
        // another.
        notifyMgr.notify(1, notification);

    }

}
