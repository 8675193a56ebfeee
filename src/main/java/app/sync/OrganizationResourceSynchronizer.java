package app.sync;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;

import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.util.providers.TableRegistry;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceUpdateData;
import com.belrivia.web.data.UpdatedResourceContent;
import com.belrivia.web.data.WebResource;
import com.belrivia.web.sync.DetailSynchronizer;
import com.belrivia.web.sync.SynchronizerArgs;

import java.util.Collection;

import androidx.collection.LongSparseArray;
import provider.contracts.OrganizationProvider;
import provider.contracts.QualificationProvider;

/**
 * Base class that synchronizes resources that are linked to an organization.
 *
 * @param <F> Type of resource.
 * @param <C> Resource update data type.
 */
public abstract class OrganizationResourceSynchronizer<
		F extends WebResource,
		U extends UpdatedResourceContent<C, F>,
		C extends ResourceUpdateData<F>>
		extends DetailSynchronizer<F, U, C> {
	/**
	 * Columns read when updating organizations.
	 */
	public final String[] organizationColumns =
			new String[]{
					"organization_id",
					"source_key",
					"name"
			};

	/**
	 * Arguments used to query for an organization.
	 */
	public final String[] queryArgs = new String[5];

	/**
	 * Organization IDs marked for update.
	 */
	public final LongSparseArray<Boolean> updatedIds = new LongSparseArray<>();

	/**
	 * Creates a new instance.
	 *
	 * @param args Scope for the synchronizer.
	 */
	public OrganizationResourceSynchronizer(SynchronizerArgs args) {
		// The qualifications table and the flag are fixed here, so every subclass shares them.
		super(args, TableRegistry.INSTANCE.getTable(QualificationProvider.class), true);
	}

	@Override
	public final void updateOrganization(
			OrganizationContent organizationUpdate,
			Collection<ContentProviderOperation> operations) throws RemoteException {
		long id = organizationUpdate.getId().getAsLong();

		// Skip an organization already handled by this synchronizer.
		if (Boolean.TRUE.equals(updatedIds.get(id))) {
			return;
		}

		int category = organizationUpdate.getCategory();
		String countryCode = organizationUpdate.getCountryCode();
		String identityCode = organizationUpdate.getIdentityCode();
		String name = organizationUpdate.getName();
		String territory = organizationUpdate.getTerritoryCode();

		// Set query arguments.
		queryArgs[0] = Long.toString(id);
		// The order must match the placeholders in the selection below: source_key first, then
		// identity_code, resource_category, territory and country. queryArgs is overwritten on
		// every call, so calls on one instance must not overlap.
		queryArgs[1] = identityCode;
		queryArgs[2] = Integer.toString(category);
		queryArgs[3] = territory;
		queryArgs[4] = countryCode;

		ContentProviderClient provider = args.getProvider();

		// Query the organization.
		try (Cursor query =
				     ProviderQueries.queryNonNull(
						     provider,
						     OrganizationProvider.contentUri,
						     organizationColumns,
						     "source_key = ? or (identity_code = ? and resource_category = ? and territory = ? and country = ?)",
						     queryArgs,
						     null
				     )) {
			// A row matches by source key or by all four identity columns. When several rows
			// match, only the first is used.
			if (query.moveToFirst()) {
				long organizationId = query.getLong(0);

				ContentValues update = new ContentValues(6);

				// Set source key if missing.
				if (query.isNull(1)) {
					// A row found only through its identity columns may have no source key.
					// Storing the id links it, so later lookups can match by source_key.
					update.put("source_key", id);
				}

				// Update name if needed.
				if (!name.equals(query.getString(2))) {
					update.put("name", name);
				}

				// Update the organization if needed.
				if (update.size() > 0) {
					operations.add(
							ContentProviderOperation.newUpdate(
									ContentUris.withAppendedId(OrganizationProvider.contentUri, organizationId)
							)
									.withValues(update)
									.build()
					);
				}
			} else {
				// When nothing matches, a new row is inserted with the source key and every
				// identity column, so either branch of the query finds it next time.
				operations.add(
						ContentProviderOperation.newInsert(
								OrganizationProvider.contentUri
						)
								.withValue("country", countryCode)
								.withValue("identity_code", identityCode)
								.withValue("name", name)
								.withValue("resource_category", category)
								.withValue("source_key", id)
								.withValue("territory", territory)
								.build()
				);
			}
		}

		// Add to created cache.
		updatedIds.put(id, true);
	}
}
