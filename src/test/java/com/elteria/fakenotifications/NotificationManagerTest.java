/*
 * Tests for the queue that NotificationManager keeps of delayed records. Records are queued
 * through addTaskToManager, with the delay taken from setDelay. The private "meta" array is read
 * by reflection to get the queue order as notif ids. The tests also cover removal, re-adding,
 * which record the alarm targets, and the notification id counter kept in shared preferences.
 * JUnit builds a new instance for each test, so each test gets a fresh manager and three fresh
 * records.
 */
package com.elteria.fakenotifications;

import static com.elteria.fakenotifications.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.elteria.fakenotifications.data.Notif;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    private final NotificationManager manager = new NotificationManager(app());
    /**
     * Ids 1, 2 and 3 are what queue() prints.
     */
    private final Notif a = store(1, "A", ""), b = store(2, "B", ""), c = store(3, "C", "");

    /** Queues A, B, C with delays that put them in the order B, C, A. */
    private void queueOutOfOrder() {
        // A is due after 5 min, B after 1 min and C after 3 min, giving [2, 3, 1].
        add(a, 300000);
        add(b, 60000);
        add(c, 180000);
    }

    private void add(Notif notif, int delay) {
        setDelay(delay);
        manager.addTaskToManager(notif);
    }

    private String queue() {
        NotificationManager.NotificationMeta[] meta = ReflectionHelpers.getField(manager, "meta");
        long[] ids = new long[meta.length];
        for (int i = 0; i < meta.length; i++) ids[i] = meta[i].getNotifId();
        return Arrays.toString(ids);
    }

    @Test
    public void entriesComeOutInOrderOfTime() {
        queueOutOfOrder();
        assertEquals("[2, 3, 1]", queue());
    }

    @Test
    public void removingTheFirstMiddleOrLastEntryKeepsTheRest() {
        // B, C and A are the first, middle and last entries in turn. Each left[i] is the queue
        // that should remain.
        Notif[] removed = { b, c, a };
        String[] left = { "[3, 1]", "[2, 1]", "[2, 3]" };
        for (int i = 0; i < removed.length; i++) {
            queueOutOfOrder();
            manager.removeNotifFromManager(removed[i]);
            assertEquals(left[i], queue());
            // All three are removed, including the one already gone, so each round starts from an
            // empty queue.
            manager.removeNotifFromManager(a);
            manager.removeNotifFromManager(b);
            manager.removeNotifFromManager(c);
            assertFalse(manager.canNotify());
        }
    }

    @Test
    public void readdingAPendingEntryPushesItBack() {
        add(a, 60000);
        add(b, 120000);
        // Re-adding A with 5 min replaces its 1 min entry rather than adding a second one, so A
        // now sits after B.
        add(a, 300000);
        assertEquals("[2, 1]", queue());
        // The alarm now waits for B, the new first entry.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getLongExtra("taskId", 0));
    }

    @Test
    public void notificationIdsStepByThreeAndWrapAround() {
        assertEquals(0, manager.getNextNotifId());
        assertEquals(3, manager.getNextNotifId());
        // Seeding the stored counter shows the wrap: 19999998, then +3 gives 20000001, then the
        // next call gives 0.
        app().getSharedPreferences(FakeNotifs.filename, 0).edit().putInt("notifId", 19999998).commit();
        assertEquals(19999998, manager.getNextNotifId());
        assertEquals(20000001, manager.getNextNotifId());
        assertEquals(0, manager.getNextNotifId());
    }
}
