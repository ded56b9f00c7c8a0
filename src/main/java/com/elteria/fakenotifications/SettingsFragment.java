/*
 * Settings screen built from a preference resource, with click handlers that open store pages,
 * show the terms dialog, open the licenses screen and confirm deleting all notifications. The
 * notification delay list shows its current value in minutes in its summary and, when it changes,
 * asks the application to save settings shortly afterwards. Setup runs in onActivityCreated
 * because the handlers need the host activity, both for the application object and for the support
 * fragment manager the dialogs use. The host must be a SettingsActivity.
 */
package com.elteria.fakenotifications;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.elteria.support.SupportAlertDialog;

public class SettingsFragment extends PreferenceFragment {

    private FakeNotifs app;
    private SettingsActivity activity;

    private Preference author, rateUs, eula, osl, deleteAll;
    private ListPreference notifDelay;

    /**
     * Must run before any listener fires, since every handler below uses app or activity; the cast
     * fails with ClassCastException under any other host.
     */
    private void init() {
        Activity activity = getActivity();
        app = (FakeNotifs) activity.getApplicationContext();
        this.activity = (SettingsActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

        // The keys looked up below must exist in this resource, or findPreference returns null and
        // the listener setup fails.
        addPreferencesFromResource(R.layout.preference_layout);

        author = findPreference("author");
        rateUs = findPreference("rate_us");
        eula = findPreference("eula");
        osl = findPreference("osl");
        deleteAll = findPreference("delete_all");
        notifDelay = (ListPreference) findPreference("notifDelay");
        // Fills in the summary from the stored delay before the user changes anything.
        updateNotifDelay(app.getNotifDelay());

        author.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Example+Developer"));
                startActivity(intent);
                return true;
            }
        });
        rateUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.elteria.fakenotifications"));
                startActivity(intent);
                return true;
            }
        });
        eula.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SupportAlertDialog dialog = new SupportAlertDialog();
                dialog.setContext(getActivity())
                        .setCancelableState(true)
                        .setTitle(R.string.terms_of_use)
                        .setMessage(R.string.eula)
                        .setPositiveButton(android.R.string.ok, null);
                // Shown through the host's support fragment manager, which is why the host
                // activity is kept as a SettingsActivity.
                dialog.show(activity.getSupportFragmentManager());
                return true;
            }
        });
        osl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Started by a custom action string, so it opens whichever activity declares that
                // action.
                activity.startActivityWithAnimation(new Intent("android.intent.action.FN_LICENSES"));
                return true;
            }
        });
        deleteAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SupportAlertDialog dialog = new SupportAlertDialog();
                dialog.setContext(getActivity())
                        .setCancelableState(true)
                        .setTitle(R.string.delete_all_warning)
                        .setMessage(R.string.delete_all_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes all notifications only after the user confirms; cancel
                                // and dismiss do nothing.
                                app.deleteAllNotifs();
                                activity.showSnackbar(getString(R.string.notifications_deleted), SettingsActivity.SNACKBAR_LENGTH_SHORT);
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                dialog.show(activity.getSupportFragmentManager());
                return true;
            }
        });
        notifDelay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A ListPreference delivers its value as a String; it is parsed to milliseconds
                // and the summary is updated at once.
                updateNotifDelay(Integer.parseInt((String) newValue));

                // The Handler posts to this thread's looper, so onSettingsSaved runs about 10 ms
                // after this listener returns true and the preference has stored the new value.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        app.onSettingsSaved();
                    }
                }, 10);

                return true;
            }
        });
    }

    /**
     * Maps a delay in milliseconds to whole minutes for the summary. Example: 120000 gives "2", so
     * the summary reads the start text, then " 2 min.", then the description. A value other than
     * the six listed leaves the minute figure blank.
     */
    private void updateNotifDelay(int delay) {

        String summaryStart = getResources().getString(R.string.notif_delay_current_value);
        String summaryValue = "";
        String summaryEnd = getResources().getString(R.string.notif_delay_description);

        switch (delay) {
            case 0:
                summaryValue = "0";
                break;
            case 60000:
                summaryValue = "1";
                break;
            case 120000:
                summaryValue = "2";
                break;
            case 180000:
                summaryValue = "3";
                break;
            case 240000:
                summaryValue = "4";
                break;
            case 300000:
                summaryValue = "5";
                break;
        }

        notifDelay.setSummary(summaryStart + " " + summaryValue + " min." + summaryEnd);
    }

    /**
     * Saves settings on every click that reaches the preference tree and reports the click as
     * handled.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        app.onSettingsSaved();
        return true;
    }
}
