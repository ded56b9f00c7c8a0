/*
 * Checks how FakeNotifs keeps notifications in SharedPreferences. A second application object
 * built by restart must read back what store wrote, deletions must keep the remaining entries in
 * order, and the file must hold a count plus one JSON string per entry.
 */
package com.elteria.fakenotifications;

import static com.elteria.fakenotifications.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.elteria.fakenotifications.data.Notif;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FakeNotifsTest {

    @Test
    public void storedNotificationsSurviveARestart() {
        // The priority is changed after store has already saved the entry, so saveNotifs below is
        // what writes it.
        store(5, "First", "one").setPriority(3);
        store(6, "Second", "two");
        app().saveNotifs();

        Notif[] loaded = restart().getNotifs();
        assertEquals(2, loaded.length);
        assertEquals(5, loaded[0].getId());
        assertEquals(3, loaded[0].getPriority());
        assertEquals("two", loaded[1].getDescription());
    }

    @Test
    public void deletingTheFirstMiddleOrLastEntryKeepsTheOthersInOrder() {
        // Ids left after removing id 0, 1 or 3 from the stored 0 to 3, covering the first, a
        // middle and the last slot.
        long[][] expected = { { 1, 2, 3 }, { 0, 2, 3 }, { 0, 1, 2 } };
        int[] removed = { 0, 1, 3 };
        for (int c = 0; c < removed.length; c++) {
            // Cleared each round, since store appends after whatever is already there.
            app().deleteAllNotifs();
            for (int i = 0; i < 4; i++) store(i, "n" + i, "");
            app().deleteNotif(app().getNotif(removed[c]), true);

            FakeNotifs again = restart();
            assertEquals(3, again.getNotifsCount());
            for (int i = 0; i < 3; i++) assertEquals(expected[c][i], again.getNotifs()[i].getId());
        }
    }

    @Test
    public void storeKeepsOneSlotPerEntryAndTheCount() {
        store(7, "Seven", "");
        store(8, "Eight", "");

        SharedPreferences prefs = app().getSharedPreferences(FakeNotifs.filename, 0);
        assertEquals(2, prefs.getInt("notifsCount", -1));
        assertTrue(prefs.getString("notifs0", "").contains("\"title\":\"Seven\""));
        assertTrue(prefs.getString("notifs1", "").contains("\"id\":8"));
    }
}
