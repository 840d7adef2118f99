/*
 * Robolectric tests of the app's update check against a loopback HTTPS server that serves
 * stubs/updates. Before each test the server becomes the JVM's HTTPS proxy, AsyncTasks run inline
 * and storage permissions are granted; after each test the server is stopped. Each test seeds
 * preferences, starts MainActivity and checks the DownloadManager requests and notifications. A
 * newer release is downloaded and installed, downloads turned off give only a notice, and a
 * release not above the saved version gives neither.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braravo.android.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private UpdateServer server;

    @Before
    public void serveUpdates() throws Exception {
        // The path is relative, so the tests must run with the project root as working directory,
        // which is also where the server loads its key file from.
        server = new UpdateServer(new File("stubs/updates"));
        // Sets JVM-wide proxy properties and the default SSL factory, and these stay in force
        // until stop() resets them.
        server.proxy();
        // Tasks run on the posting thread, so any work the activity hands to an AsyncTask is done
        // before setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServing() throws Exception {
        // Runs after failed tests too, so the proxy settings never leak into the next test in this
        // JVM.
        server.stop();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void aNewerReleaseIsDownloadedAndItsContentAdded() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("https://updates.example/wp-content/uploads/wp-download/update-1.zip", request.getUri().toString());
        assertTrue(request.getDestination().getPath().startsWith(app.getExternalFilesDir(null).getPath()));

        controller.pause().stop();  // the user leaves the app while it downloads
        Device.completeDownloads(app);
        assertEquals("Ojos", Device.stored(51).getTitle());
        assertTrue(new File(app.getApplicationInfo().dataDir + "/drawable/ojo.png").isFile());
        // The default "0" stands for no saved version; the third test seeds "1" to show that a
        // release equal to it is skipped.
        assertEquals("1", prefs.getString("version", "0"));
        assertNotNull(notifications().getNotification(2));
    }

    @Test
    public void withDownloadsOffItOnlyTellsOfTheUpdate() {
        // commit() writes synchronously, so the value is in place before the activity reads it.
        prefs.edit().putBoolean("key_upload_over_wifi", false).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, downloads().getRequestCount());
        assertNotNull(notifications().getNotification(3));
    }

    @Test
    public void aReleaseNotAboveTheSavedVersionIsLeftAlone() {
        prefs.edit().putString("version", "1").commit();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, downloads().getRequestCount());
        assertNull(notifications().getNotification(3));
    }
}
