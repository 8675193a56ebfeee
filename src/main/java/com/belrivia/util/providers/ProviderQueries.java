/*
 * Static helpers for content-provider clients. One is a query wrapper that turns a null cursor
 * into an exception naming the URI; the other turns blank strings into null.
 */
package com.belrivia.util.providers;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import app.values.StringUtils;

public final class ProviderQueries {

    /** Calls {@link ContentProviderClient#query}, but throws if the result is null. */
    public static Cursor queryNonNull(
        ContentProviderClient client,
        Uri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder
    ) throws RemoteException {
        Cursor c = client.query(uri, projection, selection, selectionArgs, sortOrder);

        // Callers can use the result without a null check, and the failure reports which URI gave
        // no cursor.
        if(c == null) {
            throw new NullPointerException(
                "The content provider returned a null cursor for " + uri + "."
            );
        }

        return c;
    }

    //--------------------------------------------------------------------------

    /** Returns null if `string` is blank, else `string` itself. */
    public static String nullIfBlank(String string) {
        return StringUtils.isBlank(string) ? null : string;
    }
}
