/*
 * Looks up the ID of a stored entity that matches a decoded tag. The constructor resolves the
 * table from the registry and fixes a one-column projection holding that table's ID column.
 * Subclasses supply the selection and its arguments, built from the tag and a candidate entity.
 * findEntity runs the query on the batch's shared client and wraps the first ID it finds in a
 * descriptor of the fixed entity type.
 */
package app.roster;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.RemoteException;

import app.entity.DecodedTag;
import app.values.EntityDescriptor;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.util.providers.TableRegistry;

public abstract class EntityQuery<T extends DecodedTag> {

    public final EntityType entityType;

    public final TagScanTask.OperationBatch taskContext;

    public final ContentTable provider;

    public final String[] projection;

    /**
     * A null entityType or taskContext fails here at construction rather than at the first lookup.
     */
    public EntityQuery(
            EntityType entityType, final Class<? extends ContentTable> providerType,
            final TagScanTask.OperationBatch taskContext) {
        if (entityType == null) {
            throw new NullPointerException("entityType is null.");
        }

        if (taskContext == null) {
            throw new NullPointerException("taskContext is null.");
        }

        this.entityType = entityType;
        this.taskContext = taskContext;
        this.provider = TableRegistry.getTable(providerType);
        this.projection = new String[] { provider.getIdColumn() };
    }

    public abstract String getSelection();

    public abstract String[] getSelectionArgs(final T tag, final EntityDescriptor entity);

    /**
     * Throws IllegalStateException once the batch has been released, because its client must not
     * be used after that. Returns null when no row matches; when several rows match, only the
     * first is used.
     */
    public final EntityDescriptor findEntity(final T tag, final EntityDescriptor entity) throws RemoteException {
        final TagScanTask.OperationBatch taskContext = this.taskContext;

        if (taskContext.released) {
            throw new IllegalStateException("The provider has been released.");
        }

        final ContentProviderClient provider = taskContext.client;

        final String selection = getSelection();
        final String[] selectionArgs = getSelectionArgs(tag, entity);

        EntityDescriptor matchingEntity = null;

        try (final Cursor cursor = ProviderQueries.queryNonNull(
                provider, this.provider.contentUri, projection, selection, selectionArgs, null)) {
            if (cursor.moveToFirst()) {
                matchingEntity = new EntityDescriptor(entityType, cursor.getLong(0));
            }
        }

        return matchingEntity;
    }
}
