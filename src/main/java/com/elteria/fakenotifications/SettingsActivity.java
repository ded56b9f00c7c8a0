/*
 * Shows the settings screen: after the base activity setup, it inflates the settings layout,
 * titles the toolbar and places a SettingsFragment in the settings_content container.
 */
package com.elteria.fakenotifications;

import android.os.Bundle;

public class SettingsActivity extends BaseActivity {

    SettingsFragment settingsFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings));

        settingsFrag = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.settings_content, settingsFrag).commit();
    }
}
