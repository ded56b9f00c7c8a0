/*
 * Runs one dialog test once for each theme, light and dark, each paired with the background colour
 * it should produce. The test builds a SupportAlertDialog that is forced to use its own layout,
 * with a title, a message, a neutral button and a negative button, and shows it through the host's
 * fragment manager. It checks the texts, that the unset positive button is hidden, and the root
 * background colour. It then checks that clicking the negative button passes BUTTON_NEGATIVE to
 * its listener and dismisses the dialog.
 */
package com.elteria.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elteria.fakenotifications.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class SupportAlertDialogTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "theme {0}")
    public static List<Object[]> themes() {
        // Each row is passed to the constructor as (theme, background).
        return Arrays.asList(new Object[][] { { SupportAlertDialog.THEME_LIGHT, R.color.colorLightBackground },
                { SupportAlertDialog.THEME_DARK, R.color.colorDarkBackground } });
    }

    private final int theme;
    private final int background;

    public SupportAlertDialogTest(int theme, int background) {
        this.theme = theme;
        this.background = background;
    }

    @Test
    public void ownLayoutShowsItsPartsAndAButtonCallsItsListenerAndDismisses() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous listener record the button it was called with.
        final int[] clicked = { 0 };
        new SupportAlertDialog(theme).setContext(host).setForceSupport(true)
                .setTitle("Title").setMessage("Message")
                .setNeutralButton("Later", null)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked[0] = which;
                    }
                })
                .show(host.getSupportFragmentManager());
        // Showing goes through a fragment transaction, so the looper must run before the dialog
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertEquals("Message", text(dialog, R.id.dialog_message));
        assertEquals("Later", text(dialog, R.id.dialog_neutral));
        assertEquals("No", text(dialog, R.id.dialog_negative));
        // No positive button was set, so its view is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_positive_btn).getVisibility());
        // The title's parent is the dialog root, whose background is a ColorDrawable in the
        // theme's colour.
        View root = (View) dialog.findViewById(R.id.dialog_title).getParent();
        assertEquals(host.getResources().getColor(background), ((ColorDrawable) root.getBackground()).getColor());

        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        // The click must also close the dialog, not only call the listener.
        assertFalse(dialog.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
