package com.belrivia.util.providers;

import android.net.Uri;

import app.immutable.ImmutableList;

/** A table of possible qualifications. */
public abstract class QualificationTable extends ContentTable {

    /**
     * Subclasses still supply createTable. The MIME types are fixed here and cannot be overridden.
     */
    public QualificationTable(
        Uri contentUri,
        ImmutableList<String> columns
    ) {
        super(contentUri, columns);
    }

    //--------------------------------------------------------------------------

    /** The qualification item type for providers. */
    @Override public final String getItemType() {
        return "vnd.android.cursor.item/qualification";
    }

    /** The qualifications directory type for providers. */
    @Override public final String getDirType() {
        return "vnd.android.cursor.dir/qualifications";
    }
}
