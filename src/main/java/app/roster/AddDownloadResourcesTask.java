package app.roster;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.belrivia.util.VerifyException;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.DateUtilsKt;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.util.providers.TableRegistry;
import com.belrivia.web.data.EntityContent;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceEquipment;
import com.belrivia.web.data.ResourceResponder;
import com.belrivia.web.data.WebResource;

import provider.contracts.EquipmentProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.TeamMemberTable;
import app.immutable.ImmutableList;
import app.sync.CollectorSyncAdapter;
import app.values.EntityDescriptor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Inserts the downloaded organizations, equipment and responders as a single provider batch and
 * assigns each resource to the account's team. A sync is requested only after the batch succeeds.
 */
public final class AddDownloadResourcesTask extends AsyncTask<Void, Void, Boolean> {
	public final ContentResolver contentResolver;
	public final AccountMembership userAccount;
	public final ImmutableList<WebResource> equipmentResources;
	public final ImmutableList<WebResource> responderResources;
	public final ImmutableList<EntityContent> allResources;

	/**
	 * Encapsulates ContentProviderClient to simplify method signatures.
	 */
	public static final class ProviderSession {
		public final ContentProviderClient client;
		/**
		 * Keyed by organization source key. Each reference holds either an existing row ID or the
		 * batch index of the pending insert.
		 */
		public final LongSparseArray<EntityReference> trackers;
		public final EntityDescriptor entity;

		public ProviderSession(ContentResolver resolver, EntityDescriptor teamDescriptor) {
			this.entity = teamDescriptor;
			// This one client runs every query and the final applyBatch, so every table URI used
			// here must be served by the same provider.
			this.client = resolver.acquireContentProviderClient(OrganizationProvider.contentUri);
			this.trackers = new LongSparseArray<>();
		}
	}

	public AddDownloadResourcesTask(Context context, AccountMembership userAccount, ArrayList<ResourceEquipment> equipment, ArrayList<ResourceResponder> responders) {
		if(userAccount == null) throw new NullPointerException("userAccount is null.");
		// An ID of -1 marks an account that has no stored row.
		if(userAccount.id == -1L) throw new IllegalArgumentException("userAccount has an invalid ID.");
		if(userAccount.account == null) throw new IllegalArgumentException("userAccount does not have an account set.");
		if(userAccount.entity == null) throw new IllegalArgumentException("userAccount does not have a collection set.");
		this.contentResolver = context.getContentResolver();
		this.userAccount = userAccount;

		// Organizations of the web resources, keyed by their source key.
		LongSparseArray<EntityContent> organizations = new LongSparseArray<>();
		// Collect all equipment and prepare as an ImmutableList for iteration. Filter out any nulls.
		this.equipmentResources = collectResources(equipment, organizations);
		// Collect responders; filter out nulls.
		this.responderResources = collectResources(responders, organizations);
		// Holds each distinct organization from both lists once. Resources then find their
		// organization's row or pending insert through this list.
		ImmutableList organizationList;
		if(organizations.size() == 0) {
			organizationList = ImmutableList.EMPTY;
		} else {
			int size = organizations.size();
			Object[] organizationArray = new Object[size];
			for(int i = 0; i < size; i++) {
				if(organizations.valueAt(i) == null) {
					throw new NullPointerException("Item at index " + i + " is null.");
				}
				organizationArray[i] = organizations.valueAt(i);
			}
			organizationList = new ImmutableList<>(organizationArray, 0, size);
		}
		this.allResources = organizationList;
		// This runs after null filtering, so lists that contain only nulls also count as empty.
		if(equipmentResources.isEmpty() && responderResources.isEmpty()) {
			throw new IllegalArgumentException("No resources to add.");
		}
	}

	/**
	 * Copies the non-null resources into an ImmutableList and records the organization of each
	 * resource once by its source key.
	 */
	public static ImmutableList collectResources(ArrayList<? extends WebResource> arrayList, LongSparseArray<EntityContent> organizations) {
		if(arrayList == null) return ImmutableList.EMPTY;
		// Starts with room for 4 and grows by half when full (4, 6, 9, 13).
		Object[] objectList = new Object[4];
		int i = 0;
		for(WebResource uncheckedItem : arrayList) {
			if(uncheckedItem == null) {
				continue;
			}
			if(objectList.length <= i) {
				objectList = Arrays.copyOf(objectList, objectList.length + objectList.length / 2);
			}
			objectList[i++] = uncheckedItem;
			EntityContent organization = uncheckedItem.getOrganization();
			// Every non-null resource must carry an organization with an ID; the first
			// organization seen for a key is kept.
			long organizationKey = organization.getId().getAsLong();
			if(organizations.indexOfKey(organizationKey) < 0) {
				organizations.put(organizationKey, organization);
			}
		}
		if(i == 0) return ImmutableList.EMPTY;
		// When the array is exactly full, it is wrapped without another copy.
		if(i == objectList.length) return new ImmutableList<>(objectList, 0, i);
		return new ImmutableList<>(Arrays.copyOf(objectList, i), 0, i);
	}

	@Override
	public Boolean doInBackground(final Void... params) {
		final EntityDescriptor teamDescriptor = userAccount.entity;
		final ProviderSession session = new ProviderSession(contentResolver, teamDescriptor);
		try {
			// In the interest of a single commit we'll create pending operations that will be
			//  commited together in the end.
			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			// Organizations must be processed first. Resource upserts read their organization's
			// tracker entry and throw VerifyException if it is missing.
			new OrganizationUpsert(
				session,
				OrganizationProvider.class,
				"identity_code = ? and territory = ? and resource_category = ? and country = ?"
			).upsertAll(allResources, operations);
			if(!equipmentResources.isEmpty()) { // skip operation if no records
				new EquipmentUpsert(
					session,
					EquipmentProvider.class
				).upsertAll(equipmentResources, operations);
			}
			if(!responderResources.isEmpty()) { // skip operation if no records
				new ResponderUpsert(
					session,
					PersonProvider.class
				).upsertAll(responderResources, operations);
			}
			// Back references are indexes into this list, so operations must stay in the order
			// they were added.
			if(!operations.isEmpty()) { // skip operation if no records
				// Apply all operations in one batch.
				session.client.applyBatch(operations);
			}
		} catch(OperationApplicationException | RemoteException e) {
			Log.e("AddDownloadResources", "Error adding downloaded resources to the database.", e);
			return false;
		} finally {
			// The client is released on every path, including unchecked exceptions from the
			// upserts.
			session.client.release();
		}

		// Start a sync operation immediately to sync anything downloaded during this
		//  operation.
		CollectorSyncAdapter.requestSync(userAccount.account, null);
		return true;
	}

	/**
	 * Insert organizations into the organization provider, or track the existing ones.
	 */
	public static final class OrganizationUpsert extends EntityUpsert<EntityContent> {
		public OrganizationUpsert(ProviderSession session, Class<? extends ContentTable> teamTableClass, String s) {
			super(session, teamTableClass, s);
		}

		@Override
		public String[] selectionArgs(EntityContent entityContent) {
			OrganizationContent organization = (OrganizationContent) entityContent;
			return new String[] {
				organization.getIdentityCode(),
				organization.getTerritoryCode(),
				Integer.toString(organization.getCategory()),
				organization.getCountryCode()
			};
		}

		@Override
		public void updateExisting(EntityContent entityContent, EntityDescriptor id, ArrayList<ContentProviderOperation> arrayList) throws RemoteException {
			OrganizationContent organization = (OrganizationContent) entityContent;
			// No operation is added for an existing organization; only its row ID is recorded for
			// the resource upserts that follow.
			long organizationKey = organization.getId().getAsLong();
			// Track the existing organization.
			session.trackers.put(organizationKey, new EntityReference(id));
		}

		@Override
		public void insertNew(EntityContent entityContent, ArrayList<ContentProviderOperation> arrayList) {
			OrganizationContent organization = (OrganizationContent) entityContent;
			long organizationKey = ((EntityContent) entityContent).getId().getAsLong();
			// Track the new entity.
			session.trackers.put(organizationKey, new EntityReference(organization.getEntityType(), arrayList.size()));
			// Create a new record for this organization.
			arrayList.add(ContentProviderOperation.newInsert(
				OrganizationProvider.contentUri
			).withValue(
				"country", organization.getCountryCode()
			).withValue(
				"identity_code", organization.getIdentityCode()
			).withValue(
				"name", organization.getName()
			).withValue(
				"resource_category", organization.getCategory()
			).withValue(
				"source_key", ((EntityContent) entityContent).getId().getAsLong()
			).withValue(
				"territory", organization.getTerritoryCode()
			).build());
		}
	}

	/**
	 * Updates and tracks which resources have been assigned to the team. The implementation of
	 * {@link #buildOperation(WebResource)} provides the insert operation given the
	 * web resource to insert. {@link #insertNew(EntityContent, ArrayList)} build an extra
	 * operation to assign the team and add it to the operations list.
	 *
	 * @param <T> the resource type to upsert.
	 */
	public abstract static class ResourceUpsert<T extends WebResource> extends EntityUpsert<T> {
		public ResourceUpsert(ProviderSession session, Class<? extends ContentTable> teamTableClass) {
			super(session, teamTableClass, "identity_code = ? and organization_id = ?");
		}

		@Override
		public String[] selectionArgs(T entityContent) {
			T resource = (T) entityContent;
			// If the organization has been tracked then the ID is set; grab the entity ID.
			long organizationKey = resource.getOrganization().getId().getAsLong();
			EntityReference entity = session.trackers.get(organizationKey);
			if(entity == null) throw new VerifyException("EntityTracker reference is null.");
			// When the organization is only a pending insert, no stored resource can point to it
			// yet. Null skips the field match, so the resource is inserted.
			if(!entity.exists()) return null;
			// Build the selection args.
			return new String[]{
				resource.getIdentityCode(),
				Long.toString(entity.requireEntity().entityId)
			};
		}

		/**
		 * An existing record exists. Check to make sure the team has been assigned otherwise
		 * assign it.
		 */
		@Override
		public void updateExisting(EntityContent entityContent, EntityDescriptor id, ArrayList<ContentProviderOperation> arrayList) throws RemoteException {
			// Only team membership is checked here; the existing resource row itself is never
			// changed.
			T resource = (T) entityContent;
			// Check to make sure that the resource has been assigned to the team; assign it if it
			//  is not yet assigned.
			Uri teamMemberUri = TeamMemberTable.contentUri;
			try(
				Cursor cursor = ProviderQueries.queryNonNull(
					session.client,
					teamMemberUri,
					new String[] { "team_member_id" },
					"team_id = ? and entity_type = ? and entity_id = ?",
					new String[] {
						Long.toString(session.entity.entityId),
						Integer.toString(id.type.getCode()),
						Long.toString(id.entityId)
					},
					null
				)
			) {
				// Any membership row for this team, entity type and ID counts as assigned, so no
				// duplicate member is inserted.
				if(cursor.moveToFirst()) {
					// The team is already assigned. Finished here.
					return;
				}
			}
			// The resource is not yet assigned to the team. Assign it.
			ContentProviderOperation createTeamMember = ContentProviderOperation.newInsert(
				teamMemberUri
			).withValue(
				"entity_id", id.entityId
			).withValue(
				"entity_type", id.type.getCode()
			).withValue(
				"is_leader", false
			).withValue(
				"team_id", session.entity.entityId
			).build();
			arrayList.add(createTeamMember);
		}

		@Override
		public void insertNew(EntityContent entityContent, ArrayList<ContentProviderOperation> arrayList) {
			T resource = (T) entityContent;
			// Create the operation to upsert the resource.
			ContentProviderOperation.Builder builder = buildOperation(resource);
			// If the organization has been tracked then the ID is set; grab the organization ID.
			long organizationKey = resource.getOrganization().getId().getAsLong();
			EntityReference organization = session.trackers.get(organizationKey);
			if(organization == null) throw new VerifyException("EntityTracker reference is null.");
			if(organization.exists()) {
				// Organization exists so grab the ID and set it.
				builder.withValue("organization_id", organization.requireEntity().entityId);
			} else {
				// Organization does not yet exist; get the operation index reference so the
				//  organization ID will match the organization that will be inserted. Since
				//  operations are run in sequential order, this back reference represents the new
				//  ID found in the organization record.
				if(organization.opIndex < 0) {
					// Reached when an organization was tracked without an insert index.
					throw new IllegalStateException("The entity is not being created.");
				}
				builder.withValueBackReference("organization_id", organization.opIndex);
			}
			// The upsert operation is built; place its index into a variable so the team
			//  assignment can refer to its ID.
			int opIndex = arrayList.size();
			// Add the upsert statement to the array list.
			arrayList.add(builder.build());
			// Create the team membership assignment operation that runs immediately after this
			//  resource record is upserted. The `entity_id` field has a back reference to the
			//  resource upsert operation.
			ContentProviderOperation assign = ContentProviderOperation.newInsert(
				TeamMemberTable.contentUri
			).withValueBackReference(
				"entity_id", opIndex
			).withValue(
				"entity_type", resource.getEntityType().getCode()
			).withValue(
				"is_leader", false
			).withValue(
				"team_id", session.entity.entityId
			).build();
			// Add the team assignment operation to the array list.
			arrayList.add(assign);
		}

		/**
		 * Return the upsert operation with all fields set. The organization ID is set automatically
		 * and should be ignored.
		 * @param resource the web resource to insert
		 * @return the upsert operation with all fields set
		 */
		public abstract ContentProviderOperation.Builder buildOperation(T resource);
	}

	/**
	 * Insert responders into the PersonProvider.
	 */
	public static final class ResponderUpsert extends ResourceUpsert<ResourceResponder> {
		public ResponderUpsert(ProviderSession session, Class<? extends ContentTable> teamTableClass) {
			super(session, teamTableClass);
		}

		@Override
		public ContentProviderOperation.Builder buildOperation(ResourceResponder resource) {
			return ContentProviderOperation.newInsert(
				PersonProvider.contentUri
			).withValue(
				"employment_status", resource.getEmploymentStatus()
			).withValue(
				"first_name", ProviderQueries.nullIfBlank(resource.getFirstName())
			).withValue(
				"identity_code", resource.getIdentityCode()
			).withValue(
				"last_name", ProviderQueries.nullIfBlank(resource.getLastName())
			).withValue(
				"rank", ProviderQueries.nullIfBlank(resource.getRank())
			).withValue(
				"source_key", resource.getId().getAsLong()
			);
		}
	}

	/**
	 * Insert equipment into the EquipmentProvider.
	 */
	public static final class EquipmentUpsert extends ResourceUpsert<ResourceEquipment> {
		public EquipmentUpsert(ProviderSession session, Class<? extends ContentTable> teamTableClass) {
			super(session, teamTableClass);
		}

		@Override
		public ContentProviderOperation.Builder buildOperation(ResourceEquipment resource) {
			final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EquipmentProvider.contentUri);
			DateUtilsKt.putDate(builder, "date_of_manufacture", resource.getDateOfManufacture());
			DateUtilsKt.putDate(builder, "in_service_date", resource.getInServiceDate());
			return builder.withValue(
				"description", ProviderQueries.nullIfBlank(resource.getDescription())
			).withValue(
				"identity_code", resource.getIdentityCode()
			).withValue(
				"make", ProviderQueries.nullIfBlank(resource.getMake())
			).withValue(
				"model", ProviderQueries.nullIfBlank(resource.getModel())
			).withValue(
				"nims_type", resource.getNimsType()
			).withValue(
				"source_key", resource.getId().getAsLong()
			);
		}
	}

	/**
	 * Subclasses decide how to match an item and what to queue for it. upsertAll only looks up
	 * existing rows and routes each item to updateExisting or insertNew.
	 */
	public abstract static class EntityUpsert<T extends EntityContent> {

		public final ProviderSession session;
		public final String[] projection;
		public final String selection;
		public final ContentTable table;

		public EntityUpsert(ProviderSession session, Class<? extends ContentTable> tableClass, String selection) {
			this.session = session;
			this.selection = selection;
			this.table = TableRegistry.getTable(tableClass);
			// Only the table's ID column is read, so column 0 of each match is the row ID.
			this.projection = new String[] {
				table.getIdColumn()
			};
		}

		public abstract String[] selectionArgs(T item);

		public abstract void updateExisting(EntityContent item, EntityDescriptor existingItemId, ArrayList<ContentProviderOperation> operations) throws RemoteException;

		public abstract void insertNew(EntityContent item, ArrayList<ContentProviderOperation> operations);

		/**
		 * Find a matching record for each of the given items and build appropriate operations.
		 */
		public final void upsertAll(ImmutableList<?> itemList, ArrayList<ContentProviderOperation> operations) throws RemoteException {
			for(EntityContent item : (ImmutableList<EntityContent>) itemList) {
				// Find a matching record if possible. Prefer matching against the entity's own
				//  source key, otherwise match against the fields specified in the `selection`.
				EntityDescriptor existingItemId = null;
				Uri sourceUri = table.contentUri;
				// A match on source_key is tried first. The field-based selection is used only
				// when this finds nothing.
				try(Cursor cursor = ProviderQueries.queryNonNull(session.client, sourceUri, projection, "source_key = ?", new String[]{item.getId().toString()}, null)) {
					if(cursor.moveToFirst()) {
						existingItemId = new EntityDescriptor(item.getEntityType(), cursor.getLong(0));
					}
				}
				if(existingItemId == null) {
					// Build the selection arguments.
					String[] selectionArgs = selectionArgs((T) item);
					// Selection arguments are null if no additional match can be made.
					if(selectionArgs != null) {
						// Only committed rows are searched. Inserts already queued in operations
						// are not visible to these queries.
						try(Cursor keyCursor = ProviderQueries.queryNonNull(session.client, sourceUri, projection, selection, selectionArgs, null)) {
							if(keyCursor.moveToFirst()) {
								existingItemId = new EntityDescriptor(item.getEntityType(), keyCursor.getLong(0));
							}
						}
					}
				}
				if(existingItemId == null) {
					// Assign or build the insertion operation.
					insertNew(item, operations);
				} else {
					// Update an existing item if necessary.
					updateExisting(item, existingItemId, operations);
				}
			}
		}
	}
}
