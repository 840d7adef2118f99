/*
 * Checks the path from a card on the main list to its details screen and back to the database. It
 * marks a card as favourite, opens its details from the card's image and checks what the screen
 * shows. It then toggles the heart twice against the stored row and follows the link.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braravo.android.activity.DetailsActivity;
import com.braravo.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets every card of the list be laid out, so Device.card can find any of them
 * among the list's children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DetailsTest {

    @Test
    public void aCardsImageOpensItsDetailsWhoseHeartTogglesTheFavourite() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View relojes = Device.card(main, "Relojes");
        // The heart is tapped first, so the details intent should carry fav = 1.
        relojes.findViewById(R.id.lly_favorite).performClick();
        relojes.findViewById(R.id.image_item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("fav", 0));

        // The details screen is built from the very intent that the main activity started.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Relojes", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        assertEquals("El reloj recuerda el paso del tiempo y el valor de cada momento vivido.",
                ((TextView) details.findViewById(R.id.details_content)).getText().toString());

        details.findViewById(R.id.details_favorite).performClick();
        // Relojes is stored under id 5. The first tap flips its stored 1 to 0, and the second tap
        // brings it back to 1.
        assertEquals(0, Device.stored(5).getFavorite());
        details.findViewById(R.id.details_favorite).performClick();
        assertEquals(1, Device.stored(5).getFavorite());

        details.findViewById(R.id.details_link).performClick();
        // The link tap starts an ACTION_VIEW intent whose data is the item's link.
        assertEquals("https://es.wikipedia.org/wiki/Reloj", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void theRateCardsImageOpensTheStore() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The rating card opens the store listing instead of a details screen.
        Device.card(main, "Califica la aplicación").findViewById(R.id.image_item).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.braravo.android", store.getDataString());
    }
}
