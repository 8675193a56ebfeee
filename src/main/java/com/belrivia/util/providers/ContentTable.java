/*
 * Describes one SQL table exposed through a content URI: the table name is the URI's first path
 * segment, and equality, hashing and the string form all come from that URI. Subclasses supply the
 * schema through createTable and the MIME types. getNotifyUris and getDependentUris default to
 * empty arrays. withLimitOffset builds query URIs whose limit and offset parameters ProviderQuery
 * later parses.
 */
package com.belrivia.util.providers;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;

/** A table that can be accessed with a {@link ContentProvider}. */
public abstract class ContentTable {

    public final Uri contentUri;
    public final ImmutableList<String> columns;
    public final String tableName;

    //--------------------------------------------------------------------------

    public ContentTable(Uri contentUri, ImmutableList<String> columns) {
        contentUri.getAuthority();

        this.columns = columns;
        // The first path segment becomes the table name, so a URI with no path segments fails here
        // with an index error.
        tableName = contentUri.getPathSegments().get(0);
        this.contentUri = contentUri;
    }

    //--------------------------------------------------------------------------

    /** Returns the row ID column name. Defaults to `_id`. */
    public String getIdColumn() {
        return "_id";
    }

    //--------------------------------------------------------------------------

    /** Returns `uri` with LIMIT and/or OFFSET attached. */
    public static Uri withLimitOffset(Uri uri, int limit, int offset) {
        // A negative limit and an offset of zero or less add nothing. For example, limit 20 with
        // offset 0 appends only limit=20, while limit -1 with offset 40 appends only offset=40.
        if(limit < 0 && offset < 1) {
            return uri;
        } else {
            Uri.Builder builder = uri.buildUpon();

            if(limit >= 0) {
                builder.appendQueryParameter("limit", Integer.toString(limit));
            }

            if(offset > 0) {
                builder.appendQueryParameter("offset", Integer.toString(offset));
            }

            return builder.build();
        }
    }

    //--------------------------------------------------------------------------

    public Uri[] getNotifyUris(int op) {
        // Defaults to no extra URIs; TableProvider.notifyChanged notifies each URI returned here
        // after a change, in addition to the request URI.
        return new Uri[0];
    }

    public Uri[] getDependentUris(int op) {
        return new Uri[0];
    }

    public abstract void createTable(SQLiteDatabase db);

    /** Returns the MIME type of a single row. */
    public abstract String getItemType();

    /** Returns the MIME type of the whole table. */
    public abstract String getDirType();

    //--------------------------------------------------------------------------

    @Override public final boolean equals(Object o) {
        // Two tables are equal exactly when their content URIs are equal, matching hashCode;
        // columns and subclass are ignored.
        if(this == o) {
            return true;
        } else {
            if(o instanceof ContentTable) {
                ContentTable table = (ContentTable) o;

                if(contentUri.equals(table.contentUri)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override public final int hashCode() {
        return contentUri.hashCode();
    }

    /** Returns the table's content URI. */
    @Override public final String toString() {
        return contentUri.toString();
    }
}
