/*
 * Serves insert, update, delete and query requests for a fixed set of ContentTable classes, keyed
 * by the table name in the URI's first path segment. Each write first resolves the table with
 * findTable, which rejects unknown names, and then runs against the writable database. When rows
 * changed and the query allows it, the write notifies the request URI plus any URIs the table
 * adds. Queries set the request URI as the cursor's notification URI, so cursors watching it hear
 * about those writes.
 */
package com.belrivia.util.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.immutable.ImmutableList;
import app.immutable.ImmutableMap;
import app.sync.CollectorDbHelper;

import operations.UpdateOperation;

import java.util.HashMap;
import java.util.Map;

/** A {@link DatabaseProvider} for {@link ContentTable} instances. */
public class TableProvider extends DatabaseProvider {

    public final ImmutableMap<String, ContentTable> tables;

    //--------------------------------------------------------------------------

    public TableProvider(
        Context context,
        CollectorDbHelper openHelper,
        ImmutableList<Class<? extends ContentTable>> tables
    ) {
        super(context, openHelper);
        this.tables = buildTableMap(tables);
    }

    //--------------------------------------------------------------------------

    public static ImmutableMap<String, ContentTable> buildTableMap(
        ImmutableList<Class<? extends ContentTable>> tables)
    {
        // A null or empty list gives the shared empty map; if two classes share a table name, the
        // later one replaces the earlier.
        if(tables == null || tables.isEmpty()) {
            return ImmutableMap.EMPTY;
        }

        Map<String, ContentTable> map = new HashMap<>(tables.size());

        for(Class<? extends ContentTable> t : tables) {
            ContentTable table = TableRegistry.getTable(t);

            if(table.tableName == null) {
                throw new NullPointerException("k is null.");
            }

            map.put(table.tableName, table);
        }

        if(map.isEmpty()) {
            return ImmutableMap.EMPTY;
        } else {
            return new ImmutableMap<>(map);
        }
    }

    public void notifyChanged(UpdateOperation operation, ContentTable table, SQLiteDatabase db) {
        // The operation must carry the ProviderQuery it was built with, as every write method here
        // does.
        ProviderQuery query = (ProviderQuery) operation.query;
        Uri uri = query.uri;
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, null, false);
        // The request URI is notified on every call; the table can add more URIs depending on the
        // operation code.
        Uri[] uris = table.getNotifyUris(operation.type);

        int size = uris.length;

        if(size > 0) {
            resolver = context.getContentResolver();

            for(Uri u : uris) {
                resolver.notifyChange(u, null, false);
            }
        }
    }

    public final ContentTable findTable(ProviderQuery query) {
        ContentTable table = tables.map.get(query.table);

        if(table == null) {
            throw new UnsupportedOperationException("Unknown URI: " + query.uri + ".");
        }

        return table;
    }

    //--------------------------------------------------------------------------

    @Override public final String getType(ProviderQuery query) {
        // Unlike findTable, this returns null for an unknown table, and a known table gives its
        // directory MIME type whatever the URI's row ID.
        ContentTable table = tables.map.get(query.table);

        if(table != null) {
            return table.getDirType();
        } else {
            return null;
        }
    }

    @Override public final int update(
        ProviderQuery query,
        ContentValues values,
        String where,
        String[] whereArgs)
    {
        ContentTable table = findTable(query);
        String idColumn = table.getIdColumn();

        // Writing the ID column is refused; for a table using the default column, any values
        // containing _id are rejected.
        if(values.containsKey(idColumn)) {
            throw new UnsupportedOperationException(
                "Cannot update column " + idColumn + " for table " + table.tableName + ".");
        }

        SQLiteDatabase database = openHelper.getWritableDatabase();
        // Operation code 4: update.
        UpdateOperation syncData = new UpdateOperation(
            4, query, where, whereArgs, values);

        // Only the given where clause selects rows, so a null where clause updates every row in
        // the table.
        int count = database.update(query.table, values, where, whereArgs);

        if(count > 0 && query.notify) {
            notifyChanged(syncData, table, database);
        }

        return count;
    }

    @Override public final Uri insert(
        ProviderQuery query,
        ContentValues values)
    {
        ContentTable table = findTable(query);
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // Operation code 2: insert.
        UpdateOperation syncData = new UpdateOperation(
            2, query, null, null, values);

        // insertOrThrow raises on a constraint failure instead of returning -1, so notification
        // and the returned URI only follow a real row. The URI is the request URI with the new ID
        // appended.
        long id = database.insertOrThrow(query.table, null, values);

        if(query.notify) {
            notifyChanged(syncData, table, database);
        }

        return ContentUris.withAppendedId(query.uri, id);
    }

    @Override public final int delete2(
        ProviderQuery query,
        String where,
        String[] whereArgs)
    {
        ContentTable table = findTable(query);
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // Operation code 1: delete.
        UpdateOperation syncData = new UpdateOperation(
            1, query, where, whereArgs, null);

        // A null where clause deletes every row, and only a nonzero count triggers notification.
        int count = database.delete(query.table, where, whereArgs);

        if(count > 0 && query.notify) {
            notifyChanged(syncData, table, database);
        }

        return count;
    }

    @Override public final Cursor query2(
        ProviderQuery query,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder)
    {
        // Called only for its check, so an unknown table fails before any SQL is built.
        findTable(query);

        String sql = SQLiteQueryBuilder.buildQueryString(
            false,
            query.table,
            projection,
            selection,
            null,
            null,
            sortOrder,
            null);

        // The LIMIT clause is appended after ORDER BY, which is why null was passed as the
        // builder's own limit.
        String limit = query.getLimitClause();

        if(limit != null) {
            sql += limit;
        }

        SQLiteDatabase database = openHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // Ties the cursor to the request URI, which notifyChanged notifies after writes made
        // through it.
        cursor.setNotificationUri(context.getContentResolver(), query.uri);
        return cursor;
    }
}
