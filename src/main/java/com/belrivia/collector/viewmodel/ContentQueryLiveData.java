package com.belrivia.collector.viewmodel;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.concurrent.FutureTask;

/**
 * Live data that loads its value on a background thread and reloads while active whenever content
 * under uri changes.
 */
public abstract class ContentQueryLiveData<T> extends LiveData<T> {
	
	/** Reloads the data whenever the observed content changes. */
	@NonNull
	public final ContentObserver observer;
	public final Handler handler;
	@NonNull
	public final Uri uri;
	@NonNull
	public final ContentResolver resolver;
	public final SQLiteDatabase database;
	public Long recordId;
	
	// Set to true if the content provider is being observed.
	public boolean observing;
	
	public FutureTask<T> loadTask;
	
	// Description of the current version of this live data.
	public int generation;
	
	// Description of the latest version of the data being loaded or loaded.
	public int latestGeneration;
	
	public static final int INITIAL_VERSION = 0;
	
	public ContentQueryLiveData(Uri uri, SQLiteDatabase database, ContentResolver resolver,
		@NonNull Handler handler) {
		this.uri = uri;
		this.database = database;
		this.resolver = resolver;
		this.handler = handler;
		
		observer = new ContentObserver(handler) {
			@Override
			public final void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}
			
			@Override
			public final void onChange(boolean selfChange, Uri uri) {
				reload();
			}
		};
	}

	@Override
	public final void onActive() {
		// Nothing is observed or loaded until recordId is set.
		if (recordId != null) {
			// The observing flag stops the same observer from being registered twice across
			// repeated activations.
			if (!observing) {
				// Passing true also delivers changes to descendant URIs of uri.
				resolver.registerContentObserver(uri, true, observer);
				observing = true;
			}
			reload();
		}
	}

	@Override
	public final void onInactive() {
		if (observing) {
			resolver.unregisterContentObserver(observer);
			observing = false;
		}
	}
	
	/** Sets a loaded value, or null when there is nothing to load. */
	public final void deliver(T value) {
		setValue(value);
	}

	public final void reload() {
		FutureTask<T> currentTask = loadTask;
		
		// Cancel any in-progress tasks since they are now out of date.
		if (currentTask != null) {
			// Passing true interrupts a query that is already running.
			currentTask.cancel(true);
		}
		
		// Load the data if possible.
		if (recordId != null) {
			// The id is copied so the task keeps this value even if recordId changes afterwards.
			final long recordIdValue= recordId;
			
			// Increment the generation number.
			generation += 1;
			// The task is given this generation number, so its result can be matched against
			// latestGeneration.
			@SuppressWarnings("unchecked")
			FutureTask<T> task = new FutureTask<T>((java.util.concurrent.Callable<T>) (java.util.concurrent.Callable<?>) new ActiveJoinQuery((ContentQueryLiveData<Long>) this, recordIdValue, generation));
			latestGeneration = generation;
			loadTask = task;
			
			// This is a shared pool, so overlapping tasks may run in parallel.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		}
	}
}
