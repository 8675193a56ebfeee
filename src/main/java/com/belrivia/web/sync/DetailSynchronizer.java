package com.belrivia.web.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import app.immutable.ImmutableList;
import app.values.DateUtil;
import app.values.EntityDescriptor;

import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.util.providers.Qualification;
import com.belrivia.web.WebException;
import com.belrivia.web.client.Response;
import com.belrivia.web.data.EntityRequestContent;
import com.belrivia.web.data.JsonResponse;
import com.belrivia.web.data.NumericId;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.OrganizationUpdateData;
import com.belrivia.web.data.ResourceQualification;
import com.belrivia.web.data.ResourceUpdateData;
import com.belrivia.web.data.UpdatedResourceContent;
import com.belrivia.web.data.WebResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Synchronizes entity data retrieved from the web server with the local content provider.
 *
 * @param <F> The type of data that's fetched from the web server.
 * @param <U> The type of data that's returned when updating information on the web server.
 * @param <C> The type of data that's collected when updating information on the web server.
 */
public abstract class DetailSynchronizer<F extends WebResource,
												   U extends UpdatedResourceContent<C, F>,
												   C extends ResourceUpdateData<F>>
	extends Synchronizer {

	/**
	 * Keeps track of the qualifications table.
	 */
	private final ContentTable qualificationsTable;

	/**
	 * The set of columns selected for each qualification.
	 */
	private final String[] qualificationsProjection;

	/**
	 * The set of arguments for the selection of qualifications.
	 */
	private final String[] qualificationsWhereArgs;

	/**
	 * <code>true</code> if update requests should be sent to the server; otherwise,
	 * <code>false</code> if they should not be.
	 */
	private final boolean supportsUpdateRequest;

	/**
	 * The index for the certification number column.
	 */
	private static final int INDEX_QUALIFICATION_CERTIFICATION_NUMBER = 0;

	/**
	 * The index for the qualification code column.
	 */
	private static final int INDEX_QUALIFICATION_CODE = 1;

	/**
	 * The index for the qualification description column.
	 */
	private static final int INDEX_QUALIFICATION_DESCRIPTION = 2;

	/**
	 * The index for the expiration date column.
	 */
	private static final int INDEX_QUALIFICATION_EXPIRATION_DATE = 3;

	/**
	 * The index for the qualification ID column.
	 */
	private static final int INDEX_QUALIFICATION_ID = 4;

	/**
	 * The index for the issue date column.
	 */
	private static final int INDEX_QUALIFICATION_ISSUE_DATE = 5;

	/**
	 * The length of columns when querying for qualifications
	 */
	private static final int LENGTH_QUALIFICATIONS_PROJECTION = 6;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param args The data used by this synchronizer.
	 * @param qualificationsTable The valid qualifications table in the local content provider.
	 * @param supportsUpdateRequest <code>true</code> if update requests should be sent to the
	 *                              server; otherwise, <code>false</code> if they should not be.
	 */
	public DetailSynchronizer(SynchronizerArgs args, ContentTable qualificationsTable,
									  boolean supportsUpdateRequest) {
		super(args);

		if (qualificationsTable == null) {
			throw new NullPointerException("qualificationsTable is null.");
		}

		// The where-args array is shared by loadQualifications and updateQualifications, and each
		// call overwrites it. One instance must not run those on two threads at once.
		this.qualificationsTable = qualificationsTable;
		qualificationsWhereArgs = new String[2];
		this.supportsUpdateRequest = supportsUpdateRequest;
		// The column order here must match the INDEX_QUALIFICATION_* constants. The ID column name
		// comes from the table.
		qualificationsProjection = new String[]{
			"certification_number",
			"code",
			"description",
			"expiration_date",
			qualificationsTable.getIdColumn(),
			"issue_date"
		};
	}

	/**
	 * Gets the content of an HTTP response if it isn't <code>null</code>.
	 *
	 * @param wrapper The response wrapper that may contain content.
	 * @param <T> The <code>Json</code> type of the response's content.
	 * @return If <code>wrapper</code> contains a response and a response wrapper, the response
	 * content. Otherwise, <code>null</code>.
	 */
	public static <T> T getResponseContent(Response<? extends JsonResponse<T>> wrapper) {

		// A missing response and a response without a JSON wrapper both yield null. sync treats
		// null as nothing to store for that entity.
		if (wrapper == null) {
			return null;
		}

		JsonResponse<T> jsonWrapper = wrapper.getContent();
		return (jsonWrapper == null) ? null : jsonWrapper.getContent();
	}

	/**
	 * Adds a new qualification to the local content provider as part of a batch operation.
	 *
	 * @param entity The entity whose qualification is to be inserted.
	 * @param qualification The new qualification for the entity.
	 * @param operations The operations for the batch.
	 */
	private void insertQualification(EntityDescriptor entity,
												ResourceQualification qualification,
												Collection<ContentProviderOperation> operations) {

		// Builds the insert with the code, description and owning entity. It then adds only the
		// metrics that are present and parse.
		ContentProviderOperation.Builder builder =
			ContentProviderOperation.newInsert(qualificationsTable.contentUri)
				.withValue("code", qualification.getCode())
				.withValue("description", qualification.getDescription())
				.withValue("entity_id", entity.entityId)
				.withValue("entity_type", entity.type.getCode());

		for (ResourceQualification.Metric metric : qualification.getMetrics()) {
			String value = metric.getValue();
			// Empty metric values are skipped, so they never write a column.
			if (value.length() == 0) {
				continue;
			}

			// Key 0 fills the issue date, 1 the expiration date and 2 the certification number.
			// Other keys are ignored. Long.MIN_VALUE as the current value means any parsed date
			// counts as a change and is written.
			switch (metric.getKey()) {
				case 0: {
					updateMetricDate(builder, "issue_date", value, Long.MIN_VALUE);
					break;
				}
				case 1: {
					updateMetricDate(builder, "expiration_date", value, Long.MIN_VALUE);
					break;
				}
				case 2: {
					builder.withValue("certification_number", value);
					break;
				}
			}
		}

		// The subclass hook runs after the common columns are set, so a value it sets for the same
		// column replaces the one above.
		onInsertQualification(builder);

		operations.add(builder.build());
	}

	/**
	 * Gets the set of currently saved qualifications for an entity.
	 *
	 * @param entity The entity whose qualifications are to be retrieved.
	 * @return A mapping between qualification codes and the saved qualifications.
	 */
	private Map<String, Qualification> loadQualifications(EntityDescriptor entity)
		throws RemoteException {

		// Selects rows by entity ID and entity type code. For example, entity 42 of type 3 gives
		// the arguments "42" and "3".
		qualificationsWhereArgs[0] = Long.toString(entity.entityId);
		qualificationsWhereArgs[1] = Integer.toString(entity.type.getCode());

		try (Cursor cursor = ProviderQueries.queryNonNull(args.getProvider(),
																		  qualificationsTable.contentUri,
																		  qualificationsProjection,
																		  "entity_id = ? and entity_type = ?",
																		  qualificationsWhereArgs, null)) {

			Map<String, Qualification> qualifications;
			Qualification qualification;
			int count = cursor.getCount();

			// With no rows, the shared empty map is returned instead of allocating one.
			if (count == 0) {
				qualifications = Collections.emptyMap();
			}
			else {
				qualifications = new HashMap<>(count);

				while (cursor.moveToNext()) {

					// Null dates in the table are read as 0.
					qualification = new Qualification(
						cursor.getString(INDEX_QUALIFICATION_CODE),
						cursor.getLong(INDEX_QUALIFICATION_ID),
						cursor.getString(INDEX_QUALIFICATION_DESCRIPTION),
						cursor.isNull(INDEX_QUALIFICATION_ISSUE_DATE) ?
						0L : cursor.getLong(INDEX_QUALIFICATION_ISSUE_DATE),
						cursor.isNull(INDEX_QUALIFICATION_EXPIRATION_DATE) ? 0L :
						cursor.getLong(INDEX_QUALIFICATION_EXPIRATION_DATE),
						cursor.getString(INDEX_QUALIFICATION_CERTIFICATION_NUMBER));

					// Rows are keyed by code. If two rows share a code, the later row wins.
					qualifications.put(qualification.code, qualification);
				}
			}

			return qualifications;
		}
	}

	/**
	 * Builds a batch of operations that synchronize data retrieved from the web server with the
	 * content provider.
	 *
	 * @param syncData Contains "what" data to fetch from the web service.
	 * @param operations The operations that update the content provider.
	 * @throws RemoteException Thrown if the content provider couldn't be queried.
	 * @throws WebException Thrown if an error occurred during communication with the server.
	 */
	private void sync(EntitySyncData syncData,
							Collection<ContentProviderOperation> operations) throws RemoteException,
																							WebException {

		EntityRequestContent requestContent = syncData.getRequestContent();
		EntityDescriptor localEntity = syncData.getLocalEntity();
		NumericId id = requestContent.getId();
		Response<? extends JsonResponse<F>> fetchWrapper;
		Object moreData;
		Response<? extends JsonResponse<U>> updateWrapper;
		U updateData;
		F resource;
		OrganizationContent organization;

		// An update request is sent only when updates are enabled and the request carries an ID.
		// Otherwise the resource is fetched.
		if (supportsUpdateRequest && id.isPresent()) {
			updateWrapper = sendUpdateRequest(syncData);
			updateData = getResponseContent(updateWrapper);
			// Without response content, nothing is written for this entity.
			if (updateData == null) {
				return;
			}

			ImmutableList<OrganizationUpdateData> organizations =
				updateData.getOrganizations();

			// A response without an organization stops here, before any operation is added. When
			// there are several, only the first is used.
			switch (organizations.count) {
				case 0: {
					return;
				}
				case 1: {
					break;
				}
				default: {
					logWarning("Multiple organizations in update response.");
					break;
				}
			}

			// Organization operations are added before the resources are checked. They stay in the
			// batch even if the check below returns.
			updateOrganization(organizations.get(0).getResource(), operations);

			ImmutableList<C> resourceUpdates = updateData.getResources();
			switch (resourceUpdates.count) {
				case 0: {
					logWarning("No resources in update response.");
					return;
				}
				case 1: {
					break;
				}
				default: {
					logWarning("Multiple resources in update response.");
					break;
				}
			}

			// Only the first resource update is applied. Its own last-update time is used, where
			// the fetch branch uses the response's last-modified value.
			C updateContent = resourceUpdates.get(0);
			resource = updateContent.getResource();
			updateResource(localEntity, resource, updateContent.getLastUpdateAsMillis(),
								  updateWrapper.getDate(), updateContent, operations);

			updateQualifications(localEntity, resource.getQualifications(), operations);
		}
		else {
			fetchWrapper = sendFetchRequest(syncData);
			resource = getResponseContent(fetchWrapper);
			if (resource == null) {
				return;
			}

			organization = resource.getOrganization();
			if (organization == null) {
				logWarning("Server didn't include an organization.");
				return;
			}

			// fetchMore runs before any operation is added. The default returns null.
			moreData = fetchMore(syncData, resource);

			updateOrganization(organization, operations);
			updateResource(localEntity, resource, fetchWrapper.getLastModified(),
								  fetchWrapper.getDate(), moreData, operations);

			updateQualifications(localEntity, resource.getQualifications(), operations);
		}
	}

	/**
	 * Updates the value of a date column if it doesn't equal the current value in the database.
	 *
	 * @param contentValues The updater that modifies the column.
	 * @param columnName The name of the column.
	 * @param newDate The date to use to update the content provider, or <code>null</code> to set the
	 *                column as <code>null</code>.
	 * @param cursor The cursor that contains the current data.
	 * @param columnIndex The index of the column within the cursor.
	 */
	public static void updateDate(ContentValues contentValues, String columnName, Date newDate,
											Cursor cursor, int columnIndex) {

		// Writes only on change. Null over null does nothing, and null over a stored time clears
		// it. A time over null, or over a different time, stores the milliseconds.
		boolean currentIsNull = cursor.isNull(columnIndex);

		if (newDate == null) {
			if (!currentIsNull) {
				contentValues.putNull(columnName);
			}
		}
		else {
			long newTime = newDate.getTime();

			if (currentIsNull || newTime != cursor.getLong(columnIndex)) {
				contentValues.put(columnName, newTime);
			}
		}
	}

	/**
	 * Updates the value of a date column if the new value is later than the current value in the
	 * database.
	 *
	 * @param contentValues The updater that modifies the column.
	 * @param columnName The name of the column.
	 * @param newDate The date to use to update the content provider.
	 * @param cursor The cursor that contains the current data.
	 * @param columnIndex The index of the column within the cursor.
	 */
	public static void updateDate(ContentValues contentValues, String columnName, long newDate,
											Cursor cursor, int columnIndex) {

		// Only moves the value forward. A stored 5000 is replaced by 6000 but not by 5000 or 4000.
		if (newDate > cursor.getLong(columnIndex)) {
			contentValues.put(columnName, newDate);
		}
	}

	/**
	 * Updates the value of an int column, if it doesn't equal the current value in the database.
	 *
	 * @param contentValues The updater that modifies the column.
	 * @param columnName The name of the column.
	 * @param newValue The value to use to update the content provider.
	 * @param cursor The cursor that contains the current data.
	 * @param columnIndex The index of the column within the cursor.
	 */
	public static void updateInt(ContentValues contentValues, String columnName, int newValue,
										  Cursor cursor, int columnIndex) {

		// A null stored value is always overwritten.
		if (cursor.isNull(columnIndex) || cursor.getInt(columnIndex) != newValue) {
			contentValues.put(columnName, newValue);
		}
	}

	/**
	 * Stores a parsed metric date, if it can be parsed and differs from the current value.
	 *
	 * @param operationBuilderOrContentValues The object being used to update a content provider row.
	 * @param column The column within the row of the content provider whose value is to be updated.
	 * @param newDate A formatted date to convert and store as Unix time within the content provider.
	 * @param currentValue The value that's currently in the content provider.
	 */
	private static void updateMetricDate(Object operationBuilderOrContentValues, String column,
													 String newDate, long currentValue) {

		// An unparseable date is dropped and the column is left untouched.
		Date date = DateUtil.parseFlexibleDate(newDate);
		if (date == null) {
			return;
		}

		long newValue = date.getTime();
		// An unchanged value adds nothing, so no write happens for it.
		if (newValue == currentValue) {
			return;
		}

		// Only ContentValues and ContentProviderOperation.Builder are accepted. Anything else
		// throws.
		if (operationBuilderOrContentValues instanceof ContentValues) {
			ContentValues contentValues = (ContentValues)operationBuilderOrContentValues;
			contentValues.put(column, newValue);
		}
		else if (operationBuilderOrContentValues instanceof ContentProviderOperation.Builder) {
			ContentProviderOperation.Builder operationBuilder =
				(ContentProviderOperation.Builder)operationBuilderOrContentValues;
			operationBuilder.withValue(column, newValue);
		}
		else {
			throw new IllegalArgumentException(
				"contentValuesOrOpBuilder is not of a supported type.");
		}
	}

	/**
	 * Updates a qualification within the local content provider as part of a batch operation.
	 *
	 * @param currentQualification The data that's currently in the local content provider.
	 * @param fetchedQualification The data that's in the server's response.
	 * @param operations The collection of operations that are being updated in a batch.
	 */
	private void updateQualification(Qualification currentQualification,
												ResourceQualification fetchedQualification,
												Collection<ContentProviderOperation> operations) {

		ContentValues contentValues = new ContentValues(4);
		String newValue = fetchedQualification.getDescription();

		if (!currentQualification.name.equals(newValue)) {
			contentValues.put("description", newValue);
		}

		for (ResourceQualification.Metric metric : fetchedQualification.getMetrics()) {
			String value = metric.getValue();
			if (value.length() == 0) {
				continue;
			}

			switch (metric.getKey()) {
				case 0: {
					updateMetricDate(contentValues, "issue_date", value,
											 currentQualification.validUntil);
					break;
				}
				case 1: {
					updateMetricDate(contentValues, "expiration_date", value,
											 currentQualification.validFrom);
					break;
				}
				case 2: {
					if (!currentQualification.description.equals(value)) {
						contentValues.put("certification_number", value);
					}
					break;
				}
			}
		}

		// An update operation is added only when something changed, so unchanged qualifications
		// add nothing to the batch.
		if (contentValues.size() > 0) {
			operations.add(ContentProviderOperation.newUpdate(
				ContentUris.withAppendedId(qualificationsTable.contentUri, currentQualification.id))
								 .withValues(contentValues).build());
		}
	}

	/**
	 * Updates the collection of qualifications in the local content provider as part of a batch
	 * operation. Any qualifications in the local content provider that aren't in the server's
	 * response are removed. Any qualifications in the response that aren't in the local content
	 * provider are added.
	 *
	 * @param entityDescriptor Describes the entity whose qualifications are being synchronized.
	 * @param fetchedQualifications The qualifications to use to update the provider.
	 * @param operations The collection of operations being updated in a batch. New operations are
	 *                   added to this collection as needed.
	 */
	private void updateQualifications(EntityDescriptor entityDescriptor,
												 Collection<ResourceQualification> fetchedQualifications,
												 Collection<ContentProviderOperation> operations)
		throws RemoteException {

		Map<String, Qualification> currentQualificationsMap = loadQualifications(entityDescriptor);
		int initialNumCurrent = currentQualificationsMap.size();
		String code;
		// Holds the codes already seen in this response. A repeated code is skipped, so its first
		// occurrence wins.
		Set<String> processed = new HashSet<>(fetchedQualifications.size());
		Qualification currentQualification;

		for (ResourceQualification fetchedQualification : fetchedQualifications) {
			code = fetchedQualification.getCode();
			if (processed.contains(code)) {
				logWarning("Skipping duplicate qualification.");
				continue;
			}

			// Removing the match leaves in the map only stored qualifications that are absent from
			// the response.
			currentQualification = currentQualificationsMap.remove(code);
			if (currentQualification == null) {
				insertQualification(entityDescriptor, fetchedQualification, operations);
			}
			else {
				updateQualification(currentQualification, fetchedQualification, operations);
			}

			processed.add(code);
		}

		// When nothing was stored, there is nothing to delete. Deleting by entity would also take the
		// rows inserted above, so it is used only when the response brought none.
		if (initialNumCurrent > 0) {
			if (currentQualificationsMap.size() == initialNumCurrent && processed.isEmpty()) {
				qualificationsWhereArgs[0] = Long.toString(entityDescriptor.entityId);
				qualificationsWhereArgs[1] = Integer.toString(entityDescriptor.type.getCode());
				operations.add(ContentProviderOperation.newDelete(qualificationsTable.contentUri).
																	  withSelection(
																		  "entity_id = ? and entity_type = ?",
																		  qualificationsWhereArgs).build());
			}
			else {
				// Each stored qualification missing from the response is deleted by its row ID.
				for (Qualification qualification : currentQualificationsMap.values()) {
					operations.add(ContentProviderOperation.newDelete(
						ContentUris.withAppendedId(qualificationsTable.contentUri,
																 qualification.id)).build());
				}
			}
		}
	}

	/**
	 * Updates the value of a {@link String} column if the current value is different from the new
	 * value. A <code>null</code> {@link String} found in the database is treated the same as an
	 * empty {@link String}.
	 *
	 * @param contentValues The updater that modifies the column.
	 * @param columnName The name of the column.
	 * @param newValue The value to use to update the content provider.
	 * @param cursor The cursor that contains the current data.
	 * @param columnIndex The index of the column within the cursor.
	 */
	public static void updateString(ContentValues contentValues, String columnName, String newValue,
											  Cursor cursor, int columnIndex) {

		String currentValue = cursor.getString(columnIndex);

		// A stored null equals "". So "" over null writes nothing, while null over "" writes null.
		if (!Objects.equals(newValue, (currentValue == null) ? "" : currentValue)) {
			contentValues.put(columnName, newValue);
		}
	}

	/**
	 * Called when synchronizing the details for one entity, to get additional data to update.
	 *
	 * @param syncData Contains "what" data to fetch from the web service.
	 * @param mainData The data that was fetched.
	 */
	public Object fetchMore(EntitySyncData syncData, F mainData) {
		// The default supplies no extra data, so updateResource receives null.
		return null;
	}

	/**
	 * Called when a new qualification is inserted into the local content provider.
	 *
	 * @param insertBuilder The object that updates the content provider.
	 */
	public void onInsertQualification(ContentProviderOperation.Builder insertBuilder) {
	}

	/**
	 * Sends a web request for data that should be synchronized with the local content provider.
	 *
	 * @param syncData Contains "what" data to fetch from the web service.
	 */
	public abstract Response<? extends JsonResponse<F>> sendFetchRequest(EntitySyncData syncData)
		throws WebException;

	/**
	 * Sends the data to the server to update before synchronizing it.
	 *
	 * @param syncData Contains "what" data to update on the web service before fetching it to
	 *                 synchronize with the local content provider.
	 * @return The result of the update.
	 */
	public abstract Response<? extends JsonResponse<U>> sendUpdateRequest(EntitySyncData syncData)
		throws WebException;

	/**
	 * Creates operations that will update the local content provider with the organization in the
	 * server's response.
	 *
	 * @param fetchedData The organization that was part of the server's response.
	 * @param operations Contains any operations that are created as a result of this method.
	 */
	public abstract void updateOrganization(OrganizationContent fetchedData,
														 Collection<ContentProviderOperation> operations)
		throws RemoteException;

	/**
	 * Creates operations that will update the local content provider with the resource in the
	 * server's response.
	 *
	 * @param localEntityDescriptor Describes the local resource entity whose data is being
	 *                              synchronized.
	 * @param fetchedData The resource that was part of the server's response.
	 * @param lastModified The last modified, action value sent in the server's response.
	 * @param responseDate The date sent in the server's response.
	 * @param moreFetchedData Additional data that was fetched from the server.
	 * @param operations The list in which operations are to be performed.
	 */
	public abstract void updateResource(EntityDescriptor localEntityDescriptor,
													F fetchedData,
													long lastModified,
													long responseDate,
													Object moreFetchedData,
													Collection<ContentProviderOperation> operations)
		throws RemoteException;

	/**
	 * Synchronizes the resource data, and information about the resource's organization and
	 * qualifications, with the local content provider.
	 *
	 * @param syncData The entities whose details should be synchronized with the local content
	 *                 provider.
	 */
	public final void syncAll(Collection<EntitySyncData> syncData) {

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		// Each entity gets its own batch. A failure for one is logged and does not stop the rest.
		for (EntitySyncData item : syncData) {
			try {
				sync(item, operations);
			}
			catch (RemoteException | WebException ex) {
				logWarning(ex, "Unable to sync %s.", item.getLocalEntity());
				continue;
			}

			// An entity that produced no operations skips applyBatch.
			if (operations.isEmpty()) {
				continue;
			}

			try {
				args.getProvider().applyBatch(operations);
			}
			catch (RemoteException ex) {
				logWarning(ex, "Unable to apply sync updated for %s.", item.getLocalEntity());
			}
			catch (OperationApplicationException ex) {
				logWarning(ex, "Unable to apply sync updated for %s.", item.getLocalEntity());
			}

			// The list is cleared after applyBatch, whether or not it succeeded, so the next
			// entity starts with an empty batch.
			operations.clear();
		}
	}
}
