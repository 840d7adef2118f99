/*
 * Checks the main screen: the list as loaded from the database, the empty view, favourites and the
 * button that filters them. It also covers the drawer's share and rate actions and the order of
 * the back key. The tall screen lets all seven cards be laid out, so the child counts equal the
 * item counts.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braravo.android.activity.MainActivity;
import com.braravo.android.model.DataBaseHelper;
import com.braravo.android.model.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainActivityTest {

    /**
     * Reads the favourites back from the database and closes it, so each call sees the latest
     * writes.
     */
    private static List<Items> favourites() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        dataBaseHelper.openDataBase();
        List<Items> favourites = dataBaseHelper.getFavorite();
        dataBaseHelper.close();
        return favourites;
    }

    @Test
    public void startShowsEveryItemOfTheDatabase() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The shipped database holds seven items, the last being the card that rates the app.
        assertEquals(7, list.getChildCount());
        for (String title : new String[]{"Mandalas", "Geishas", "Plumas", "Dientes de león", "Relojes", "Rosas", "Califica la aplicación"})
            Device.card(activity, title);
        assertEquals(View.GONE, activity.findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void anEmptyItemsTableShowsViewEmpty() {
        // Empties the table before the activity starts, so its first load finds nothing.
        Device.emptyItems();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_empty).getVisibility());
        // With no items, the list is hidden and the empty view takes its place.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void theHeartTogglesTheFavouriteAndTheFabShowsOnlyFavourites() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Plumas is tapped once and Rosas twice, which turns Rosas on and back off. This leaves
        // one favourite, Plumas, whose id is 3.
        Device.card(activity, "Plumas").findViewById(R.id.lly_favorite).performClick();
        Device.card(activity, "Rosas").findViewById(R.id.lly_favorite).performClick();
        Device.card(activity, "Rosas").findViewById(R.id.lly_favorite).performClick();
        assertEquals(1, favourites().size());
        assertEquals(3, favourites().get(0).getId());

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The first tap on the button narrows the list to favourites, and the second tap brings
        // all seven back.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        Device.card(activity, "Plumas");

        activity.findViewById(R.id.fab).performClick();
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void theDrawerSharesTheAppAndRatesItInTheStore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        // Sharing starts a chooser that wraps the real share intent, and that intent's text names
        // the app.
        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

        navigation.getMenu().performIdentifierAction(R.id.nav_rating, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.braravo.android", store.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenWarnsThenExits() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is fully open before the first back.
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // 60 frames of 16 ms, about 960 ms, run the drawer's closing scroll through to its end.
        // computeScroll moves it one step each frame.
        for (int frame = 0; frame < 60; frame++) {  // the frames that slide the drawer out
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer.
        assertFalse(activity.isFinishing());

        // The second back shows the exit toast and stays open. The third back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
