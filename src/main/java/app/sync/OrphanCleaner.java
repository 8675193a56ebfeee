/*
 * For each row of a target table, queues a delete of the entry with that row's ID in a link table,
 * and a delete of incident-resource map rows with the same entity ID and type. All of these
 * deletes are then applied as one batch. Table classes are instantiated reflectively, and query or
 * batch failures are logged rather than thrown.
 */
package app.sync;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import app.values.TaggedLogger;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.ProviderQueries;

import java.util.ArrayList;

import provider.contracts.IncidentResourceMapProvider;

/**
 * Removes records in content provider tables that are currently not related to anything.
 */
public final class OrphanCleaner
{
  public final ContentProviderClient provider;

  public final TaggedLogger logger;

  /**
   * Creates a new instance.
   */
  public OrphanCleaner(ContentProviderClient provider, TaggedLogger logger)
  {
    // The provider is required; the logger is stored without a check.
    if (provider == null)
      throw new NullPointerException("provider is null.");

    this.provider = provider;
    this.logger = logger;
  }

  /**
   * Needs an accessible no-argument constructor. Reflection failures are rethrown as
   * IllegalArgumentException, which deleteOrphans does not catch.
   */
  public static <T> T newInstance(Class<T> clazz)
  {
    try {
      return clazz.newInstance();
    }
    catch (InstantiationException | IllegalAccessException e) {
      throw new IllegalArgumentException(clazz + " is not supported.", e);
    }
  }

  public void deleteOrphans(EntityType entityType, Class<? extends ContentTable> targetTable,
      Class<? extends ContentTable> linkTable)
  {
    final TaggedLogger logger = this.logger;
    final ContentTable targetProvider = newInstance(targetTable);
    final Cursor cursor;

    try {
      cursor = ProviderQueries.queryNonNull(provider, targetProvider.contentUri, new String[] {
        targetProvider.getIdColumn()
      }, null, null, null);
    }
    catch (RemoteException e) {
      logger.warnException(e, "Unable to query %s orphans.", entityType);
      return;
    }

    final ArrayList<ContentProviderOperation> operations;

    try {
      final int count = cursor.getCount();
      // An empty table returns without building a batch; the finally block still closes the
      // cursor.
      if (count == 0)
        return;

      // Each row adds exactly two operations, so 3 rows give a capacity of 6.
      operations = new ArrayList<ContentProviderOperation>(2 * count);
      final String entityTypeCode = Integer.toString(entityType.getCode());

      while (cursor.moveToNext()) {
        final long entityId = cursor.getLong(0);

        // A fresh link-table instance is created for every row just to read its content URI.
        operations.add(ContentProviderOperation.newDelete(
            ContentUris.withAppendedId(
                newInstance(linkTable).contentUri,
                entityId)).build());

        operations.add(ContentProviderOperation.newDelete(
            IncidentResourceMapProvider.contentUri)
            .withSelection("entity_id = ? and entity_type = ?", new String[] {
              Long.toString(entityId), entityTypeCode
            })
            .build());
      }
    }
    finally {
      cursor.close();
    }

    final ContentProviderClient provider = this.provider;
    try {
      // On failure the logged exception is the only trace left of the batch.
      provider.applyBatch(operations);
    }
    catch (OperationApplicationException | RemoteException e) {
      logger.warnException(e, "Unable to delete %s orphans.", entityType);
    }
  }
}
