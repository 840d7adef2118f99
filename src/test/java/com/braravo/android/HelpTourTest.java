/*
 * Walks the help tour that the help menu item starts over the main screen. A helper takes the
 * tour's overlay to be the last child of a window's decor view, and another searches a view tree
 * for text. The first test taps each target in turn until the congratulation shows. The second
 * taps beside a target and confirms the cancel dialog through that dialog's own overlay.
 */
package com.braravo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravo.android.activity.MainActivity;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTourTest {

    private MainActivity activity;

    @Before
    public void startTheTour() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Every test starts with the tour already open.
        shadowOf(activity).clickMenuItem(R.id.action_help);
    }

    /**
     * Returns null when the top child is not a tour overlay, which is how the tests tell that the
     * tour has gone.
     */
    private static TapTargetView overlay(View window) {
        ViewGroup group = (ViewGroup) window;
        View top = group.getChildAt(group.getChildCount() - 1);
        return top instanceof TapTargetView ? (TapTargetView) top : null;
    }

    /**
     * Searches depth-first and matches by substring, so the overlay's title and description are
     * both found.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    // The overlay's first child is the ring that marks its target
    private void tapTarget() {
        Device.tap(overlay(activity.getWindow().getDecorView()).getChildAt(0));
    }

    @Test
    public void eachTargetTappedInTurnFinishesTheTour() {
        View window = activity.getWindow().getDecorView();
        // The first overlay is the welcome, before the four titled targets.
        assertTrue(shows(overlay(window), "Hola, bienvenid@"));
        tapTarget();

        // The order of these titles is the order in which the tour must show its targets.
        String[] titles = {"Este es un menú lateral", "Este es el ícono de buscar", "Configuración y otras opciones", "Mostrar favoritos"};
        for (String title : titles) {
            assertTrue(title, shows(overlay(window), title));
            tapTarget();
        }
        // After the last target no overlay stays on the window, and the closing message is on
        // screen.
        assertNull(overlay(window));
        assertTrue(shows(window, "¡Felicidades! Ya estás listo!"));
    }

    @Test
    public void aTapBesideASequenceTargetCancelsItWithADialog() {
        // Taps past the welcome, so the next overlay belongs to the sequence that a stray tap
        // cancels.
        tapTarget();
        View window = activity.getWindow().getDecorView();
        // Taps near the bottom edge, away from the target, which removes the overlay.
        Device.tap(window, window.getWidth() / 2, window.getHeight() - 10);
        assertNull(overlay(window));

        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogWindow = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialogWindow, "Aviso"));
        // The cancel dialog carries its own overlay, whose target has to be tapped to close it.
        assertTrue(shows(overlay(dialogWindow), "Confirme!"));

        Device.tap(overlay(dialogWindow).getChildAt(0));
        assertFalse(dialog.isShowing());
    }
}
