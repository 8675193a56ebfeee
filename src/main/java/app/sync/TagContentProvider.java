/*
 * Content provider for child rows that belong to one parent row, addressed by parent table, child
 * table and parent ID in each URI. Every operation resolves the child table through resolveTable.
 * Delete, query and update then limit the selection to rows whose resource_searches_id equals the
 * URI's ID, using buildSelection. Insert forces that column to the URI's ID, and update refuses to
 * change it or the primary key. Change notifications go to the query URI when query.notify is set.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.DatabaseProvider;
import com.belrivia.util.providers.ProviderQuery;
import com.belrivia.util.providers.TableRegistry;

import java.util.HashMap;
import java.util.Map;

import app.immutable.ImmutableMap;
import app.values.StringUtils;
import provider.contracts.ResourceSearches;
import provider.contracts.ResourceLinkTable;

/**
 * Provides access to child tables whose rows are linked to a parent row by ID.
 */
public final class TagContentProvider extends DatabaseProvider {

    /**
     * Pairs a child ContentTable with the column that links its rows to the parent. That column is
     * always resource_searches_id.
     */
    public static final class Table<T extends ContentTable> {
        public final String idColumn;
        public final T      table;

        public Table(final ContentTable table) {
            if (StringUtils.isBlank("resource_searches_id")) throw new IllegalArgumentException("Invalid column name.");
            this.idColumn = "resource_searches_id";
            this.table = (T) table;
        }
    }

    /**
     * Holds, for one parent table, its child tables keyed by child table name. Only the map is
     * stored.
     */
    public static final class TableNode<T extends ContentTable> {
        public final ImmutableMap<String, Table<?>> childTables;

        public TableNode(final T table, final ImmutableMap<String, Table<?>> childTables) {
            if (childTables == null) throw new NullPointerException("childTables is null.");
            this.childTables = childTables;
        }
    }

    /**
     * Parent tables keyed by table name; getType and resolveTable look query.table up here.
     */
    public final ImmutableMap<String, TableNode<?>> tables;

    /**
     * Initializes a provider.
     * @param context A {@link android.content.Context}.
     * @param databaseProvider The database provider.
     */
    public TagContentProvider(final Context context, final CollectorDbHelper databaseProvider) {
        super(context, databaseProvider);

        // The only parent is the ResourceSearches table, and its only child is the ResourceLinkTable
        // table. Both maps are keyed by tableName, and resolveTable matches query.table and
        // query.extra against those keys.
        final Map<String, TableNode<?>> tableMap = new HashMap<>();
        final Map<String, Table<?>> childMap = new HashMap<>();

        final TableRegistry r = TableRegistry.INSTANCE;
        {
            final ContentTable table = r.getTable(ResourceLinkTable.class);
            final Table<?> t = new Table<>(table);
            final String name = table.tableName;
            if (name == null) throw new NullPointerException("k is null.");
            childMap.put(name, t);
        }
        // Empty maps become ImmutableMap.EMPTY. In this constructor each map holds exactly one
        // entry.
        final ImmutableMap<String, Table<?>> children = childMap.isEmpty() ? ImmutableMap.EMPTY : new ImmutableMap<>(childMap);
        {
            final ContentTable table = r.getTable(ResourceSearches.class);
            final TableNode<?> t = new TableNode<>(table, children);
            final String name = table.tableName;
            if (name == null) throw new NullPointerException("k is null.");
            tableMap.put(name, t);
        }

        tables = tableMap.isEmpty() ? ImmutableMap.EMPTY : new ImmutableMap<>(tableMap);
    }

    @Override
    public final int delete2(final ProviderQuery query, final String selection, final String[] selectionArgs) {
        final Table<?> table = resolveTable(query);
        final android.util.Pair<String, String[]> ss = buildSelection(table, query.id, selection, selectionArgs);
        // The delete is restricted to the URI's parent row, so only that parent's children can be
        // removed.
        final int deleted = openHelper.getWritableDatabase().delete(table.table.tableName, ss.first, ss.second);
        // A notification is sent only when at least one row was deleted and the query asks for it.
        if (deleted > 0 && query.notify) context.getContentResolver().notifyChange(query.uri, null, false);
        return deleted;
    }

    @Override
    public final String getType(final ProviderQuery query) {
        // Unknown parent or child names give null here, whereas resolveTable throws for them.
        final TableNode<?> table = tables.map.get(query.table);
        if (table == null) return null;
        final Table<?> child = table.childTables.map.get(query.extra);
        if (child == null) return null;
        return child.table.getDirType();
    }

    @Override
    public final Uri insert(final ProviderQuery query, final ContentValues values) {
        final Table<?> table = resolveTable(query);

        final String idColumn = table.idColumn;
        // The URI's ID always wins. A missing value is filled in; a non-Long value (an Integer,
        // for example) or a differing Long is logged and replaced. For example, URI ID 7 with a
        // value of 5L logs a warning and stores 7.
        final Object oldId = values.get(idColumn);
        final long newId = query.id;
        if (oldId == null) {
            values.put(idColumn, newId);
        } else if (!(oldId instanceof Long)) {
            Log.w("TagContentProvider", "Parent ID for insert op is of an incorrect type.");
            values.put(idColumn, newId);
        } else if (newId != (Long)oldId) {
            Log.w("TagContentProvider", String.format("Parent ID %d for insert op does not match the URI (%d).", oldId, newId));
            values.put(idColumn, newId);
        }

        final ContentTable t = table.table;
        final String primaryKey = t.getIdColumn();
        // The primary key is assigned by the database on insert, so a caller-supplied one is
        // rejected.
        if (values.containsKey(primaryKey)) throw new UnsupportedOperationException(String.format("The %s column may not be explicitly set.", primaryKey));

        final SQLiteDatabase database = openHelper.getWritableDatabase();
        // insertOrThrow throws on failure instead of returning -1, so insertedId is always a real
        // row ID here.
        final long insertedId = database.insertOrThrow(t.tableName, null, values);
        final Uri newUri = ContentUris.withAppendedId(t.contentUri, insertedId);
        // Both the collection URI and the new row's URI are notified, so observers of either
        // refresh.
        if (query.notify) {
            final ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(query.uri, null, false);
            resolver.notifyChange(newUri, null, false);
        }
        return newUri;
    }

    @Override
    public final Cursor query2(final ProviderQuery query, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final Table<?> table = resolveTable(query);
        final android.util.Pair<String, String[]> ss = buildSelection(table, query.id, selection, selectionArgs);
        final SQLiteDatabase database = openHelper.getReadableDatabase();
        final Cursor c = database.query(table.table.tableName, projection, ss.first, ss.second, null, null, sortOrder, query.getLimitClause());
        // Cursor observers are tied to the query URI, so the notifyChange calls in delete, insert
        // and update refresh them.
        c.setNotificationUri(context.getContentResolver(), query.uri);
        return c;
    }

    @Override
    public final int update(final ProviderQuery query, final ContentValues values, final String selection, final String[] selectionArgs) {
        final Table<?> table = resolveTable(query);

        final android.util.Pair<String, String[]> ss = buildSelection(table, query.id, selection, selectionArgs);

        final String k1 = table.idColumn;
        // Neither the parent link column nor the primary key may change, so rows cannot be moved
        // to another parent.
        if (values.containsKey(k1)) throw new UnsupportedOperationException(String.format("Updating %s is not supported.", k1));

        final ContentTable t = table.table;
        final String k2 = t.getIdColumn();
        if (values.containsKey(k2)) throw new UnsupportedOperationException(String.format("Updating %s is not supported.", k2));

        final SQLiteDatabase database = openHelper.getWritableDatabase();
        final int updated = database.update(t.tableName, values, ss.first, ss.second);
        if (updated > 0 && query.notify) context.getContentResolver().notifyChange(query.uri, null, false);
        return updated;
    }

    public final Table<?> resolveTable(final ProviderQuery query) {
        final TableNode<?> table = tables.map.get(query.table);
        final Uri uri = query.uri;
        // Both the parent and the child name must be registered; otherwise
        // UnsupportedOperationException reports the URI.
        if (table == null) throw new UnsupportedOperationException(String.format("Unknown URI %s.", uri));

        final Table<?> child = table.childTables.map.get(query.extra);
        if (child == null) throw new UnsupportedOperationException(String.format("Unknown URI %s.", uri));

        return child;
    }

    public static android.util.Pair<String, String[]> buildSelection(final Table<?> table, final long parentId, final String selection, final String[] selectionArgs) {
        final boolean sb = StringUtils.isBlank(selection);
        final String idColumn = table.idColumn;
        // The caller's selection is wrapped in parentheses so an "or" inside it cannot escape the
        // parent filter. For example, "a = ? or b = ?" becomes "resource_searches_id = ? and (a =
        // ? or b = ?)".
        final String sel = sb ? idColumn + " = ?" : idColumn + " = ? and (" + selection + ")";

        final int numArgs = selectionArgs == null ? 0 : selectionArgs.length;
        final String[] args;
        // The parent ID comes first because its placeholder comes first. For example, parentId 7
        // with args {"x", "y"} gives {"7", "x", "y"}, and a null or empty array gives {"7"}.
        if (numArgs == 0) {
            args = new String[]{Long.toString(parentId)};
        } else {
            args = new String[numArgs + 1];
            args[0] = Long.toString(parentId);
            System.arraycopy(selectionArgs, 0, args, 1, numArgs);
        }

        return android.util.Pair.create(sel, args);
    }
}
