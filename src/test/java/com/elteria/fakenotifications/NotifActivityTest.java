/*
 * Runs the editor as the app reaches it: the list screen starts it for a result, the editor is
 * resolved through the manifest, and its result is handed back before the list resumes. Tests
 * cover adding, refusing an empty title, saving versus discarding with the cross, picture
 * replacement, duplicate and delete, and choosers that survive recreation. The fields main and
 * editor hold the controllers across open and close, and request keeps the intent that the result
 * answers.
 */
package com.elteria.fakenotifications;

import static com.elteria.fakenotifications.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elteria.fakenotifications.data.Notif;
import com.elteria.fakenotifications.ui.PrioritySpinner;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotifActivityTest {

    /**
     * Controllers shared by open and close; main is started on first use and reused for the whole
     * test.
     */
    private ActivityController<?> main, editor;
    private Intent request;

    private MainActivity main() {
        if (main == null) main = start(launcherIntent());
        return (MainActivity) main.get();
    }

    /** Taps the view on the list screen and starts the editor it asks for. */
    private NotifActivity open(View trigger) {
        trigger.performClick();
        // The intent the list screen asked a result for; close answers it with the editor's result
        // code and data.
        request = shadowOf(main()).getNextStartedActivityForResult().intent;
        // The list is paused and stopped as when another screen covers it, and restarted in close.
        main.pause().stop();
        editor = start(request);
        return (NotifActivity) editor.get();
    }

    /** Hands the editor's result back to the list screen, which then comes to the front. */
    private void close(NotifActivity editor) {
        // The editor must have finished itself before its result is delivered.
        assertTrue(editor.isFinishing());
        shadowOf(main()).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        main.restart().resume();
        idle();
    }

    private static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /** Picks the entry in the chooser that the view opens, and confirms. */
    private static void choose(Activity editor, int viewId, int listId, int position) {
        editor.findViewById(viewId).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AdapterView<?> list = (AdapterView<?>) dialog.findViewById(listId);
        // List rows carry their own click handling, so a row is clicked directly; a grid gets its
        // selection through performItemClick.
        if (list instanceof ListView) {
            list.getAdapter().getView(position, null, list).performClick();
        } else {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Vibrator vibrator() {
        return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void addsANotificationWithChosenIconAndPattern() {
        NotifActivity editor = open(main().findViewById(R.id.fab));
        type(editor, R.id.notif_edit_title, "Hello");
        choose(editor, R.id.notif_choose_icon, R.id.gallery_grid, 5);
        choose(editor, R.id.notif_vibration_pattern, R.id.vib_list, 3);
        // Choosing a pattern plays it, so the vibrator holds the chosen timings.
        assertArrayEquals(FakeNotifs.vibrations[3], shadowOf(vibrator()).getPattern());
        // A new notification starts with vibration off, so this click turns it on, as the stored
        // value shows.
        editor.findViewById(R.id.notif_vibration).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        close(editor);

        assertEquals(main().getString(R.string.notif_saved), SnackbarManager.getCurrentSnackbar().getText().toString());
        assertEquals(1, rowCount(main()));
        Notif stored = restart().getNotifs()[0];
        assertEquals("Hello", stored.getTitle());
        assertEquals(5, stored.getIconId());
        assertEquals(3, stored.getVibrationPattern());
        assertTrue(stored.isVibrationEnabled());
    }

    @Test
    public void emptyTitleIsRefused() {
        NotifActivity editor = open(main().findViewById(R.id.fab));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();

        assertFalse(editor.isFinishing());
        // The refused save vibrates for 1000 ms, keeps the editor open and stores nothing.
        assertEquals(1000, shadowOf(vibrator()).getMilliseconds());
        assertEquals(editor.getString(R.string.title_needed), SnackbarManager.getCurrentSnackbar().getText().toString());
        assertEquals(0, restart().getNotifs().length);
    }

    @Test
    public void editSavesChangesAndTheCrossDiscardsThem() {
        store(1, "Old", "");
        NotifActivity editor = open(row(main(), 0));
        assertEquals("Old", ((EditText) editor.findViewById(R.id.notif_edit_title)).getText().toString());
        type(editor, R.id.notif_edit_title, "New");
        ((PrioritySpinner) editor.findViewById(R.id.notif_priority_spinner)).setSelection(3);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra(MainActivity.RESULT_SAVED, false));
        close(editor);

        editor = open(row(main(), 0));
        type(editor, R.id.notif_edit_title, "Discarded");
        // The cross closes with RESULT_CANCELED, so the list keeps the saved title "New".
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        close(editor);

        Notif stored = restart().getNotifs()[0];
        assertEquals("New", stored.getTitle());
        assertEquals(3, stored.getPriority());
    }

    @Test
    public void aNewPictureReplacesTheRowsThumbnail() throws Exception {
        store(1, "Pictured", "").setLargeIconUri(largeImage(600, 400));
        app().saveNotifs();
        // Waits for the first thumbnail, so the check after saving sees the replacement and not a
        // decode still pending.
        thumbnail(row(main(), 0));

        NotifActivity editor = open(row(main(), 0));
        pickPicture(editor, 100);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        close(editor);
        // The row shows the new 100-pixel picture once the edit is saved.
        assertEquals(100, thumbnail(row(main(), 0)).getWidth());
    }

    @Test
    public void aPictureClosedWithTheCrossLeavesTheStoredOne() throws Exception {
        store(1, "Red card", "");
        NotifActivity editor = open(row(main(), 0));
        // Saved first, so the stored entry owns a 600-pixel picture.
        pickPicture(editor, 600);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        close(editor);

        editor = open(row(main(), 0));
        // largeImage rewrites the same source file each time, but the editor copies every pick
        // into a file of its own, so this discarded pick leaves the stored 600-pixel file intact.
        pickPicture(editor, 100);
        shadowOf(editor).clickMenuItem(android.R.id.home);
        close(editor);
        assertEquals(600, BitmapFactory.decodeFile(restart().getNotifs()[0].getLargeIconUri()).getWidth());
    }

    private static void pickPicture(NotifActivity editor, int width) throws Exception {
        editor.findViewById(R.id.notif_large_pick).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Answers the editor's content request with a file URI of a square picture of the given
        // width.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(largeImage(width, width)))));
    }

    @Test
    public void choosersComeBackWithTheChoiceWhenTheEditorIsRecreated() {
        open(main().findViewById(R.id.fab)).findViewById(R.id.notif_choose_icon).performClick();
        idle();
        GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery_grid);
        // Selects cell 5 without confirming, then recreates the editor.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        editor.recreate();
        idle();
        grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery_grid);
        View cell = grid.getAdapter().getView(5, null, grid).findViewById(R.id.img);
        // The rebuilt gallery still marks cell 5 with the highlight colour, so the pending choice
        // survived recreation.
        assertEquals(app().getResources().getColor(R.color.colorSecondary), ((ColorDrawable) cell.getBackground()).getColor());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        editor.get().findViewById(R.id.notif_vibration_pattern).performClick();
        idle();
        editor.recreate();
        idle();
        // The vibration chooser is found again by its "vibrations" tag and is still showing after
        // recreation.
        assertTrue(((DialogFragment) editor.get().getFragmentManager().findFragmentByTag("vibrations")).getDialog().isShowing());
    }

    @Test
    public void deleteAndDuplicateFromTheEditor() {
        store(1, "First", "");
        store(2, "Second", "");
        NotifActivity editor = open(row(main(), 1));
        // Delete closes the editor; the list drops the row and offers undo in a snackbar.
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        close(editor);
        assertEquals(1, rowCount(main()));
        assertEquals(main().getString(R.string.undo), SnackbarManager.getCurrentSnackbar().getActionLabel().toString());

        editor = open(row(main(), 0));
        // Duplicate appends a copy of "First" under a new id.
        shadowOf(editor).clickMenuItem(R.id.action_duplicate);
        close(editor);
        Notif[] stored = restart().getNotifs();
        assertEquals(2, stored.length);
        assertEquals("First", stored[1].getTitle());
        assertNotEquals(1, stored[1].getId());
    }
}
