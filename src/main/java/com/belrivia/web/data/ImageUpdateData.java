/*
 * Holds an optional row-version timestamp. getRowVersion returns a clone, so callers cannot alter
 * the stored Date, and it returns null when the field is unset. getRowVersionAsMillis throws
 * IllegalStateException when unset, so check hasRowVersion first.
 */
package com.belrivia.web.data;

import androidx.annotation.Nullable;

import java.util.Date;

public final class ImageUpdateData {
    @Nullable
    public Date getRowVersion() {
        final Date date = this.rowVersion;
        return ( null != date ) ? (Date)date.clone() : null;
    }
    public long getRowVersionAsMillis() {
        final Date date = this.rowVersion;
        if( null != date ) {
            return date.getTime();
        }
        throw new IllegalStateException( "The row version field is not set." );
    }
    public boolean hasRowVersion() {
        return null != this.rowVersion;
    }
    private Date rowVersion;
}
