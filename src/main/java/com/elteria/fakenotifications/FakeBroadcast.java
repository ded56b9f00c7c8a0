/*
 * Receives broadcasts but does nothing with them, because its onReceive is empty.
 */
package com.elteria.fakenotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FakeBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
