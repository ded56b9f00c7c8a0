/*
 * Shows the open-source licenses layout under a toolbar titled with the licenses string.
 */
package com.elteria.fakenotifications;

import android.os.Bundle;

public class LicensesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.licenses_layout);
        initToolbar(getString(R.string.open_source_licenses));
    }
}
