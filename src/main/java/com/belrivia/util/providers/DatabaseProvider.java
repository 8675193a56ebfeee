/*
 * Base for content-provider operations that run against a SQLite database. It holds the context
 * and open helper, and subclasses implement type lookup, insert, delete, update and query over a
 * parsed ProviderQuery.
 */
package com.belrivia.util.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.sync.CollectorDbHelper;

/** Database-backed content provider operations. */
public abstract class DatabaseProvider {

    public final Context context;
    /**
     * Kept as a plain SQLiteOpenHelper; subclasses get a readable or writable database from it on
     * each call.
     */
    public final SQLiteOpenHelper openHelper;

    //--------------------------------------------------------------------------

    public DatabaseProvider(Context context, CollectorDbHelper openHelper) {
        // Both arguments are checked up front, so a missing one fails at construction with a named
        // message rather than at the first database call.
        if(context == null) {
            throw new NullPointerException("context is null.");
        }

        if(openHelper == null) {
            throw new NullPointerException("openHelper is null.");
        }

        this.context = context;
        this.openHelper = openHelper;
    }

    //--------------------------------------------------------------------------

    /** Returns the MIME type of the specified URI. */
    public abstract String getType(ProviderQuery query);

    /** Inserts the specified row into the table. */
    public abstract Uri insert(ProviderQuery query, ContentValues values);

    /** Delete multiple rows. */
    public abstract int delete2(
        ProviderQuery query,
        String selection,
        String[] selectionArgs
    );


    /** Update multiple rows. */
    public abstract int update(
        ProviderQuery query,
        ContentValues values,
        String selection,
        String[] selectionArgs
    );

    /** Query multiple rows. */
    public abstract Cursor query2(
        ProviderQuery query,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder
    );
}
