/*
 * Checks the search in the toolbar: results grouped under header rows, the screen shown when
 * nothing matches, its link that mails the term, and an empty query bringing the full list back.
 * Each test opens the search action first and types through the SearchView, idling so the list is
 * filtered and laid out before it is read.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.braravo.android.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets every result row be laid out as a child of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTest {

    private MainActivity activity;
    private SearchView searchView;
    private RecyclerView list;

    @Before
    public void openSearch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        // Expanding the item creates and attaches its SearchView, which getActionView then
        // returns.
        search.expandActionView();
        searchView = (SearchView) search.getActionView();
        list = activity.findViewById(R.id.recyclerview);
    }

    private void type(String query) {
        // The query is not submitted, so only the text-change path runs.
        searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Cards hold a title_item view, while a header row is itself the TextView, so both kinds give
     * their text here.
     */
    private CharSequence row(int position) {
        View row = list.getChildAt(position);
        TextView title = row.findViewById(R.id.title_item);
        return title != null ? title.getText() : ((TextView) row).getText();
    }

    @Test
    public void matchesAreGroupedUnderTitleThenContent() {
        // "rosa" matches the title Rosas and the content of Geishas. This gives two headers, each
        // followed by its match.
        type("rosa");
        assertEquals(4, list.getChildCount());
        assertEquals("Búsqueda por títulos", row(0));
        assertEquals("Rosas", row(1));
        assertEquals("Búsqueda por contenido", row(2));
        assertEquals("Geishas", row(3));
    }

    @Test
    public void noMatchShowsViewSearchWhoseLinkMailsTheTerm() {
        type("dragón");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_search).getVisibility());

        // The send link starts a chooser around an ACTION_SEND intent whose text includes the
        // searched term.
        activity.findViewById(R.id.tv_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("dragón"));
    }

    @Test
    public void anEmptyQueryRestoresTheList() {
        type("dragón");
        // Clearing the query hides the no-match view and shows all seven items again.
        type("");
        assertEquals(View.GONE, activity.findViewById(R.id.view_search).getVisibility());
        assertEquals(7, list.getChildCount());
        Device.card(activity, "Mandalas");
    }
}
