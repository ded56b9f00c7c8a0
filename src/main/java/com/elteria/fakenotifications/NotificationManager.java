/*
 * Keeps an in-memory schedule of pending fake notifications as an array of (id, remind time)
 * entries, sorted by remind time, and arms one system alarm for the earliest entry. Adding a
 * notification appends or refreshes its entry at now plus the app's configured delay, and removing
 * one shrinks the array. After each change the array is re-sorted with quicksort and
 * loadNotification is called, so the head of the array is what gets scheduled. The alarm
 * broadcasts to NotifReceiver with the notification id under "taskId", and putNotification hands
 * an id to NotifService.
 */
package com.elteria.fakenotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elteria.fakenotifications.data.Notif;

import java.util.Calendar;

public class NotificationManager {

    private FakeNotifs app;
    private Context context;
    private AlarmManager alarm;

    /**
     * Pending entries, starting empty and re-sorted by remindTime ascending after every add or
     * remove.
     */
    private NotificationMeta[] meta;

    public NotificationManager(Context context) {
        this.context = context;
        this.app = ((FakeNotifs) context.getApplicationContext());
        this.meta = new NotificationMeta[0];
    }

    @Deprecated
    public void initializeManager() {
    }

    /**
     * Refreshes an existing entry to now plus delay, or drops it if its remind time has already
     * passed; an unknown id gets a new entry instead. Example: with a delay of 60000 ms at time T,
     * the entry's remind time becomes T + 60000.
     */
    public void addTaskToManager(Notif notif) {

        Calendar c = Calendar.getInstance();

        for (int i = 0; i < meta.length; i++) {
            if (meta[i].getNotifId() == notif.getId()) {

                if (c.getTimeInMillis() > meta[i].getRemindTime()) {
                    removeNotifFromManager(notif);
                } else {
                    meta[i].setRemindTime(app.getNotifDelay() + c.getTimeInMillis());
                    quicksort(0, meta.length - 1);
                    loadNotification();
                }
                // Returning here keeps each id to a single entry.
                return;
            }
        }

        // Arrays have a fixed size, so the entries are copied into an array one longer with the
        // new entry last; the sort below then moves it into place.
        NotificationMeta[] temp = meta;
        meta = new NotificationMeta[temp.length + 1];

        NotificationMeta[] newMeta = {new NotificationMeta()};
        newMeta[0].setNotifId(notif.getId());
        newMeta[0].setRemindTime(app.getNotifDelay() + c.getTimeInMillis());

        System.arraycopy(temp, 0, meta, 0, temp.length);
        System.arraycopy(newMeta, 0, meta, temp.length, 1);

        quicksort(0, meta.length - 1);
        loadNotification();
    }

    /**
     * Rebuilds the array one shorter without the matching entry, then re-sorts and re-arms the
     * alarm; if no id matches, the array is unchanged but loadNotification still runs.
     */
    public void removeNotifFromManager(Notif notif) {

        for (int i = 0; i < meta.length; i++) {
            if (meta[i].getNotifId() == notif.getId()) {

                NotificationMeta[] temp = meta;
                meta = new NotificationMeta[temp.length - 1];

                if (i == 0) {
                    System.arraycopy(temp, 1, meta, 0, meta.length);
                } else if (i == temp.length) {
                    System.arraycopy(temp, 0, meta, 0, meta.length);
                } else {
                    // Example: removing index 2 from 5 entries copies indices 0–1, then indices
                    // 3–4 into positions 2–3.
                    System.arraycopy(temp, 0, meta, 0, i);
                    System.arraycopy(temp, i + 1, meta, i, temp.length - i - 1);
                }
            }
        }

        quicksort(0, meta.length - 1);
        loadNotification();
    }

    /**
     * Only the earliest entry is scheduled; with an empty schedule it returns before touching the
     * alarm.
     */
    public void loadNotification() {

        if (meta.length == 0) {
            return;
        }

        AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context.getApplicationContext(), NotifReceiver.class);

        long taskId = meta[0].getNotifId();
        intent.putExtra("taskId", taskId);

        // Request code 0 and an intent for the same receiver give the same PendingIntent on every
        // call, because extras don't count in the match; FLAG_UPDATE_CURRENT swaps in the new
        // taskId, so only one alarm is outstanding.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarm != null) {
            alarm.cancel(alarmIntent);
        }

        // RTC_WAKEUP fires at the wall-clock remind time and wakes the device.
        alarm.set(AlarmManager.RTC_WAKEUP, meta[0].getRemindTime(), alarmIntent);
    }

    public boolean canNotify() {
        return meta.length > 0;
    }

    /**
     * Returns the stored counter and saves the counter plus 3, so a stored 6 returns 6 and saves
     * 9, and the first call returns 0; once the stored value reaches 20000000, 0 is saved and ids
     * start over.
     */
    public int getNextNotifId() {

        app.savedData = app.getSharedPreferences(FakeNotifs.filename, Context.MODE_PRIVATE);

        int id = app.savedData.getInt("notifId", 0);

        int newId = 0;
        if (id < 20000000) {
            newId = id + 3;
        }

        app.editor = app.savedData.edit();
        // commit writes synchronously, so the next call reads the advanced value.
        app.editor.putInt("notifId", newId).commit();

        return id;
    }

    /**
     * Sorts meta[first..last] in place, inclusive, by ascending remindTime, using the first
     * element as the pivot and then recursing on each side of its final slot.
     */
    public void quicksort(int first, int last) {

        int i, j, pivot;

        if (first < last) {
            pivot = first;
            i = first;
            j = last;

            while (i < j) {

                // The i < last bound keeps i inside the range when every time is at most the
                // pivot's; the j loop stops at the pivot, whose time is not greater than itself.
                while (meta[i].getRemindTime() <= meta[pivot].getRemindTime() && i < last) {
                    i++;
                }
                while (meta[j].getRemindTime() > meta[pivot].getRemindTime()) {
                    j--;
                }

                if (i < j) {
                    NotificationMeta temp = meta[i];
                    meta[i] = meta[j];
                    meta[j] = temp;
                }
            }

            // Swaps the pivot into slot j, its final sorted position.
            NotificationMeta temp = meta[pivot];
            meta[pivot] = meta[j];
            meta[j] = temp;

            quicksort(first, j - 1);
            quicksort(j + 1, last);
        }
    }

    protected void onLoadNextNotif(Notif notif) {
        removeNotifFromManager(notif);
    }

    public void putNotification(Notif notif) {
        Intent intent = new Intent(context, NotifService.class);
        intent.putExtra("taskId", notif.getId());
        context.startService(intent);
    }

    /**
     * One schedule entry, whose remindTime is in epoch milliseconds as given by
     * Calendar.getTimeInMillis.
     */
    class NotificationMeta {

        public long notifId;
        public long remindTime;

        public NotificationMeta() {
            this.notifId = 0;
            this.remindTime = 0;
        }

        public long getNotifId() {
            return notifId;
        }

        public void setNotifId(long taskId) {
            this.notifId = taskId;
        }

        public long getRemindTime() {
            return remindTime;
        }

        public void setRemindTime(long remindTime) {
            this.remindTime = remindTime;
        }
    }
}
