/*
 * Tests for the settings screen opened from the main menu: the delay chooser, deleting every
 * record, and the about entries. openSettings clicks the menu item and takes the next started
 * activity. click finds a preference by key in settingsFrag, performs it and idles the main thread
 * so its dialog or activity start is in place.
 */
package com.elteria.fakenotifications;

import static com.elteria.fakenotifications.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return (SettingsActivity) startNext(main);
    }

    private static Preference click(SettingsActivity settings, String key) {
        Preference preference = settings.settingsFrag.findPreference(key);
        preference.performClick(settings.settingsFrag.getPreferenceScreen());
        idle();
        return preference;
    }

    @Test
    public void pickingTwoMinutesSetsTheDelay() {
        SettingsActivity settings = openSettings(launch());
        Preference delay = click(settings, "notifDelay");
        // List item 2 is the two-minute choice, stored as 120000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // This advances the main looper by 100 ms so work posted after the dialog click runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(120000, app().getNotifDelay());
        assertTrue(delay.getSummary().toString().contains(" 2 min."));
    }

    @Test
    public void deleteAllEmptiesTheStoreAndTheList() {
        store(1, "One", "");
        store(2, "Two", "");
        // The controller is kept so the main activity can be stopped while settings is in front
        // and restarted afterwards.
        ActivityController<?> main = start(launcherIntent());
        SettingsActivity settings = openSettings((MainActivity) main.get());
        main.pause().stop();

        click(settings, "delete_all");
        MainActivityTest.confirm();
        // The store is reloaded from disk here, so the deletion has to be saved, not only cleared
        // in memory.
        assertEquals(0, restart().getNotifs().length);

        // Restarting and resuming the main activity checks that its list reflects the emptied
        // store.
        main.restart().resume();
        idle();
        assertEquals(0, rowCount((MainActivity) main.get()));
    }

    @Test
    public void aboutEntriesShowTermsLicensesAndTheStore() {
        SettingsActivity settings = openSettings(launch());

        click(settings, "eula");
        assertEquals(settings.getString(R.string.eula), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(settings, "osl");
        ArrayList<View> found = new ArrayList<>();
        // The licenses screen is found by the "Snackbar" text, and the view holding it must
        // mention the MIT License.
        startNext(settings).findViewById(android.R.id.content).findViewsWithText(found, "Snackbar", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(((TextView) found.get(0)).getText().toString().contains("MIT License"));

        // Both entries start a VIEW intent whose URI uses the market scheme.
        for (String key : new String[] { "author", "rate_us" }) {
            click(settings, key);
            Intent market = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market", market.getData().getScheme());
        }
    }
}
