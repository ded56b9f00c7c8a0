/*
 * Drives the list screen under Robolectric: row contents, the long-press chooser with its
 * confirmation dialog, the undo snackbar after a delete, and the dialog rebuilt when the screen is
 * recreated. Each check on storage goes through restart, so it sees what was written and not what
 * the list holds in memory.
 */
package com.elteria.fakenotifications;

import static com.elteria.fakenotifications.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteria.fakenotifications.data.Notif;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsStoredNotificationsWithIconOrThumbnail() throws Exception {
        Notif plain = store(1, "Plain", "");
        plain.setIconColor(Color.rgb(170, 170, 255));
        // The path is set after store saved the entry, so saveNotifs is needed before the list
        // loads it.
        store(2, "Pictured", "Has a picture").setLargeIconUri(largeImage(600, 400));
        app().saveNotifs();

        MainActivity main = launch();
        View first = row(main, 0);
        assertEquals("Plain", text(first, R.id.notif_title));
        CharSequence descr = ((TextView) first.findViewById(R.id.notif_descr)).getText();
        // An empty description shows a placeholder text, styled italic through a StyleSpan.
        assertEquals("no description", descr.toString());
        StyleSpan[] spans = ((Spanned) descr).getSpans(0, descr.length(), StyleSpan.class);
        assertEquals(Typeface.ITALIC, spans[0].getStyle());
        assertEquals("Priority: Default", text(first, R.id.notif_priority));
        ImageView icon = (ImageView) first.findViewById(R.id.notif_icon);
        // The icon is tinted white over a circle filled with the entry's icon colour.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        ImageView circle = (ImageView) first.findViewById(R.id.notif_icon_bg);
        assertEquals(Color.rgb(170, 170, 255), ((ColorDrawable) circle.getDrawable()).getColor());

        Bitmap decoded = thumbnail(row(main, 1));
        // A 600 by 400 picture comes back from the row as a square bitmap.
        assertEquals(decoded.getWidth(), decoded.getHeight());
    }

    @Test
    public void longPressDuplicatesAfterConfirmation() {
        store(1, "Original", "text");
        MainActivity main = launch();

        // Entry 0 of the chooser duplicates; the copy is appended with a new id and also shows as
        // a second row.
        chooseLongClickAction(main, 0);
        confirm();

        Notif[] notifs = restart().getNotifs();
        assertEquals(2, notifs.length);
        assertEquals("Original", notifs[1].getTitle());
        assertNotEquals(1, notifs[1].getId());
        assertEquals(2, rowCount(main));
    }

    @Test
    public void longPressDeletesAndUndoRestores() {
        store(1, "Keep", "");
        store(2, "Gone", "");
        MainActivity main = launch();

        chooseLongClickAction(main, 1);
        // Entry 1 of the chooser deletes the row pressed last, here row 1.
        confirm();
        assertEquals(1, restart().getNotifs().length);
        assertEquals(1, rowCount(main));

        // Tapping the snackbar's action restores the deleted entry at its old position, both in
        // storage and in the list.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        idle();
        Notif[] notifs = restart().getNotifs();
        assertEquals(2, notifs.length);
        assertEquals("Gone", notifs[1].getTitle());
        assertEquals(2, rowCount(main));
    }

    @Test
    public void snackbarClosesAfterItsButtonIsReleased() {
        store(1, "Gone", "");
        MainActivity main = launch();
        chooseLongClickAction(main, 1);
        confirm();
        Snackbar undo = SnackbarManager.getCurrentSnackbar();

        // releaseFabFromSnackbar runs before the dismissal, and the snackbar must still close.
        main.releaseFabFromSnackbar();
        SnackbarManager.dismiss();
        idle();
        assertTrue(undo.isDismissed());
    }

    @Test
    public void confirmDialogIsRebuiltOnTheRecreatedScreen() {
        store(1, "Kept", "");
        ActivityController<? extends Activity> controller = start(launcherIntent());
        chooseLongClickAction((MainActivity) controller.get(), 1);

        // After recreation the newest dialog must be built on the new activity, not the destroyed
        // one.
        controller.recreate();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(controller.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the last row and picks the entry in the action chooser. */
    static void chooseLongClickAction(MainActivity main, int entry) {
        // Works on the last row whatever the count, so callers arrange for the row they want to be
        // last.
        int last = rowCount(main) - 1;
        row(main, last).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    static void confirm() {
        // Presses the positive button of the newest dialog and lets queued main-thread work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
