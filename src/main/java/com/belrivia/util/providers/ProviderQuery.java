/*
 * Parses a content URI into a table name, an optional numeric row ID, an optional third segment,
 * and limit and offset query parameters. It then turns limit and offset into a SQL LIMIT clause
 * for TableProvider.query2. Bad values never throw: they are logged and fall back to defaults.
 */
package com.belrivia.util.providers;

import android.net.Uri;
import android.util.Log;

import java.util.List;

/** Information about an URI. */
public final class ProviderQuery {

    public final Uri uri;
    public final List<String> pathSegments;
    public final int limit;
    public final int offset;
    public final String table;
    public final long id;
    public final String extra;
    /**
     * The only mutable field; TableProvider skips change notifications when it is false.
     */
    public boolean notify = true;

    //--------------------------------------------------------------------------

    public ProviderQuery(Uri uri) {
        if(uri == null) {
            throw new NullPointerException("The Uri is null.");
        }

        this.uri = uri;
        pathSegments = uri.getPathSegments();

        int count = pathSegments.size();
        String table = "";
        // Defaults are row ID -1 and an empty table and extra. A second segment that is not a
        // number leaves the ID at -1, while a third segment is still read.
        long rowId = -1;
        String extra = "";

        if(count > 0) {
            table = pathSegments.get(0);

            if(count > 1) {
                try {
                    rowId = Long.parseLong(pathSegments.get(1));
                } catch(NumberFormatException e) {

                }

                if(count > 2) {
                    extra = pathSegments.get(2);
                }
            }
        }

        // The limit stays -1, meaning none, when the parameter is absent, empty or not an integer.
        // A negative number is logged but kept, and getLimitClause treats it like no limit.
        int limit = -1;
        String limitString = uri.getQueryParameter("limit");

        if(limitString != null && limitString.length() > 0) {
            try {
                limit = Integer.parseInt(limitString);

                if(limit < 0) {
                    Log.w(
                        "f",
                        String.format("Useless limit %d in %s.", limit, uri)
                    );
                }
            } catch(NumberFormatException e) {
                Log.w(
                    "f",
                    String.format("Invalid limit %s in %s.", limitString, uri)
                );
            }
        }

        int offset = 0;
        String offsetString = uri.getQueryParameter("offset");

        if(offsetString != null && offsetString.length() > 0) {
            try {
                offset = Integer.parseInt(offsetString);

                if(offset < 0) {
                    Log.w(
                        "f",
                        String.format("Useless offset %d in %s.", offset, uri)
                    );

                    // A negative offset is logged and reset to 0, so the offset is never below
                    // zero after construction.
                    offset = 0;
                }
            } catch(NumberFormatException e) {
                Log.w(
                    "f",
                    String.format("Invalid offset %s in %s.", offsetString, uri)
                );
            }
        }

        this.limit = limit;
        this.offset = offset;
        this.table = table;
        this.id = rowId;
        this.extra = extra;
    }

    //--------------------------------------------------------------------------

    /** Returns a LIMIT clause for a SQL query, if there is either a limit or an offset. */
    public String getLimitClause() {
        int offset = this.offset;
        int limit = this.limit;

        // SQLite treats a negative LIMIT as unbounded, so an offset alone still works. Limit -1
        // with offset 40 gives " LIMIT -1 OFFSET 40", and limit 20 with offset 0 gives " LIMIT
        // 20"; the leading space lets the clause be appended straight to a statement.
        if(limit < 0 && offset <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        if(offset > 0) {
            sb.append(" LIMIT ");
            sb.append(Integer.toString(limit));
            sb.append(" OFFSET ");
            sb.append(Integer.toString(offset));
        } else {
            sb.append(" LIMIT ");
            sb.append(Integer.toString(limit));
        }

        return sb.toString();
    }
}
