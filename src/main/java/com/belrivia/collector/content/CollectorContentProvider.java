/*
 * Routes content-provider calls to one of three database handlers, all built in onCreate over the
 * same CollectorDbHelper. Each call wraps the URI in a ProviderQuery, resolveHandler picks a
 * handler from the path-segment count, and the call is forwarded to that handler. applyBatch and
 * bulkInsert open a transaction on the shared writable database, so their writes commit or roll
 * back together. bulkInsert clears the query's notify flag and sends one change notification
 * itself, and file access is refused for every URI.
 */
package com.belrivia.collector.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.immutable.ImmutableList;
import app.sync.AppContentProvider;
import app.sync.CollectorDbHelper;
import app.sync.StateNotifyingProvider;
import app.sync.TagContentProvider;

import com.belrivia.util.providers.DatabaseProvider;
import com.belrivia.util.providers.ProviderQuery;
import com.belrivia.util.providers.TableRegistry;

import provider.contracts.EquipmentProvider;
import provider.contracts.EventProvider;
import provider.contracts.IncidentProvider;
import provider.contracts.IncidentResourceMapProvider;
import provider.contracts.JoinHistoryProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.OrphanedEquipmentProvider;
import provider.contracts.OrphanedOrganizationProvider;
import provider.contracts.OrphanedPeopleProvider;
import provider.contracts.OrphanedTeamsProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.QualificationMetricProvider;
import provider.contracts.QualificationProvider;
import provider.contracts.RecentDownloadProvider;
import provider.contracts.ResourceLinkTable;
import provider.contracts.ResourceSearches;
import provider.contracts.TeamEquipmentView;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamResponderView;
import provider.contracts.TeamTable;
import provider.contracts.FeatureTable;
import provider.contracts.AccountContract;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class CollectorContentProvider extends ContentProvider {
	public static final int DEFAULT_VALUE = 0;

	/**
	 * All set in onCreate, which shares one helper across the three handlers, and null until
	 * onCreate has run.
	 */
	public CollectorDbHelper databaseHelper;
	public TagContentProvider itemHandler;
	public StateNotifyingProvider rootHandler;
	public AppContentProvider childHandler;

	// Chooses the handler by the number of path segments in the URI.
	public final DatabaseProvider resolveHandler(ProviderQuery query) {
		// One segment always goes to rootHandler. Two or three segments also need a query id other
		// than -1 and pick childHandler or itemHandler; any other shape throws
		// UnsupportedOperationException. For example, a two-segment URI whose parsed id is -1 is
		// rejected.
		switch (query.pathSegments.size()) {
			case 1:
				return rootHandler;
			case 2:
				if (query.id != -1) return childHandler;
				throw new UnsupportedOperationException(String.format("Unsupported URI: %s.", query.uri));
			case 3:
				if (query.id != -1) return itemHandler;
				throw new UnsupportedOperationException(String.format("Invalid ID: %s.", query.uri));
			default:
				throw new UnsupportedOperationException(String.format("Unsupported URI: %s.", query.uri));
		}
	}

	/**
	 * The superclass dispatches each operation to insert, update or delete here, all inside one
	 * transaction. If any operation throws, setTransactionSuccessful is skipped and endTransaction
	 * rolls the transaction back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// An empty array returns 0 before any handler lookup, transaction or notification.
		if (values.length == 0) return 0;
		int count = 0;
		ProviderQuery query = new ProviderQuery(uri);
		// The per-row handler inserts receive a query marked not to notify; one notification
		// follows the transaction instead.
		query.notify = false;

		// This is resolved before the transaction begins, so an unsupported URI throws without
		// opening one.
		DatabaseProvider handler = resolveHandler(query);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			for (ContentValues value : values) {
				// Null elements are skipped and not counted, so three values with one null insert
				// two rows and return 2.
				if (value == null) {
					Log.w("TagContentProvider", "Bulk insert array contained a null element.");
					continue;
				}

				handler.insert(query, value);
				++count;
			}

			// This is reached only if every non-null row inserted without throwing. Otherwise
			// endTransaction discards the whole call's rows and the exception propagates before
			// any notification.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Observers of the request URI are notified once, with syncToNetwork false, and only if a
		// row went in, so an all-null array notifies nothing and returns 0.
		if (count > 0) getContext().getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		ProviderQuery query = new ProviderQuery(uri);
		DatabaseProvider handler = resolveHandler(query);
		return handler.delete2(query, where, args);
	}

	@Override
	public String getType(Uri uri) {
		ProviderQuery query = new ProviderQuery(uri);
		DatabaseProvider handler = resolveHandler(query);
		return handler.getType(query);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ProviderQuery query = new ProviderQuery(uri);
		DatabaseProvider handler = resolveHandler(query);
		return handler.insert(query, values);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		TableRegistry registry = TableRegistry.INSTANCE;
		// The helper is built first because every handler constructor takes it; rootHandler is
		// also given the list of contract classes.
		databaseHelper = CollectorDbHelper.getInstance(context);
		itemHandler = new TagContentProvider(context, databaseHelper);
		rootHandler = new StateNotifyingProvider(context, databaseHelper, ImmutableList.ofMany(
				EquipmentProvider.class,
				EventProvider.class,
				IncidentProvider.class,
				IncidentResourceMapProvider.class,
				JoinHistoryProvider.class,
				OrganizationProvider.class,
				OrphanedEquipmentProvider.class,
				OrphanedOrganizationProvider.class,
				OrphanedPeopleProvider.class,
				OrphanedTeamsProvider.class,
				PersonProvider.class,
				PhoneNumberProvider.class,
				new Class[]{
						QualificationMetricProvider.class,
						QualificationProvider.class,
						RecentDownloadProvider.class,
						TeamEquipmentView.class,
						TeamResponderView.class,
						TeamMemberTable.class,
						ResourceSearches.class,
						ResourceLinkTable.class,
						TeamTable.class,
						FeatureTable.class,
						AccountContract.class
				}
		));
		childHandler = new AppContentProvider(context, databaseHelper);

		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ProviderQuery query = new ProviderQuery(uri);
		// The lookup result is ignored, but the lookup still runs. A malformed URI throws
		// UnsupportedOperationException, and any URI that resolves ends in FileNotFoundException.
		resolveHandler(query);
		throw new FileNotFoundException("No files supported by provider at " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String sort) {
		ProviderQuery query = new ProviderQuery(uri);
		DatabaseProvider handler = resolveHandler(query);
		return handler.query2(query, columns, where, args, sort);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		ProviderQuery query = new ProviderQuery(uri);
		DatabaseProvider handler = resolveHandler(query);
		return handler.update(query, values, where, args);
	}
}
