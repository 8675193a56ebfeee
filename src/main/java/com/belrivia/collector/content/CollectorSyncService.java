/*
 * Android sync service. onCreate builds the CollectorSyncAdapter and onBind returns that adapter's
 * binder, relying on onCreate running before any bind.
 */
package com.belrivia.collector.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.CollectorSyncAdapter;

public final class CollectorSyncService extends Service {
	public CollectorSyncAdapter syncAdapter;

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		syncAdapter = new CollectorSyncAdapter(this);
	}
}
