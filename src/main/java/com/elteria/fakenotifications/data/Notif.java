/*
 * Holds everything that describes one fake notification: text, small icon and color, priority, big
 * text, timer, large image, up to two actions, LED, vibration and sound. Its fields are plain
 * values read and written through getters and setters. The constructor sets defaults from the
 * app's theme colors and the system default notification sound. Copies are made by a round trip
 * through JSON with Gson, which produces a separate object carrying the same field values.
 */
package com.elteria.fakenotifications.data;

import android.content.Context;
import android.media.RingtoneManager;

import com.google.gson.Gson;
import com.elteria.fakenotifications.R;

public class Notif {

    /**
     * Stays 0 until set; NotificationManager matches its schedule entries against this value.
     */
    private long id;
    private String title;
    private String description;
    private int iconId;
    private int iconColor;

    private int priority;
    private boolean bigTextEnabled;

    private boolean timerEnabled;
    private long timerValue;

    /**
     * Stored as a string; null or empty means no large image, as hasLargeImage checks.
     */
    private String largeIconUri;
    private boolean largeIconCirlce;

    private boolean actionOneEnabled;
    private String actionOneTitle;
    private int actionOneImage;

    private boolean actionTwoEnabled;
    private String actionTwoTitle;
    private int actionTwoImage;

    private boolean ledEnabled;
    private int ledColor;

    private boolean vibrationEnabled;
    private int vibrationPattern;

    private boolean soundEnabled;
    /**
     * Holds the system default notification sound even while soundEnabled is false, so turning
     * sound on already has a value.
     */
    private String soundUri;

    /**
     * The Context is used only to read the two theme colors and the default sound; title,
     * description and both action titles start as null.
     */
    public Notif(Context context) {
        this.id = 0;
        this.iconId = 0;
        this.iconColor = 0;
        this.priority = 1;
        this.timerEnabled = false;
        this.timerValue = 0L;
        this.bigTextEnabled = false;
        this.largeIconUri = null;
        this.largeIconCirlce = false;
        this.actionOneEnabled = false;
        this.actionOneImage = 0;
        this.actionTwoEnabled = false;
        this.actionTwoImage = 0;
        this.ledEnabled = false;
        this.vibrationEnabled = false;
        this.vibrationPattern = 0;
        this.soundEnabled = false;

        this.iconColor = context.getResources().getColor(R.color.colorPrimary);
        this.ledColor = context.getResources().getColor(R.color.colorSecondary);
        // Stored as a string rather than a Uri, so it is written and read back by Gson along with
        // the other plain fields.
        setSoundUri(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public long getTimerValue() {
        return timerValue;
    }

    public void setTimerValue(long timerValue) {
        this.timerValue = timerValue;
    }

    public boolean isBigTextEnabled() {
        return bigTextEnabled;
    }

    public void setBigTextEnabled(boolean bigTextEnabled) {
        this.bigTextEnabled = bigTextEnabled;
    }

    /**
     * Checks for null first, so isEmpty is never called on a null string.
     */
    public boolean hasLargeImage() {
        return getLargeIconUri() != null && !getLargeIconUri().isEmpty();
    }

    public String getLargeIconUri() {
        return largeIconUri;
    }

    public void setLargeIconUri(String largeIconUri) {
        this.largeIconUri = largeIconUri;
    }

    public boolean isLargeIconCirlce() {
        return largeIconCirlce;
    }

    public void setLargeIconCirlce(boolean largeIconCirlce) {
        this.largeIconCirlce = largeIconCirlce;
    }

    public boolean isActionOneEnabled() {
        return actionOneEnabled;
    }

    public void setActionOneEnabled(boolean actionOneEnabled) {
        this.actionOneEnabled = actionOneEnabled;
    }

    public String getActionOneTitle() {
        return actionOneTitle;
    }

    public void setActionOneTitle(String actionOneTitle) {
        this.actionOneTitle = actionOneTitle;
    }

    public int getActionOneImage() {
        return actionOneImage;
    }

    public void setActionOneImage(int actionOneImage) {
        this.actionOneImage = actionOneImage;
    }

    public boolean isActionTwoEnabled() {
        return actionTwoEnabled;
    }

    public void setActionTwoEnabled(boolean actionTwoEnabled) {
        this.actionTwoEnabled = actionTwoEnabled;
    }

    public String getActionTwoTitle() {
        return actionTwoTitle;
    }

    public void setActionTwoTitle(String actionTwoTitle) {
        this.actionTwoTitle = actionTwoTitle;
    }

    public int getActionTwoImage() {
        return actionTwoImage;
    }

    public void setActionTwoImage(int actionTwoImage) {
        this.actionTwoImage = actionTwoImage;
    }

    public boolean isLedEnabled() {
        return ledEnabled;
    }

    public void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    public int getLedColor() {
        return ledColor;
    }

    public void setLedColor(int ledColor) {
        this.ledColor = ledColor;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public int getVibrationPattern() {
        return vibrationPattern;
    }

    public void setVibrationPattern(int vibrationPattern) {
        this.vibrationPattern = vibrationPattern;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    /**
     * Does not call Object.clone, so no Cloneable contract is needed; Gson serializes this object
     * and builds the copy from that JSON without going through the Context constructor.
     */
    @Override
    public Notif clone() {

        Gson gson = new Gson();
        String notifJson = gson.toJson(this);
        // Uses the runtime class, so an instance of a subclass comes back as that subclass.
        Notif clonedNotif = gson.fromJson(notifJson, this.getClass());

        return clonedNotif;
    }
}
