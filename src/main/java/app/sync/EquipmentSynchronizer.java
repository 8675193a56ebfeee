/*
 * Keeps stored equipment rows in step with server equipment resources. Fetch and update requests
 * are built from the sync data and sent through the inherited send method. updateResource reads
 * the stored row by entity ID and passes each server value, the cursor and a column index to the
 * inherited helpers together with one set of update values. It then queues a single update into
 * the caller's operation batch instead of writing directly. The indices passed to the helpers
 * follow the order of equipmentColumns, so the array and the indices must change together.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belrivia.util.providers.DatabaseException;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.web.WebException;
import com.belrivia.web.client.Response;
import com.belrivia.web.data.FetchResourceRequest;
import com.belrivia.web.data.JsonResponse;
import com.belrivia.web.data.ResourceEquipment;
import com.belrivia.web.data.UpdatedEquipmentContent;
import com.belrivia.web.data.UpdatedResourceRequest;
import com.belrivia.web.data.WebResource;
import com.belrivia.web.sync.EntitySyncData;
import com.belrivia.web.sync.SynchronizerArgs;

import java.util.Collection;

import app.values.EntityDescriptor;
import provider.contracts.EquipmentProvider;

/**
 * Synchronizes equipment and resources linked to an organization.
 */
public final class EquipmentSynchronizer
		extends OrganizationResourceSynchronizer {
	/**
	 * Columns retrieved for insert/update of resources.
	 */
	public final String[] equipmentColumns =
			new String[]{
					"date_of_manufacture",
					"description",
					"in_service_date",
					"last_update",
					"make",
					"model",
					"nims_type",
					"source_key",
					"version"
			};

	/**
	 * Creates a new instance.
	 *
	 * @param args Scope for the synchronizer.
	 */
	public EquipmentSynchronizer(SynchronizerArgs args) {
		super(args);
	}

	@Override
	public final Response<? extends JsonResponse<ResourceEquipment>> sendFetchRequest(EntitySyncData request)
			throws WebException {
		// Wraps the request content in an equipment fetch request and sends it; a WebException
		// reaches the caller.
		return send(FetchResourceRequest.forResourceEquipment(request.getRequestContent()));
	}

	@Override
	public final Response<? extends JsonResponse<UpdatedEquipmentContent>> sendUpdateRequest(EntitySyncData request)
			throws WebException {
		return send(UpdatedResourceRequest.forEquipment(request));
	}

	@Override
	public final void updateResource(
			EntityDescriptor item,
			WebResource resource,
			long version,
			long requestTime,
			Object ignored,
			Collection operations) throws RemoteException {
		// The cast expects a ResourceEquipment; any other resource type throws ClassCastException
		// here.
		ResourceEquipment equipment = (ResourceEquipment) resource;

		// Resolve existing content URI.
		Uri uri = ContentUris.withAppendedId(EquipmentProvider.contentUri, item.entityId);

		// Sized for the nine columns read from the row.
		ContentValues update = new ContentValues(9);

		// Read existing.
		try (Cursor query =
				     ProviderQueries.queryNonNull(
						     args.getProvider(),
						     uri,
						     equipmentColumns,
						     null,
						     null,
						     null
				     )) {
			if (!query.moveToFirst()) {
				// A missing row stops this resource with an exception rather than inserting one,
				// so the entity must already exist.
				throw new DatabaseException(String.format("Missing entity %s.", uri));
			}

			// Update and compare values.
			updateDate(
					update,
					"date_of_manufacture",
					equipment.getDateOfManufacture(),
					query,
					0
			);
			updateString(update, "description", equipment.getDescription(), query, 1);
			updateDate(
					update,
					"in_service_date",
					equipment.getInServiceDate(),
					query,
					2
			);
			// last_update takes the request time, not a value from the equipment data.
			updateDate(update, "last_update", requestTime, query, 3);
			updateString(update, "make", equipment.getMake(), query, 4);
			updateString(update, "model", equipment.getModel(), query, 5);
			updateInt(update, "nims_type", equipment.getNimsType(), query, 6);

			// Set source key if missing.
			if (query.isNull(7)) {
				// An existing source key is left unchanged; it is set only when the column is
				// null.
				update.put("source_key", equipment.getId().getAsLong());
			}

			// The version comes from the caller's argument, not from the equipment data.
			updateDate(update, "version", version, query, 8);
		}

		// Update if needed.
		if (update.size() > 0) {
			// An operation is added only when there is at least one value to write.
			operations.add(ContentProviderOperation.newUpdate(uri).withValues(update).build());
		}
	}
}
