/*
 * Robolectric tests of how stored notifications reach the status bar. Each test stores records
 * through the shared helpers, launches the main activity, then triggers posting with a row's
 * activate button or the menu. It reads the result from the shadow NotificationManager. Delayed
 * tests set a delay and check that nothing is posted until the scheduled alarm's PendingIntent is
 * sent. They read the "taskId" extra to see which record the alarm waits for. ringNextAlarm and
 * nextAlarm both use the AlarmManager shadow.
 */
package com.elteria.fakenotifications;

import static com.elteria.fakenotifications.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.elteria.fakenotifications.data.Notif;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifServiceTest {

    @Test
    public void fireButtonPostsTheNotificationAtOnce() throws Exception {
        // Every optional feature is turned on so that one posted notification checks the icon,
        // both actions, vibration and large icon together.
        Notif notif = store(1, "Meeting", "In five minutes");
        notif.setIconId(3);
        notif.setActionOneEnabled(true);
        notif.setActionOneTitle("Snooze");
        notif.setActionOneImage(4);
        notif.setActionTwoEnabled(true);
        notif.setActionTwoTitle("Open");
        notif.setVibrationEnabled(true);
        notif.setVibrationPattern(2);
        notif.setLargeIconUri(largeImage(80, 60));
        notif.setLargeIconCirlce(true);
        app().saveNotifs();

        // The click only starts a service, and runStartedServices then drives it, so the
        // notification exists before it is read.
        row(launch(), 0).findViewById(R.id.notif_activate).performClick();
        runStartedServices();

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        assertEquals("Meeting", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("In five minutes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored icon value 3 is an index into FakeNotifs.galleryNotif, not a resource id. The
        // action image 4 maps the same way.
        assertEquals(FakeNotifs.galleryNotif[3], shown.getSmallIcon().getResId());
        // Both actions were enabled, so two are expected, with "Snooze" first.
        assertEquals(2, shown.actions.length);
        assertEquals("Snooze", shown.actions[0].title.toString());
        assertEquals(FakeNotifs.galleryNotif[4], shown.actions[0].getIcon().getResId());
        // Vibration setting 2 selects the pattern FakeNotifs.vibrations[2].
        assertArrayEquals(FakeNotifs.vibrations[2], shown.vibrate);
        assertNotNull(shown.getLargeIcon());
    }

    @Test
    public void delayedNotificationWaitsForItsAlarm() throws Exception {
        setDelay(60000);
        store(1, "First", "");
        store(2, "Second", "");
        MainActivity main = launch();

        // This is taken before the click, so the trigger time should land within 1000 ms of before
        // + 60000.
        long before = System.currentTimeMillis();
        row(main, 0).findViewById(R.id.notif_activate).performClick();
        idle();
        // The pause keeps the two start times apart, so the first record stays the earliest in the
        // queue.
        Thread.sleep(5);
        row(main, 1).findViewById(R.id.notif_activate).performClick();
        idle();
        assertEquals(main.getString(R.string.notif_started_with_delay), SnackbarManager.getCurrentSnackbar().getText().toString());
        // With a 60000 ms delay, nothing may be posted until the alarm fires.
        assertTrue(posted().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The alarm carries the id of the first record clicked, 1, not the later one.
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getLongExtra("taskId", 0));
        assertTrue(Math.abs(alarm.triggerAtTime - before - 60000) < 1000);

        // After "First" is posted, the alarm moves on to record 2.
        ringNextAlarm();
        assertEquals("First", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, shadowOf(nextAlarm().operation).getSavedIntent().getLongExtra("taskId", 0));
    }

    @Test
    public void deletedWaitingNotificationLetsTheNextOneThrough() throws Exception {
        setDelay(60000);
        store(1, "B", "");
        store(2, "A", "");
        MainActivity main = launch();

        row(main, 1).findViewById(R.id.notif_activate).performClick();
        idle();
        // Entry 1 of the chooser deletes the last row, "A".
        MainActivityTest.chooseLongClickAction(main, 1);
        MainActivityTest.confirm();
        // An alarm is still scheduled after the deletion, but when it fires, no notification is
        // posted for the deleted record.
        ringNextAlarm();
        assertTrue(posted().isEmpty());

        row(main, 0).findViewById(R.id.notif_activate).performClick();
        idle();
        // Record B, queued after the deletion, still fires normally.
        ringNextAlarm();
        assertEquals(1, posted().size());
        assertEquals("B", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void displayAllPostsEveryStoredNotification() {
        store(1, "One", "");
        store(2, "Two", "");
        // The display-all menu item posts both stored records without any row click.
        shadowOf(launch()).clickMenuItem(R.id.action_display_all);
        runStartedServices();

        assertEquals(2, posted().size());
    }

    private static List<Notification> posted() {
        return shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Fires the earliest alarm and runs the service that its receiver starts. */
    private static void ringNextAlarm() throws Exception {
        nextAlarm().operation.send();
        idle();
        runStartedServices();
    }

    /**
     * This peeks at the earliest scheduled alarm and leaves it in place, so callers can read it
     * and then send it.
     */
    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }
}
