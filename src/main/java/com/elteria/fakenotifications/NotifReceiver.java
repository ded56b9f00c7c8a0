/*
 * Forwards each broadcast to NotifService as a service start, copying its long `taskId` extra,
 * which defaults to 0 when absent.
 */
package com.elteria.fakenotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		Intent intent = new Intent(context, NotifService.class);
		long taskId = receivedIntent.getLongExtra("taskId", 0);
		intent.putExtra("taskId", taskId);
		context.startService(intent);
	}

}
