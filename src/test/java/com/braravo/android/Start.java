/*
 * Runs the app's start from end to end under Robolectric, talking to a local update server. It
 * drains the main looper while Glide works and saves the drawn screen as a PNG. It then scrolls
 * the list to collect every title it shows. Finally it completes the downloads the app queued and
 * prints the database size and the notifications that follow.
 */
package com.braravo.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braravo.android.activity.MainActivity;
import com.braravo.android.model.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import updates.UpdateServer;

/**
 * The app's start, with Robolectric as its host: `mvn -q test -Dtest=Start`. It serves
 * stubs/updates on loopback, starts MainActivity as the launcher does with the storage permission
 * granted, prints the titles that its list shows, saves the screen to target/start.png, and plays
 * the device's part in the content update that the app then asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server serves the files in stubs/updates and has to be running before the activity
        // starts and asks for updates.
        UpdateServer server = new UpdateServer(new File("stubs/updates"));
        server.proxy();
        // AsyncTasks run at once on the calling thread, so their work is done when execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted before start, so the app takes its granted path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Starts with the same intent the launcher would use.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // About one second in all. The real sleep gives Glide's own threads time, and idleFor
        // delivers their results on the main looper.
        for (int i = 0; i < 20; i++) {  // Glide loads the pictures on threads of its own
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the whole decor view, so the picture includes the toolbar.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Keeps titles in first-seen order and drops the rows that show again after an overlapping
        // scroll.
        Set<CharSequence> titles = new LinkedHashSet<>();
        do {
            // Half-height steps make consecutive passes overlap, so no row is skipped between
            // them.
            list.scrollBy(0, list.getHeight() / 2);
            for (int i = 0; i < list.getChildCount(); i++)
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_item)).getText());
        } while (list.canScrollVertically(1));
        System.out.println("The list shows: " + titles);

        // Plays the download manager's part, so the app's completion receiver can apply the
        // update.
        Device.completeDownloads(app);
        DataBaseHelper dataBaseHelper = new DataBaseHelper(app);
        dataBaseHelper.openDataBase();
        // Counting again shows what the update changed in the database.
        System.out.println("After the update the database holds " + dataBaseHelper.getAllItems().size() + " items");
        dataBaseHelper.close();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Stops the server, so the next run can serve again.
        server.stop();
    }
}
