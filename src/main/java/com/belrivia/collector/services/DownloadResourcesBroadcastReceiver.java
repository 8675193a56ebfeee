/*
 * Forwards the CLEANUP broadcast to DownloadResourcesService, starting it with the same action.
 * Any other action, or none, is ignored, since equals is called on the literal.
 */
package com.belrivia.collector.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadResourcesBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.belrivia.collector.CLEANUP".equals(action)) return;
		Intent startIntent = new Intent(context, DownloadResourcesService.class);
		startIntent.setAction("com.belrivia.collector.CLEANUP");
		context.startService(startIntent);
	}
}
