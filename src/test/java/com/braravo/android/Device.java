/*
 * Test helpers that stand in for the device and the user. They read items back from the app's
 * database, find a list card by its title and send real touch events to a window. They also empty
 * the items table and finish the download manager's queued downloads. Most helpers idle the main
 * looper first or last, so that posted work has run before a view is read or after an event is
 * delivered.
 */
package com.braravo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braravo.android.model.DataBaseHelper;
import com.braravo.android.model.Items;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plays the device's part that Robolectric leaves out (the download manager's downloads) and
 * the user's (finding a card on the screen, a tap at a place).
 */
class Device {

    /** The item that the app's database holds under this id, or null. */
    static Items stored(int id) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        dataBaseHelper.openDataBase();
        Items stored = null;
        // Scans every item rather than querying by id. If several rows share the id, the last one
        // wins.
        for (Items item : dataBaseHelper.getAllItems())
            if (item.getId() == id) stored = item;
        dataBaseHelper.close();
        return stored;
    }

    /** The card of the main list that shows this title. */
    static View card(Activity activity, String title) {
        // Runs pending layout and posted work, so the list's children reflect the current data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Only the children that are laid out are searched, so a card scrolled off the screen is
        // never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.title_item);
            // contentEquals compares the String with the shown CharSequence, whatever its class.
            if (shown != null && title.contentEquals(shown.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("No card shows " + title);
    }

    /** A finger's tap at the centre of a view, given to its whole window as the screen does. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] place = new int[2];
        // The location is relative to the window, which matches the coordinates the root view
        // receives.
        view.getLocationInWindow(place);
        // Aims at the middle: a view at (100, 200) sized 80 by 40 is tapped at (140, 220).
        tap(view.getRootView(), place[0] + view.getWidth() / 2, place[1] + view.getHeight() / 2);
    }

    static void tap(View window, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later. This is short enough to
        // count as a tap and not a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click callbacks that the view posts on the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes every item of the app's database, made as the app makes it. */
    static void emptyItems() {
        Context app = RuntimeEnvironment.getApplication();
        // createDataBase is called first so that the file at dataDir/storage.db exists, laid out
        // as the app makes it, before it is opened directly.
        new DataBaseHelper(app).createDataBase();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getApplicationInfo().dataDir + "/storage.db", null, 0);
        // Only the rows are deleted, and the table stays, so the app still opens and reads it.
        database.execSQL("DELETE FROM Items");
        database.close();
    }

    /** Fetches each enqueued download to its destination, marks it done and says so. */
    static void completeDownloads(Context context) throws Exception {
        ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));
        // Takes the request ids to run from 0 up to the request count, which are the ids the
        // shadow hands out in order.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            File destination = new File(request.getDestination().getPath());
            // Really fetches the requested URL and overwrites any file already at the destination.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Each completion is broadcast with its own id, as the system would, so the app's
            // receiver can match it to its request.
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // Delivers the queued broadcasts to their receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
