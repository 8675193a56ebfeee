/*
 * Rebuilds an existing table in place so it matches its ContentTable's current schema while
 * keeping data in the columns both share. migrate creates the table outright when it is absent.
 * Otherwise it renames the old table to a backup, lets the table create its new form, copies each
 * backup row's shared columns across, calls onCopyRow so a subclass can adjust the row, and drops
 * the backup. commonColumns decides which columns carry over.
 */
package com.belrivia.util.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.immutable.ImmutableMap;
import app.immutable.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A utility class to migrate {@link ContentTable} instances. */
public class TableMigrator<T extends ContentTable> {

    /**
     * Looked up once from TableRegistry by class; every migration step uses its name, column list
     * and createTable.
     */
    public final T table;

    //--------------------------------------------------------------------------

    /** Constructs a new instance. */
    public TableMigrator(Class<T> tableClass) {
        //noinspection unchecked
        table = (T) TableRegistry.INSTANCE.getTable(tableClass);
    }

    //--------------------------------------------------------------------------

    private boolean tableExists(SQLiteDatabase db) {
        // Counts sqlite_master entries with this name; a count above zero is taken as the table
        // existing.
        Cursor c = db.query(
            "sqlite_master",
            new String[] { "count(name)" },
            "name = ?",
            new String[] { table.tableName },
            null,
            null,
            null
        );

        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public final void migrate(SQLiteDatabase db) {
        if(!tableExists(db)) {
            table.createTable(db);
            return;
        }

        String tableName = table.tableName;
        String backupTableName = tableName + "_backup";
        // Foreign-key enforcement stays off for the whole rebuild and is turned back on only after
        // the backup is dropped.
        db.execSQL("pragma foreign_keys = off");
        // Indexes follow a renamed table and keep their names, so they are dropped first to let
        // createTable recreate indexes with the same names. Automatic indexes from constraints are
        // excluded because SQLite does not allow dropping them.
        Cursor c = db.query(
            "sqlite_master",
            new String[] { "name" },
            "type = 'index' and tbl_name = ? and name not like 'sqlite_autoindex_%'",
            new String[] { tableName },
            null,
            null,
            null);

        try {
            while(c.moveToNext()) {
                db.execSQL("drop index " + c.getString(0));
            }
        } finally {
            c.close();
        }

        db.execSQL("alter table " + tableName + " rename to " + backupTableName);
        table.createTable(db);
        // Column names come from the backup's actual schema, not from the table definition, so a
        // column only in the new definition is absent here.
        c = db.rawQuery("pragma table_info(" + backupTableName + ")", null);
        ImmutableSet<String> backupColumns;

        try {
            Set<String> columns = new HashSet<>();
            int columnIndex = c.getColumnIndex("name");

            while(c.moveToNext()) {
                String column = c.getString(columnIndex);

                if(column == null) {
                    throw new NullPointerException("element is null.");
                }

                columns.add(column);
            }

            backupColumns = new ImmutableSet<>(columns);
        } finally {
            c.close();
        }

        Set<String> columns = backupColumns.set;

        // The projection order comes from a HashSet and is arbitrary, which does not matter
        // because each value is matched by column name below.
        c = db.query(
            backupTableName,
            columns.toArray(new String[columns.size()]),
            null,
            null,
            null,
            null,
            null
        );

        try {
            ContentValues values = new ContentValues();
            ImmutableMap<String, String> commonColumns = commonColumns(backupColumns);
            int count = c.getColumnCount();

            while(c.moveToNext()) {
                values.clear();

                for(int i = 0; i < count; ++i) {
                    String column = c.getColumnName(i);
                    // Backup columns missing from the new definition map to null and are skipped.
                    // For example, a backup with a, b, c and a new table with a, c, d copies a and
                    // c and leaves d to its default.
                    column = commonColumns.map.get(column);

                    if(column != null) {
                        // Each value is copied with its stored SQLite type, so integers stay
                        // integers and blobs stay blobs in the new row.
                        switch(c.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            values.putNull(column);
                            break;

                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(column, c.getLong(i));
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(column, c.getDouble(i));
                            break;

                        case Cursor.FIELD_TYPE_STRING:
                            values.put(column, c.getString(i));
                            break;

                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(column, c.getBlob(i));
                            break;
                        }
                    }
                }

                // The hook runs after the shared columns are filled, so it can override or add
                // values; a constraint failure in insertOrThrow then aborts the copy.
                onCopyRow(c, values);
                db.insertOrThrow(tableName, null, values);
            }
        } finally {
            c.close();
        }

        db.execSQL("drop table " + backupTableName);
        db.execSQL("pragma foreign_keys = on");
    }

    public final ImmutableMap<String, String> commonColumns(ImmutableSet<String> backupColumns) {
        Set<String> columns = backupColumns.set;
        int size = columns.size();

        if(size > 0) {
            Map<String, String> map = new HashMap<>(size);

            // Keeps the new table's declared columns that also exist in the backup, mapping each
            // name to itself; an empty result becomes the shared empty map.
            for(String column : table.columns) {
                if(columns.contains(column)) {
                    if(column == null) {
                        throw new NullPointerException("k is null.");
                    }

                    map.put(column, column);
                }
            }

            if(!map.isEmpty()) {
                return new ImmutableMap<>(map);
            }
        }

        return ImmutableMap.EMPTY;
    }

    /**
     * Does nothing by default; subclasses may override it to change the values before each row is
     * inserted.
     */
    public void onCopyRow(Cursor from, ContentValues to) {}
}
