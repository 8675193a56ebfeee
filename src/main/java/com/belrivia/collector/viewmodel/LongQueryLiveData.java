/*
 * Binds ContentQueryLiveData to Long values and adds no behaviour of its own, so observing,
 * reloading and delivery all come from the parent class.
 */
package com.belrivia.collector.viewmodel;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

public final class LongQueryLiveData extends ContentQueryLiveData<Long> {

	public LongQueryLiveData(@NonNull Uri uri, SQLiteDatabase database,
		@NonNull ContentResolver resolver, @NonNull Handler handler) {
		super(uri, database, resolver, handler);
	}
}
