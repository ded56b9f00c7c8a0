/*
 * Keeps the app-wide list of Notif objects in memory and mirrors it into the private "fakenotifs"
 * preferences file, one Gson JSON string per index under keys "notifs0", "notifs1" and so on, plus
 * the count under "notifsCount". onCreate rebuilds the array from those keys, then reads the delay
 * setting and creates the NotificationManager that addToNotifManager and loadNextNotification
 * forward to. addNotif, deleteNotif and deleteAllNotifs keep the count equal to the array length,
 * while setNotifs replaces only the array. The count is persisted at once, but entries are written
 * only by saveNotifs, saveNotif or a save flag.
 */
package com.elteria.fakenotifications;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.elteria.fakenotifications.data.Notif;

public class FakeNotifs extends Application {

    /**
     * Backing array; every loop indexes it up to notifsCount rather than its length, so the two
     * must stay equal.
     */
    private Notif[] notifs = {};
    /**
     * Set from the default preferences by onSettingsSaved; any value above 0 makes
     * addToNotifManager queue through the manager instead of posting at once.
     */
    private int notifDelay = 0;
    private long lastAdTime = 0L;

    /**
     * Created last in onCreate, so it is null until the application has finished starting.
     */
    private NotificationManager manager;

    // DATA
    public static String filename = "fakenotifs";
    /**
     * Keys in the preferences file; notifsKey is a prefix with the array index appended, e.g.
     * "notifs2" for the third entry.
     */
    public static String notifsKey = "notifs";
    public static String notifsCountKey = "notifsCount";
    public static String lastAdTimeKey = "lastAdTime";

    /**
     * Shared by every save method and reassigned at the start of each, because onSettingsSaved
     * points it at the default preferences instead of "fakenotifs".
     */
    SharedPreferences savedData;
    SharedPreferences.Editor editor;
    /**
     * Number of entries, loaded from notifsCountKey; loops use it as the valid length of notifs.
     */
    private int notifsCount;

    /**
     * Icons for choosing; galleryNotif lists the matching notification icons in the same order, so
     * one index selects both versions.
     */
    public static int[] gallery = { R.drawable.ic_delete, R.drawable.ic_check, R.drawable.ic_icon, R.drawable.ic_led, R.drawable.ic_priority, R.drawable.ic_settings, R.drawable.ic_text,
            R.drawable.ic_vibrations, R.drawable.ic_volume, R.drawable.ic_duplicate, R.drawable.ic_add, R.drawable.ic_alarm, R.drawable.ic_archive, R.drawable.ic_back, R.drawable.ic_edit,
            R.drawable.ic_email, R.drawable.ic_enter, R.drawable.ic_reset, R.drawable.ic_restore, R.drawable.ic_select_all, R.drawable.ic_time, R.drawable.ic_notifications,
            R.drawable.ic_error, R.drawable.ic_sms, R.drawable.ic_acc, R.drawable.ic_android, R.drawable.ic_bt, R.drawable.ic_bug, R.drawable.ic_sim_error, R.drawable.ic_camera,
            R.drawable.ic_card, R.drawable.ic_comment, R.drawable.ic_chat, R.drawable.ic_human, R.drawable.ic_call_end, R.drawable.ic_call, R.drawable.ic_pause, R.drawable.ic_play,
            R.drawable.ic_invert, R.drawable.ic_inbox, R.drawable.ic_airplane, R.drawable.ic_cake, R.drawable.ic_direction, R.drawable.ic_lock, R.drawable.ic_refresh, R.drawable.ic_mic,
            R.drawable.ic_link, R.drawable.ic_mms, R.drawable.ic_mood, R.drawable.ic_mouse, R.drawable.ic_movie, R.drawable.ic_network, R.drawable.ic_signal, R.drawable.ic_news,
            R.drawable.ic_adb, R.drawable.ic_add_alarm, R.drawable.ic_add_circle_outline, R.drawable.ic_add_circle, R.drawable.ic_airplanemode_off, R.drawable.ic_brightness,
            R.drawable.ic_beenhere, R.drawable.ic_backup, R.drawable.ic_arrow_forward, R.drawable.ic_attachment, R.drawable.ic_auto_fix,
            R.drawable.ic_block, R.drawable.ic_amazon, R.drawable.ic_apple, R.drawable.ic_facebook, R.drawable.ic_facebook_messenger, R.drawable.ic_gmail, R.drawable.ic_google_drive,
            R.drawable.ic_google_maps, R.drawable.ic_google_play, R.drawable.ic_google_plus, R.drawable.ic_instagram, R.drawable.ic_onedrive, R.drawable.ic_twitch, R.drawable.ic_twitter,
            R.drawable.ic_vimeo, R.drawable.ic_vine, R.drawable.ic_whatsapp, R.drawable.ic_windows, R.drawable.ic_youtube, R.drawable.ic_deviantart, R.drawable.ic_blogger, R.drawable.ic_google,
            R.drawable.ic_hangouts, R.drawable.ic_rss_box, R.drawable.ic_pocket, R.drawable.ic_evernote, R.drawable.ic_pinterest, R.drawable.ic_reddit, R.drawable.ic_linkedin,
            R.drawable.ic_tumblr, R.drawable.ic_snapchat, R.drawable.ic_bing, R.drawable.ic_bio, R.drawable.ic_biohazard, R.drawable.ic_binoculars, R.drawable.ic_bitbucket, R.drawable.ic_behance,
            R.drawable.ic_drupal, R.drawable.ic_broom, R.drawable.ic_brush, R.drawable.ic_camera_timer, R.drawable.ic_chart, R.drawable.ic_clipboard_text,
            R.drawable.ic_cart, R.drawable.ic_cart_off, R.drawable.ic_cart_outline, R.drawable.ic_cart_plus, R.drawable.ic_cash, R.drawable.ic_cash_multiple,
            R.drawable.ic_alert, R.drawable.ic_alpha, R.drawable.ic_alphabet, R.drawable.ic_battery, R.drawable.ic_battery_50, R.drawable.ic_battery_10, R.drawable.ic_blender, R.drawable.ic_blackberry,
            R.drawable.ic_clippy, R.drawable.ic_cut, R.drawable.ic_cow, R.drawable.ic_copyright,
            R.drawable.ic_eur, R.drawable.ic_gbp, R.drawable.ic_usd, R.drawable.ic_btc, R.drawable.ic_rub, R.drawable.ic_inr,
            R.drawable.ic_facebook_friend_request, R.drawable.ic_internet_explorer, R.drawable.ic_skype, R.drawable.ic_skype_business, R.drawable.ic_viber, R.drawable.ic_viber_call };

    /**
     * Parallel to gallery: entry i is the _notif variant of gallery[i].
     */
    public static int[] galleryNotif = { R.drawable.ic_delete_notif, R.drawable.ic_check_notif, R.drawable.ic_icon_notif, R.drawable.ic_led_notif, R.drawable.ic_priority_notif,
            R.drawable.ic_settings_notif, R.drawable.ic_text_notif, R.drawable.ic_vibrations_notif, R.drawable.ic_volume_notif, R.drawable.ic_duplicate_notif, R.drawable.ic_add_notif,
            R.drawable.ic_alarm_notif, R.drawable.ic_archive_notif, R.drawable.ic_back_notif, R.drawable.ic_edit_notif, R.drawable.ic_email_notif, R.drawable.ic_enter_notif, R.drawable.ic_reset_notif,
            R.drawable.ic_restore_notif, R.drawable.ic_select_all_notif, R.drawable.ic_time_notif, R.drawable.ic_notifications_notif, R.drawable.ic_error_notif, R.drawable.ic_sms_notif,
            R.drawable.ic_acc_notif, R.drawable.ic_android_notif, R.drawable.ic_bt_notif, R.drawable.ic_bug_notif, R.drawable.ic_sim_error_notif, R.drawable.ic_camera_notif, R.drawable.ic_card_notif,
            R.drawable.ic_comment_notif, R.drawable.ic_chat_notif, R.drawable.ic_human_notif, R.drawable.ic_call_end_notif, R.drawable.ic_call_notif, R.drawable.ic_pause_notif, R.drawable.ic_play_notif,
            R.drawable.ic_invert_notif, R.drawable.ic_inbox_notif, R.drawable.ic_airplane_notif, R.drawable.ic_cake_notif, R.drawable.ic_direction_notif, R.drawable.ic_lock_notif, R.drawable.ic_refresh_notif,
            R.drawable.ic_mic_notif, R.drawable.ic_link_notif, R.drawable.ic_mms_notif, R.drawable.ic_mood_notif, R.drawable.ic_mouse_notif, R.drawable.ic_movie_notif, R.drawable.ic_network_notif,
            R.drawable.ic_signal_notif, R.drawable.ic_news_notif, R.drawable.ic_adb_notif, R.drawable.ic_add_alarm_notif, R.drawable.ic_add_circle_outline_notif, R.drawable.ic_add_circle_notif,
            R.drawable.ic_airplanemode_off_notif, R.drawable.ic_brightness_notif, R.drawable.ic_beenhere_notif, R.drawable.ic_backup_notif, R.drawable.ic_arrow_forward_notif, R.drawable.ic_attachment_notif,
            R.drawable.ic_auto_fix_notif, R.drawable.ic_block_notif, R.drawable.ic_amazon_notif, R.drawable.ic_apple_notif, R.drawable.ic_facebook_notif, R.drawable.ic_facebook_messenger_notif, R.drawable.ic_gmail_notif,
            R.drawable.ic_google_drive_notif, R.drawable.ic_google_maps_notif, R.drawable.ic_google_play_notif, R.drawable.ic_google_plus_notif, R.drawable.ic_instagram_notif, R.drawable.ic_onedrive_notif,
            R.drawable.ic_twitch_notif, R.drawable.ic_twitter_notif, R.drawable.ic_vimeo_notif, R.drawable.ic_vine_notif, R.drawable.ic_whatsapp_notif, R.drawable.ic_windows_notif, R.drawable.ic_youtube_notif,
            R.drawable.ic_deviantart_notif, R.drawable.ic_blogger_notif, R.drawable.ic_google_notif, R.drawable.ic_hangouts_notif, R.drawable.ic_rss_box_notif, R.drawable.ic_pocket_notif,
            R.drawable.ic_evernote_notif, R.drawable.ic_pinterest_notif, R.drawable.ic_reddit_notif, R.drawable.ic_linkedin_notif, R.drawable.ic_tumblr_notif, R.drawable.ic_snapchat_notif, R.drawable.ic_bing_notif,
            R.drawable.ic_bio_notif, R.drawable.ic_biohazard_notif, R.drawable.ic_binoculars_notif, R.drawable.ic_bitbucket_notif, R.drawable.ic_behance_notif, R.drawable.ic_drupal_notif, R.drawable.ic_broom_notif,
            R.drawable.ic_brush_notif, R.drawable.ic_camera_timer_notif, R.drawable.ic_chart_notif, R.drawable.ic_clipboard_text_notif, R.drawable.ic_cart_notif, R.drawable.ic_cart_off_notif, R.drawable.ic_cart_outline_notif,
            R.drawable.ic_cart_plus_notif, R.drawable.ic_cash_notif, R.drawable.ic_cash_multiple_notif, R.drawable.ic_alert_notif, R.drawable.ic_alpha_notif, R.drawable.ic_alphabet_notif,
            R.drawable.ic_battery_notif, R.drawable.ic_battery_50_notif, R.drawable.ic_battery_10_notif, R.drawable.ic_blender_notif, R.drawable.ic_blackberry_notif, R.drawable.ic_clippy_notif, R.drawable.ic_cut_notif,
            R.drawable.ic_cow_notif, R.drawable.ic_copyright_notif, R.drawable.ic_eur_notif, R.drawable.ic_gbp_notif, R.drawable.ic_usd_notif, R.drawable.ic_btc_notif, R.drawable.ic_rub_notif,
            R.drawable.ic_inr_notif, R.drawable.ic_facebook_friend_request_notif, R.drawable.ic_internet_explorer_notif, R.drawable.ic_skype_notif, R.drawable.ic_skype_business_notif, R.drawable.ic_viber_notif,
            R.drawable.ic_viber_call_notif};

    /**
     * Ten patterns; each starts with 0 followed by alternating durations.
     */
    public static long[][] vibrations = { { 0, 1000, 200, 1000 }, { 0, 2000 }, { 0, 250, 200, 250, 200, 1000, 200, 250, 200, 250, 1000 },
            { 0, 200, 200, 200, 200, 200, 200 }, { 0, 250, 200, 250, 150, 150, 75, 150, 75, 150 }, { 0, 200, 500, 200, 500, 200, 500 }, { 0, 200, 100, 200, 100, 200 }, { 0, 1000, 1000, 200, 200, 200 },
            { 0, 500, 200, 500 }, { 0, 500, 500, 500, 500, 500 } };

    public Notif[] getNotifs() {
        return notifs;
    }

    public Notif getNotif(long id) {
        Notif notif = null;
        // Linear search by id over the first notifsCount entries; returns null when none matches.
        for (int i = 0; i < getNotifsCount(); i++) if (notifs[i].getId() == id) {
            notif = notifs[i];
            break;
        }
        return notif;
    }

    public void setNotif(Notif notif, boolean save) {
        long id = notif.getId();
        // Replaces the entry with the same id in place; if no id matches nothing changes, but the
        // save still runs.
        for (int i = 0; i < getNotifsCount(); i++) if (notifs[i].getId() == id) {
            notifs[i] = notif;
            break;
        }
        if (save) saveNotifs();
    }

    /**
     * Replaces the array only; notifsCount is left as it was, so callers must keep it matching.
     */
    public void setNotifs(Notif[] not) {
        notifs = not;
    }

    public void addNotif(Notif notif) {
        // The count is raised and persisted before the array grows, and the new entry itself is
        // not saved; a later saveNotifs or saveNotif writes it to key notifsKey plus (count-1).
        setNotifsCount(getNotifsCount() + 1);
        saveNotifsCount();

        Notif[] temp = notifs;
        Notif[] newTask = new Notif[] { notif };
        notifs = new Notif[getNotifsCount()];
        // Copies the old count-1 entries, then appends the new one at the last index; e.g. with 2
        // stored, the new notif lands at index 2 of a 3-element array.
        System.arraycopy(temp, 0, notifs, 0, getNotifsCount() - 1);
        System.arraycopy(newTask, 0, notifs, getNotifsCount() - 1, 1);
    }

    public void deleteNotif(Notif notif, boolean save) {
        // The count is lowered and persisted first, so the search below runs to count+1, the old
        // length.
        setNotifsCount(getNotifsCount() - 1);
        saveNotifsCount();
        int pozition = 0;
        // If no id matches, pozition stays 0 and the first entry is removed.
        for (int x = 0; x < getNotifsCount() + 1; x++) {
            if (notifs[x].getId() == notif.getId()) {
                pozition = x;
                break;
            }
        }
        Notif[] temp = notifs;
        notifs = new Notif[getNotifsCount()];
        // Removing the only entry leaves an empty array and returns before saving, so only the
        // zero count reaches storage.
        if (getNotifsCount() == 0) return;
        // Three copy cases: the first entry skips temp[0]; the last entry (pozition equal to the
        // new count) copies the leading entries; otherwise the parts before and after pozition are
        // joined.
        if (pozition == 0) {
            System.arraycopy(temp, 1, notifs, 0, getNotifsCount());
        } else if (pozition == getNotifsCount()) {
            System.arraycopy(temp, 0, notifs, 0, getNotifsCount());
        } else {
            System.arraycopy(temp, 0, notifs, 0, pozition);
            // Example: 4 entries with pozition 1 give a new count of 3; temp[0] goes to index 0,
            // then temp[2..3] (length 4-1-1=2) fill indexes 1 and 2.
            System.arraycopy(temp, pozition + 1, notifs, pozition, temp.length - pozition - 1);
        }
        // Entries are rewritten at their shifted indexes; the key for the old last index stays in
        // the file but lies beyond the stored count, so onCreate never reads it.
        if (save) saveNotifs();
    }

    public void deleteAllNotifs() {
        setNotifsCount(0);
        notifs = new Notif[] {};
        // Writes no entries since the count is 0; old entry keys remain but are ignored because
        // the count saved next is 0.
        saveNotifs();
        saveNotifsCount();
    }

    public void saveNotif(Notif notif) {
        // Finds the index by id, falling back to 0 when none matches, and writes only that one
        // key.
        int pozition = 0;
        for (int i = 0; i < getNotifsCount(); i++) {
            if (notifs[i].getId() == notif.getId()) {
                pozition = i;
                break;
            }
        }
        Gson gson = new Gson();
        savedData = getSharedPreferences(filename, MODE_PRIVATE);
        editor = savedData.edit();
        editor.putString(notifsKey + Integer.toString(pozition), gson.toJson(notifs[pozition]));
        editor.commit();
    }

    public void saveNotifs() {
        Gson gson = new Gson();
        savedData = getSharedPreferences(filename, MODE_PRIVATE);
        editor = savedData.edit();
        // Serializes each entry to its index key in one editor, committed synchronously at the
        // end.
        for (int i = 0; i < getNotifsCount(); i++) editor.putString(notifsKey + Integer.toString(i), gson.toJson(notifs[i]));
        editor.commit();
    }

    public int getNotifsCount() {
        return notifsCount;
    }

    /**
     * Changes memory only; saveNotifsCount persists it.
     */
    public void setNotifsCount(int notifCount) {
        notifsCount = notifCount;
    }

    public void saveNotifsCount() {
        savedData = getSharedPreferences(filename, MODE_PRIVATE);
        editor = savedData.edit();
        editor.putInt(notifsCountKey, getNotifsCount());
        editor.commit();
    }

    public long getLastAdTime() {
        return lastAdTime;
    }

    /**
     * In memory only; saveLastAdTime writes it under lastAdTimeKey.
     */
    public void setLastAdTime(long time) {
        lastAdTime = time;
    }

    public void saveLastAdTime() {
        savedData = getSharedPreferences(filename, MODE_PRIVATE);
        editor = savedData.edit();
        editor.putLong(lastAdTimeKey, getLastAdTime());
        editor.commit();
    }

    public int getNotifDelay() {
        return notifDelay;
    }

    /**
     * Spusti Notifikaciu
     *
     * @param n - notif
     */
    public void addToNotifManager(Notif n) {
        // With a delay the notif is handed to the manager's queue; with 0 or less it is posted at
        // once.
        if (notifDelay > 0) {
            manager.addTaskToManager(n);
        } else manager.putNotification(n);
    }

    /**
     * Handler na loadovanie dalsej tasky z Manager
     */
    public void loadNextNotification(Notif n) {
        manager.onLoadNextNotif(n);
    }

    /**
     * Prebehne ked sa zmenia settings
     */
    public void onSettingsSaved() {
        // Reads from the default preferences, not "fakenotifs"; a missing value gives 0, and a
        // stored string that is not an int makes parseInt throw NumberFormatException.
        savedData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notifDelay = Integer.parseInt(savedData.getString("notifDelay", "0"));
    }

    /**
     * Zisti, ci je zariadenie tablet
     *
     * @return - zisti, ci je zariadenie tablet
     */
    public boolean isTablet() {
        // Masks the size bits of screenLayout; LARGE and XLARGE both compare greater or equal, so
        // both count as tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Zisti rotaciu obrazovky
     *
     * @return - 0, ak je tablet (landscape mode), inak vracia 1 (portrait mode)
     */
    @Deprecated
    public int getScreenOrientation() {
        // The ActivityInfo constants for landscape and portrait are 0 and 1, matching the
        // documented return.
        return (isTablet()) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        savedData = getSharedPreferences(filename, MODE_PRIVATE);
        Gson gsonSettings = new Gson();
        // Count and ad time are read before the array is sized, since the array length comes from
        // the stored count.
        setNotifsCount(savedData.getInt(notifsCountKey, 0));
        setLastAdTime(savedData.getLong(lastAdTimeKey, 0));
        notifs = new Notif[getNotifsCount()];
        // JSON of a fresh Notif(this) is used when an index key is missing, so every slot up to
        // the count gets a non-null object.
        String defaultNotf = gsonSettings.toJson(new Notif(this));
        for (int index = 0; index < getNotifsCount(); index++) {
            notifs[index] = gsonSettings.fromJson(savedData.getString(notifsKey + Integer.toString(index), defaultNotf), Notif.class);
        }
        // Loads notifDelay so addToNotifManager picks the queue or immediate path from the saved
        // setting from the start.
        onSettingsSaved();

        // Built after notifs and notifDelay are loaded, and given this application.
        manager = new NotificationManager(this);
    }
}
