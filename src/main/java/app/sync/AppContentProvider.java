/*
 * Serves single-row delete, query and update requests for a fixed set of table handlers, and
 * rejects every insert. Each of these operations looks up the handler by the query's table name,
 * requires a row ID, and matches that row with an "<id column> = ?" selection that is built once
 * per table and cached. After a delete or update that changes rows, the row URI and the handler's
 * dependent URIs are notified, but only when the query asks for notification. The caller's own
 * selection and selection arguments are never used.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import app.immutable.ImmutableMap;

import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.DatabaseProvider;
import com.belrivia.util.providers.ProviderQuery;
import com.belrivia.util.providers.TableProvider;

import java.util.HashMap;

import provider.contracts.AccountContract;
import provider.contracts.EquipmentProvider;
import provider.contracts.EventProvider;
import provider.contracts.FeatureTable;
import provider.contracts.IncidentProvider;
import provider.contracts.JoinHistoryProvider;
import provider.contracts.ResourceSearches;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.QualificationProvider;
import provider.contracts.RecentDownloadProvider;
import provider.contracts.ResourceLinkTable;
import provider.contracts.TeamEquipmentView;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamResponderView;
import provider.contracts.TeamTable;

/**
 * The application's content provider.
 */
public final class AppContentProvider extends DatabaseProvider
{
  /**
   * Maps each table name to the handler built from the classes listed in the constructor; delete2,
   * query2, update and getType all look handlers up here.
   */
  public final ImmutableMap<String, ContentTable> registry;
  /**
   * Holds one selection string per handler table name. It is read and written only inside
   * buildSelection, which locks on this map, so concurrent calls can share it.
   */
  public final HashMap<String, String> selectionCache;

  /**
   * Creates the content provider.
   */
  public AppContentProvider(Context context, CollectorDbHelper accountObserver)
  {
    super(context, accountObserver);

    // The handler classes this provider serves; a table whose class is not listed here fails with
    // "Unknown URI" in resolveHandler.
    ImmutableList<Class<? extends ContentTable>> tables = ImmutableList.ofMany(EquipmentProvider.class,
        EventProvider.class, IncidentProvider.class, JoinHistoryProvider.class,
        OrganizationProvider.class, PersonProvider.class, PhoneNumberProvider.class,
        QualificationProvider.class, RecentDownloadProvider.class, ResourceSearches.class,
        ResourceLinkTable.class, TeamEquipmentView.class, TeamMemberTable.class,
        TeamResponderView.class, TeamTable.class, FeatureTable.class, AccountContract.class);

    this.registry = TableProvider.buildTableMap(tables);
    // Sized to the registry so that one selection entry per registered table fits without
    // rehashing.
    this.selectionCache = new HashMap<String, String>(registry.map.size());
  }

  @Override
  public int delete2(ProviderQuery query, String selection, String[] selectionArgs)
  {
    // Throws for an unknown table or a query without an ID, so the delete below can only ever
    // target a single row.
    final ContentTable handler = resolveHandler(query);

    final SQLiteDatabase database = openHelper.getWritableDatabase();
    // The selection and selectionArgs parameters are ignored and only query.id is bound. For
    // example, ID 42 deletes with "<id column> = ?" and the argument "42".
    final int changed = database.delete(query.table, buildSelection(handler), new String[] {
      Long.toString(query.id)
    });

    // Skipping notification when nothing was deleted avoids waking observers for a no-op.
    if (changed > 0 && query.notify) {
      final Context context = this.context;
      context.getContentResolver().notifyChange(query.uri, null, false);

      // Delete asks the handler for dependent URIs with the argument 1, while update uses 4.
      final Uri[] dependents = handler.getDependentUris(1);
      if (dependents.length > 0) {
        final ContentResolver resolver = context.getContentResolver();
        for (Uri u : dependents)
          resolver.notifyChange(u, null, false);
      }
    }

    return changed;
  }

  @Override
  public String getType(ProviderQuery query)
  {
    // Unlike the other operations, getType does not go through resolveHandler, so an unknown table
    // yields null instead of an exception and no row ID is required.
    final ContentTable handler = registry.map.get(query.table);
    return handler == null ? null : handler.getItemType();
  }

  @Override
  public Uri insert(ProviderQuery query, ContentValues values)
  {
    throw new UnsupportedOperationException("Operation INSERT not supported by " + query.uri + '.');
  }

  @Override
  public Cursor query2(ProviderQuery query, String[] projection, String selection,
      String[] selectionArgs, String sortOrder)
  {
    // Only projection is honoured; selection, selectionArgs and sortOrder are replaced by the
    // single-row match on query.id.
    final ContentTable handler = resolveHandler(query);

    final SQLiteDatabase db = openHelper.getReadableDatabase();
    final Cursor cursor = db.query(query.table, projection, buildSelection(handler), new String[] {
      Long.toString(query.id)
    }, null, null, null, null);
    // Registers the row URI so that the notifyChange calls made by delete2 and update on that URI
    // reach this cursor's observers.
    cursor.setNotificationUri(context.getContentResolver(), query.uri);
    return cursor;
  }

  @Override
  public int update(ProviderQuery query, ContentValues values, String selection,
      String[] selectionArgs)
  {
    final ContentTable handler = resolveHandler(query);

    final SQLiteDatabase db = openHelper.getWritableDatabase();
    // Like delete2, this writes at most the one row named by query.id, whatever selection the
    // caller passed.
    final int changed = db.update(query.table, values, buildSelection(handler), new String[] {
      Long.toString(query.id)
    });

    if (changed > 0 && query.notify) {
      final Context context = this.context;
      context.getContentResolver().notifyChange(query.uri, null, false);

      // Dependent URIs are notified only after the row URI, and only when at least one row
      // changed.
      final Uri[] dependents = handler.getDependentUris(4);
      if (dependents.length > 0) {
        final ContentResolver resolver = context.getContentResolver();
        for (Uri u : dependents)
          resolver.notifyChange(u, null, false);
      }
    }

    return changed;
  }

  /**
   * Checks the table before the ID, so an unknown table is reported even when the ID is also
   * missing. An ID of -1 marks a URI that carries no row ID.
   */
  public ContentTable resolveHandler(ProviderQuery query)
  {
    final ContentTable handler = registry.map.get(query.table);
    final Uri uri = query.uri;

    if (handler == null)
      throw new UnsupportedOperationException("Unknown URI: " + uri + '.');
    else if (query.id == -1)
      throw new IllegalArgumentException("Invalid ID in URI " + uri + '.');

    return handler;
  }

  public String buildSelection(ContentTable handler)
  {
    final HashMap<String, String> cache = selectionCache;
    final String table = handler.tableName;

    String selection;
    // The lookup and the put share one lock so that two threads cannot race on the map; at most
    // one string is kept per table name.
    synchronized (cache) {
      selection = cache.get(table);
      if (selection == null) {
        // For example, a handler whose ID column is "_id" yields "_id = ?".
        selection = handler.getIdColumn() + " = ?";
        cache.put(table, selection);
      }
    }

    return selection;
  }
}
