package app.sync;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.DatabaseException;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.web.WebException;
import com.belrivia.web.client.Response;
import com.belrivia.web.client.WebServiceError;
import com.belrivia.web.data.AbstractGetHistoryRequest;
import com.belrivia.web.data.AssignmentContent;
import com.belrivia.web.data.EntityContent;
import com.belrivia.web.data.EntityRequestContent;
import com.belrivia.web.data.HistoryEvent;
import com.belrivia.web.data.HistoryResponseContent;
import com.belrivia.web.data.IncidentContent;
import com.belrivia.web.data.IncidentCountsContent;
import com.belrivia.web.data.IncidentCountsRequest;
import com.belrivia.web.data.IncidentQualification;
import com.belrivia.web.data.NumericId;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.OrganizationEntityContent;
import com.belrivia.web.data.ResponderContent;
import com.belrivia.web.data.TagGetHistoryRequest;
import com.belrivia.web.data.TeamContent;
import com.belrivia.web.sync.SyncOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import androidx.collection.LongSparseArray;

import app.immutable.ImmutableList;
import app.immutable.ImmutableSet;

import app.values.DateUtil;
import app.values.EntityDescriptor;
import app.values.PhoneNumber;

import provider.contracts.EventProvider;
import provider.contracts.IncidentProvider;
import provider.contracts.IncidentResourceMapProvider;
import provider.contracts.JoinHistoryProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.QualificationProvider;
import provider.contracts.TeamTable;

/**
 * Operation used to merge incident data with the server data.
 *
 */
public final class IncidentSyncOperation extends BaseSyncOperation {
    /**
     * Builds a new incident synchronization operation.
     *
     */
    public static final class Builder extends OperationBuilder {
        /**
         * Creates a new incident synchronization operation builder.
         *
         * @param account the {@link AccountMembership} to synchronize.
         */
        public Builder(AccountMembership account) {
            super(account);
        }

        @Override
        public final SyncOperation build() {
            return new IncidentSyncOperation(this);
        }

        @Override
        public final void onSetExtras(Bundle extras) {
            incidentId = extras.getLong("incident_id", -1);
            // An absent extra reads as -1 and is rejected. Any other value, including 0, is
            // accepted here.
            if (incidentId == -1) {
                throw new IllegalArgumentException("Missing or invalid incident ID.");
            }
        }

        /**
         * Identifies the incident to synchronize.
         */
        public long incidentId;
    }

    /**
     * A snapshot of an incident row.
     */
    public static final class IncidentRow {

        /**
         * Creates a new incident row from the current cursor row.
         *
         * @param uri the incident URI.
         * @param row the incident directory row.
         */
        @SuppressWarnings("CheckResult")
        public IncidentRow(Uri uri, Cursor row) {
            this.uri = uri;
            // Column indexes follow the projection order in execute, with _id at index 0. A change
            // to that projection must be mirrored here.
            row.getLong(0);
            this.equipmentCount = row.getInt(1);
            this.blackPatientCount = row.getInt(2);
            this.redPatientCount = row.getInt(3);
            this.yellowPatientCount = row.getInt(4);
            this.greenPatientCount = row.getInt(5);
            this.whitePatientCount = row.getInt(6);
            this.respondersCount = row.getInt(7);
            this.teamsCount = row.getInt(8);
            long deviceLsb = row.getLong(9);
            long deviceMsb = row.getLong(10);
            // The least significant bits are stored in the earlier column, but the UUID
            // constructor takes the most significant bits first.
            this.deviceUuid = new UUID(deviceMsb, deviceLsb);
            this.endedMillis = row.getLong(11);
            long incidentLsb = row.getLong(12);
            long incidentMsb = row.getLong(13);
            // The same reversed column order applies to the incident UUID.
            this.incidentUuid = new UUID(incidentMsb, incidentLsb);
            this.name = row.getString(14);
            this.startedMillis = row.getLong(15);
        }

        /**
         * The URI.
         */
        public final Uri uri;
        /**
         * The equipment count.
         */
        public final int equipmentCount;
        /**
         * The patient count for black priority treatment.
         */
        public final int blackPatientCount;
        /**
         * The patient count for red priority treatment.
         */
        public final int redPatientCount;
        /**
         * The patient count for yellow priority treatment.
         */
        public final int yellowPatientCount;
        /**
         * The patient count for green priority treatment.
         */
        public final int greenPatientCount;
        /**
         * The patient count for white priority treatment.
         */
        public final int whitePatientCount;
        /**
         * The responder count.
         */
        public final int respondersCount;
        /**
         * The teams count.
         */
        public final int teamsCount;
        /**
         * The device UUID.
         */
        public final UUID deviceUuid;
        /**
         * The incident end time, in milliseconds.
         */
        public final long endedMillis;
        /**
         * The incident UUID.
         */
        public final UUID incidentUuid;
        /**
         * The name.
         */
        public final String name;
        /**
         * The incident start time, in milliseconds.
         */
        public final long startedMillis;
    }

    /**
     * The incident identifier.
     */
    public final long incidentId;
    /**
     * A map of incident entities, by remote entity ID.
     */
    public final LongSparseArray<EntityDescriptor> entityCache = new LongSparseArray<>();
    /**
     * The synchronization operation creation time.
     */
    public final long creationTimeMillis;

    /**
     * Called to build up database operations used to sync information about the qualifications
     * held by an entity.
     * <p>
     * This method does nothing if the qualifications set is empty.
     *
     * @param entityType the qualified entity type.
     * @param entityId   the index of the operation that inserts the qualified entity.
     * @param content    the qualifications content.
     * @param operations the operations that will be applied to the database.
     */
    public final void addQualifications(
            EntityType entityType, int entityId, ImmutableSet<IncidentQualification> content,
            ArrayList<ContentProviderOperation> operations) {

        for (IncidentQualification qualification : content) {
            String code = qualification.getCode();
            // Qualifications with no code are dropped. Their metrics are never examined.
            if (code.isEmpty()) {
                logger.log("Skipping qualification with missing code.");
                continue;
            }

            // The entityId argument is an index into the same operations list, not a row ID. The
            // back reference only resolves when this batch is applied after the entity insert at
            // that index.
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(QualificationProvider.contentUri)
                                            .withValue("code", code)
                                            .withValue("description",
                                                       qualification.getDescription())
                                            .withValueBackReference("entity_id", entityId)
                                            .withValue("entity_type", entityType.getCode());

            for (IncidentQualification.Metric metric : qualification.getMetrics()) {
                switch (metric.getKey()) {
                case 0:
                    Date issueDate = DateUtil.parseFlexibleDate(metric.getValue());
                    if (issueDate == null) {
                        logger.logFormat("Invalid qualification issue date for %s: %s.", code,
                                         metric.getValue());
                        // This continue moves on to the next metric, so a bad date drops only that
                        // metric and the qualification is still inserted.
                        continue;
                    }
                    builder.withValue("issue_date", issueDate.getTime());
                    break;

                case 1:
                    Date expirationDate = DateUtil.parseFlexibleDate(metric.getValue());
                    if (expirationDate == null) {
                        logger.logFormat("Invalid qualification expiration date for %s: %s.", code,
                                         metric.getValue());
                        continue;
                    }
                    builder.withValue("expiration_date", expirationDate.getTime());
                    break;

                case 2:
                    // If two metrics share a key, the later one replaces the earlier value in the
                    // builder.
                    builder.withValue("certification_number", metric.getValue());
                    break;

                default:
                    logger.logFormat(
                            "Skipping metric with missing or unknown key for qualification %s.",
                            code);
                    break;
                }
            }

            operations.add(builder.build());
        }
    }

    /**
     * Retrieves information about an entity from the local database, inserting it if missing.
     *
     * @param entity the entity.
     * @return an {@link EntityDescriptor} describing the specified entity.
     * @throws RemoteException               if the entity information could not be retrieved.
     * @throws OperationApplicationException if the entity could not be synchronized.
     */
    public final EntityDescriptor resolveEntity(EntityContent entity)
            throws RemoteException, OperationApplicationException {

        final long accountId = this.syncEntity.id;

        NumericId entityId = entity.getId();
        // Without a remote ID the entity cannot be cached or mapped, so null is returned and
        // callers skip it.
        if (!entityId.isPresent()) {
            logger.logFormat("No ID for %s %s.", entity.getEntityType(), entity.getIdentityCode());
            return null;
        }

        EntityDescriptor descriptor = entityCache.get(entityId.getAsLong());
        if (descriptor != null) {
            return descriptor;
        }

        // Handle the case where the entity is already known.
        Uri uri = IncidentResourceMapProvider.contentUri;
        String[] projection = {
                "entity_type",
                "entity_id"
        };
        String criteria = "user_account_id = ? and remote_id = ?";
        String[] arguments = {Long.toString(accountId), entityId.toString()};

        ContentProviderClient provider = this.provider;
        try (Cursor map = ProviderQueries.queryNonNull(provider, uri, projection, criteria,
                                                       arguments, null)) {
            if (map.moveToFirst()) {
                descriptor = new EntityDescriptor(
                        EntityType.checkCode(map.getInt(0)), map.getLong(1));
            }
        }

        // Determine if the existing entity (if any) is consistent about what its type is.
        EntityType entityType = entity.getEntityType();
        // A mapping row whose stored type differs from the server type is treated as database
        // corruption and thrown rather than skipped.
        if (descriptor != null) {
            if (descriptor.type != entityType) {
                throw new DatabaseException(
                        "Entity type mismatch for " + descriptor + ", expected " + entityType +
                                '.');
            }

            // Only entities found through the mapping table are cached here. Newly inserted ones
            // are returned uncached and are found through their mapping row on a later call.
            entityCache.put(entityId.getAsLong(), descriptor);
            return descriptor;
        }

        // The entity is unknown, so start a batch database operation to search for and
        // potentially insert matching organizational records.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Base the search for the new entity on its parent organization.
        EntityDescriptor parentDescriptor = null;
        // Responders and teams belong to an organization and are matched within it. Organizations
        // themselves are matched on their own fields.
        if (entity instanceof OrganizationEntityContent) {
            OrganizationContent parent = ((OrganizationEntityContent) entity).getOrganization();
            if (parent == null) {
                logger.logFormat("No organization for %s (%d).", entityType, entityId);
                return null;
            }

            // The parent is resolved first, and its own batch is applied before the child's batch
            // is built. Its local ID is therefore already known, so the child stores
            // organization_id as a plain value rather than a back reference into this batch.
            parentDescriptor = resolveEntity(parent);
            if (parentDescriptor == null) {
                logger.logFormat("Organization for %s (%d) count not be loaded.", entityType,
                                 entityId);
                return null;
            }

            // A validation failure in a sync method means this entity is skipped and null is
            // returned. A RemoteException still propagates.
            if (entity instanceof ResponderContent) {
                try {
                    descriptor = syncResponder((ResponderContent) entity, parentDescriptor,
                                               operations);
                } catch (IllegalArgumentException ignore) {
                    return null;
                }
            } else if (entity instanceof TeamContent) {
                try {
                    descriptor = syncTeam((TeamContent) entity, parentDescriptor, operations);
                } catch (IllegalArgumentException ignore) {
                    return null;
                }
            } else {
                throw new IllegalArgumentException(
                        "Unsupported entity content: " + entity.getClass() + '.');
            }
        } else if (entity instanceof OrganizationContent) {
            try {
                descriptor = syncOrganization((OrganizationContent) entity, operations);
            } catch (IllegalArgumentException ignore) {
                return null;
            }
        } else {
            throw new IllegalArgumentException(
                    "Unsupported entity content: " + entity.getClass() + '.');
        }

        // Now build the operation that will record information about the ID mapping to ensure
        // that the correct record is used for future activity involving the entity.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(uri)
                                        .withValue("entity_type", entityType.getCode())
                                        .withValue("remote_id", entityId.getAsLong())
                                        .withValue("user_account_id", accountId);
        if (descriptor != null) {
            builder.withValue("entity_id", descriptor.entityId);
        } else {
            // The mapping row points back to result 0 because a new entity's own insert is always
            // the first operation in this freshly created list. Each sync method adds its main
            // insert before any phone number or qualification inserts, so moving one of those
            // ahead would link the mapping to the wrong row.
            builder.withValueBackReference("entity_id", 0);
        }
        // A mapping row is also added when a matching local entity already existed, so later
        // lookups go straight through the mapping table.
        operations.add(builder.build());

        // Finally, update the local database with the operations.
        ContentProviderResult[] results = provider.applyBatch(operations);

        if (descriptor == null) {
            // Result 0 belongs to the entity insert for the same reason, so its URI carries the
            // new local row ID. If syncOrganization finds an organization at ID 7 but it has no
            // mapping row yet, the batch only adds the mapping and the descriptor already holds 7.
            descriptor = new EntityDescriptor(entityType, ContentUris.parseId(results[0].uri));
        }

        return descriptor;
    }

    /**
     * Loads an organization from the database if it is present, synchronizing it if needed.
     *
     * @param organization the organization.
     * @param operations   the operations that must be performed to reach a synchronized state.
     * @return an {@link EntityDescriptor} describing the organization if the organization is
     * already known, or {@code null}  if information about the organization must still be inserted
     * into the database.
     * @throws RemoteException if the operation could not be performed.
     */
    public final EntityDescriptor syncOrganization(
            OrganizationContent organization, ArrayList<ContentProviderOperation> operations)
            throws RemoteException {

        // A category of 0 is rejected. A country or territory must be exactly two characters, and
        // the identity code must not be empty. Each failure throws IllegalArgumentException, which
        // resolveEntity turns into null.
        int category = organization.getCategory();
        if (category == 0) {
            throw new IllegalArgumentException(
                    "Organization " + organization.getId() +
                            " is missing a category.");
        }

        String country = organization.getCountryCode();
        if (country.length() != 2) {
            throw new IllegalArgumentException(
                    "Organization " + organization.getId() +
                            " has invalid country '" + country + "'.");
        }

        String identityCode = organization.getIdentityCode();
        if (identityCode.isEmpty()) {
            throw new IllegalArgumentException(
                    "Organization " + organization.getId() +
                            " is missing an identity code.");
        }

        String territory = organization.getTerritoryCode();
        if (territory.length() != 2) {
            throw new IllegalArgumentException(
                    "Organization " + organization.getId() +
                            " has invalid territory '" + territory + "'.");
        }

        String[] arguments = {
                identityCode, territory, Integer.toString(category), country
        };

        String[] projection = {
                "organization_id"
        };
        String criteria =
                "identity_code = ? and territory = ? and resource_category = ? and country = ?";

        try (Cursor cursor =
                     ProviderQueries.queryNonNull(provider, OrganizationProvider.contentUri,
                                                  projection, criteria, arguments, null)) {
            // An existing organization is matched on all four of identity code, territory,
            // category and country. A difference in any one leads to a new insert.
            if (cursor.moveToFirst()) {
                return new EntityDescriptor(EntityType.ORGANIZATION, cursor.getLong(0));
            }
        }

        ContentProviderOperation operation =
                ContentProviderOperation.newInsert(OrganizationProvider.contentUri)
                                        .withValue("country", country)
                                        .withValue("identity_code", identityCode)
                                        .withValue("name", organization.getName())
                                        .withValue("resource_category", category)
                                        .withValue("territory", territory)
                                        .build();

        operations.add(operation);
        return null;
    }

    /**
     * Loads a responder from the database if it is present, synchronizing it if needed.
     *
     * @param responder   the responder.
     * @param organizationDescriptor    the entity descriptor for the parent organization.
     * @param operations the operations that must be performed to reach a synchronized state.
     * @return an {@link EntityDescriptor} describing the responder if the responder is already
     * known, or {@code null}  if information about the responder must still be inserted into the
     * database.
     * @throws RemoteException if the operation could not be performed.
     */
    public final EntityDescriptor syncResponder(
            ResponderContent responder, EntityDescriptor organizationDescriptor,
            ArrayList<ContentProviderOperation> operations) throws RemoteException {

        // Responders are matched by identity code within their organization, so an empty code
        // would leave nothing to match on.
        String identityCode = responder.getIdentityCode();
        if (identityCode.isEmpty()) {
            throw new IllegalArgumentException(
                    "Responder " + responder.getId() + " is missing an identity code.");
        }

        String[] projection = {
                "person_id"
        };
        String criteria = "organization_id = ? and identity_code = ?";
        String[] arguments = {
                Long.toString(organizationDescriptor.entityId), identityCode
        };

        try (Cursor cursor = ProviderQueries.queryNonNull(provider, PersonProvider.contentUri,
                                                          projection, criteria, arguments, null)) {
            if (cursor.moveToFirst()) {
                return new EntityDescriptor(EntityType.RESPONDER, cursor.getLong(0));
            }
        }

        // This must be read before the person insert is added, so it is that insert's index. With
        // an empty list it is 0, and the phone number and qualification inserts refer back to it.
        int newDataIndex = operations.size();
        Date birthDate = responder.getBirthDate();

        // First insert statement to add the new responder record.
        ContentProviderOperation operation =
                ContentProviderOperation.newInsert(PersonProvider.contentUri)
                                        .withValue("birth_date",
                                                   birthDate != null ? birthDate.getTime() : null)
                                        .withValue("email", responder.getEmail())
                                        .withValue("first_name", responder.getFirstName())
                                        .withValue("identity_code", identityCode)
                                        .withValue("last_name", responder.getLastName())
                                        .withValue("organization_id",
                                                   organizationDescriptor.entityId)
                                        .withValue("rank", responder.getRank())
                                        .build();

        operations.add(operation);

        // Insert statements to add the new phone numbers for the responder.
        for (Map.Entry<PhoneNumber, Integer> entry :
                responder.getPhoneNumbers().toMap().entrySet()) {
            String classType = CodeTables.phoneClassText(entry.getValue());
            operation =
                    ContentProviderOperation.newInsert(PhoneNumberProvider.contentUri)
                                            .withValue("class", classType)
                                            .withValue("number", entry.getKey().number)
                                            .withValueBackReference("person_id", newDataIndex)
                                            .build();

            operations.add(operation);
        }

        // Insert statements to add the new qualifications for the responder.
        addQualifications(EntityType.RESPONDER, newDataIndex, responder.getQualifications(),
                          operations);

        // A null return tells resolveEntity that the responder insert is the first queued
        // operation.
        return null;
    }

    /**
     * Loads a team from the database if it is present, synchronizing it if needed.
     *
     * @param team       the team.
     * @param organizationDescriptor    the entity descriptor for the parent organization.
     * @param operations the operations that must be performed to reach a synchronized state.
     * @return an {@link EntityDescriptor} describing the team if the team is already known, or
     * {@code null}  if information about the team must still be inserted into the database.
     * @throws RemoteException if the operation could not be performed.
     */
    public final EntityDescriptor syncTeam(
            TeamContent team, EntityDescriptor organizationDescriptor,
            ArrayList<ContentProviderOperation> operations) throws RemoteException {

        // Teams are matched by identity code within their organization, the same way responders
        // are.
        String identityCode = team.getIdentityCode();
        if (identityCode.isEmpty()) {
            throw new IllegalArgumentException(
                    "Team " + team.getId() + " is missing an identity code.");
        }

        String[] projection = {
                "team_id"
        };
        String criteria = "organization_id = ? and identity_code = ?";
        String[] arguments = {
                Long.toString(organizationDescriptor.entityId), identityCode
        };

        try (Cursor cursor = ProviderQueries.queryNonNull(provider, TeamTable.contentUri,
                                                          projection, criteria, arguments, null)) {
            if (cursor.moveToFirst()) {
                return new EntityDescriptor(EntityType.TEAM, cursor.getLong(0));
            }
        }

        // This is read before the team insert is added so that qualification back references point
        // at the team row.
        int newID = operations.size();

        // Add the statement to insert the team.
        ContentProviderOperation operation =
                ContentProviderOperation.newInsert(TeamTable.contentUri)
                                        .withValue("designation", team.getDesignation())
                                        .withValue("identity_code", identityCode)
                                        .withValue("name", team.getName())
                                        .withValue("nims_type", team.getNimsType())
                                        .withValue("organization_id",
                                                   organizationDescriptor.entityId)
                                        .withValue("sub_kind", team.getSubKind())
                                        .build();

        operations.add(operation);

        // Add statements to insert the new qualifications for the team.
        addQualifications(EntityType.TEAM, newID, team.getQualifications(), operations);

        // A null return means the team insert is queued first in the list and has not yet been
        // applied.
        return null;
    }

    @Override
    public final void execute()
            throws RemoteException, WebException, OperationApplicationException {
        // Acquire a stable snapshot of incident details.
        Uri uri = ContentUris.withAppendedId(IncidentProvider.contentUri, incidentId);
        String[] projection = {
                "_id",
                "count_equipment",
                "count_patients_0",
                "count_patients_1",
                "count_patients_2",
                "count_patients_3",
                "count_patients_4",
                "count_responders",
                "count_teams",
                "device_uuid_lsb",
                "device_uuid_msb",
                "ended",
                "incident_uuid_lsb",
                "incident_uuid_msb",
                "name",
                "started"
        };
        IncidentRow incident;

        try (Cursor cursor = ProviderQueries.queryNonNull(provider, uri, projection, null, null,
                                                          null)) {
            if (cursor.moveToFirst()) {
                incident = new IncidentRow(uri, cursor);
            } else {
                incident = null;
            }
        }

        // An incident missing from the local database ends the sync without any web request.
        if (incident == null) {
            logger.logFormat("Incident %d not found.", incidentId);
            return;
        }

        // Request by device UUID when one is set, otherwise by incident UUID.
        UUID temporaryUuid = new UUID(0, 0);
        IncidentRow row = incident;
        UUID incidentUuid;
        if (row.deviceUuid.equals(temporaryUuid)) {
            incidentUuid = row.incidentUuid;
        } else {
            incidentUuid = row.deviceUuid;
        }

        EntityRequestContent requestContent = EntityRequestContent.forIncident(incidentUuid);

        // Get incident details and update the local database with the new data.
        long lastUpdatedMillis = System.currentTimeMillis();
        // Counts and history are all requested with the same UUID, chosen above.
        Response<IncidentCountsRequest.Response> response =
                clientSession.send(account, new IncidentCountsRequest(requestContent));

        long newUpdateMillis = response.getLastModified();
        // A value of 0 or less means the header is missing. Last-Modified is used first, then the
        // Date header, then the local time taken just before the request. For example, if both
        // headers are 0, the time from before the send becomes last_update.
        if (newUpdateMillis <= 0) {
            newUpdateMillis = response.getDate();
            if (newUpdateMillis <= 0) {
                newUpdateMillis = lastUpdatedMillis;
            }
        }

        lastUpdatedMillis = newUpdateMillis;

        IncidentCountsRequest.Response countsResponse = response.getContent();
        // Missing content only skips the incident update. Event history is still synchronized
        // below.
        if (countsResponse == null) {
            logger.log("Incident details response missing content.");
        } else {
            IncidentCountsContent countsContent = countsResponse.getContent();
            if (countsContent == null) {
                logger.log("No data in incident details response.");
            } else {
                IncidentContent incidentContent = countsContent.getIncident();
                ContentValues values = new ContentValues();
                values.put("last_update", lastUpdatedMillis);
                // This count includes last_update, so the row is rewritten only when a real field
                // changes. Updating only the timestamp never writes.
                int count = values.size();

                int newCount = countsContent.getEquipmentCount();
                putIntIfChanged(values, "count_equipment",
                                incident.equipmentCount, newCount);
                newCount = countsContent.getPatientsCountBlack();
                putIntIfChanged(values, "count_patients_0",
                                incident.blackPatientCount, newCount);
                newCount = countsContent.getPatientsCountRed();
                putIntIfChanged(values, "count_patients_1",
                                incident.redPatientCount, newCount);
                newCount = countsContent.getPatientsCountYellow();
                putIntIfChanged(values, "count_patients_2",
                                incident.yellowPatientCount, newCount);
                newCount = countsContent.getPatientsCountGreen();
                putIntIfChanged(values, "count_patients_3",
                                incident.greenPatientCount, newCount);
                newCount = countsContent.getPatientsCountWhite();
                putIntIfChanged(values, "count_patients_4",
                                incident.whitePatientCount, newCount);
                newCount = countsContent.getRespondersCount();
                putIntIfChanged(values, "count_responders",
                                incident.respondersCount, newCount);
                newCount = countsContent.getCompaniesCount();
                putIntIfChanged(values, "count_teams",
                                incident.teamsCount, newCount);

                long newDate = incidentContent.getEndDateAsMillis();
                putLongIfChanged(values, "ended", incident.endedMillis, newDate);

                newDate = incidentContent.getStartDateAsMillis();
                putLongIfChanged(values, "started", incident.startedMillis,
                                 newDate);

                // Only set an incident UUID if it may be different than the local device UUID.
                UUID newUuid = incidentContent.getUniqueId();
                UUID oldIncidentUuid = incident.incidentUuid;
                // Device UUID columns are written only when the server UUID matches neither stored
                // UUID. A server UUID equal to either one causes no write, which avoids pointless
                // updates.
                if (!oldIncidentUuid.equals(newUuid) && !incident.deviceUuid.equals(newUuid)) {
                    values.put("device_uuid_lsb", newUuid.getLeastSignificantBits());
                    values.put("device_uuid_msb", newUuid.getMostSignificantBits());
                }

                String newName = incidentContent.getName();
                // An empty server name never clears the local name.
                if (!newName.isEmpty()) {
                    if (!incident.name.equals(newName)) {
                        values.put("name", newName);
                    }
                }

                // When every server value is unchanged, negative or empty, nothing is written and
                // last_update keeps its old value.
                if (values.size() > count) {
                    provider.update(incident.uri, values, null, null);
                }
            }
        }

        // Gather information about all known incident history activity.
        LongSparseArray<Boolean> knownEventIdsMap = new LongSparseArray<>();
        uri = EventProvider.contentUri;
        projection = new String[] {
                "remote_event_id"
        };
        // Only event_type 0 rows are loaded here. That matches the event_type that syncHistory
        // writes for every event it records.
        String criteria =
                "incidents_id = ? and event_type = ? and remote_event_id is not null";
        String[] arguments = {
                Long.toString(incidentId),
                Integer.toString(0)
        };

        try (Cursor cursor = ProviderQueries.queryNonNull(provider, uri, projection, criteria,
                                                          arguments, null)) {
            while (cursor.moveToNext()) {
                knownEventIdsMap.put(cursor.getLong(0), true);
            }
        }

        // Synchronize tag history for the incident's identity and collection.
        syncHistory(TagGetHistoryRequest.forIdentity(requestContent), knownEventIdsMap);
        // Both requests receive the same map. IDs noted while handling the identity history also
        // apply to the collection history, so an event returned by both is inserted once.
        syncHistory(TagGetHistoryRequest.forCollection(requestContent), knownEventIdsMap);
    }

    /**
     * Handles a history request.
     *
     * @param request         the history request.
     * @param knownEventsMap  a map of the remote event IDs already recorded for the incident.
     * @throws WebException                  if a history request could not be performed.
     * @throws RemoteException               if the local database could not be accessed.
     * @throws OperationApplicationException if the updated registrations could not be inserted.
     */
    public final void syncHistory(
            TagGetHistoryRequest request, LongSparseArray<Boolean> knownEventsMap)
            throws WebException, OperationApplicationException, RemoteException {
        AbstractGetHistoryRequest.Response result;
        try {
            result = clientSession.sendAndUnwrap(account, request);
        } catch (WebException e) {
            WebServiceError error = e.getWebServiceError();
            // Record-not-found errors, and web errors with no service error attached, end this
            // request quietly. Any other service error is rethrown, and the rest of execute does
            // not run.
            if (error != null && !error.isRecordNotFoundError()) {
                throw e;
            }

            return;
        }

        HistoryResponseContent resultContent = result.getContent();
        if (resultContent == null) {
            logger.logFormat("No history information was provided in response to %s.",
                             request.getUrl());
            return;
        }

        ImmutableList<HistoryEvent> events = resultContent.getHistory();
        // An empty history returns before the parent entity is resolved. As a result, no entity or
        // join history row is created for it.
        if (events.isEmpty()) {
            return;
        }

        EntityContent parent = resultContent.getEntity();
        EntityDescriptor descriptor = resolveEntity(parent);
        // If the entity cannot be resolved, for example because it has no ID or fails validation,
        // all of its events are skipped.
        if (descriptor == null) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(events.size());

        // Insert an operation to record that history for this entity has been set for the
        // incident if not already present.
        Uri uri = JoinHistoryProvider.contentUri;
        String[] projection = {
                "count(_id)"
        };
        String criteria = "incidents_id = ? and entity_type = ? and entity_id = ?";
        String[] arguments = {
                Long.toString(incidentId),
                Integer.toString(descriptor.type.getCode()),
                Long.toString(descriptor.entityId)
        };
        try (Cursor cursor = ProviderQueries.queryNonNull(provider, uri, projection, criteria,
                                                          arguments, null)) {
            // The join history row is added once per incident and entity pair, with is_active
            // false and timestamp 0. A zero count or an empty cursor both count as missing.
            if (!cursor.moveToFirst() || cursor.getInt(0) <= 0) {
                operations.add(
                        ContentProviderOperation.newInsert(uri)
                                                .withValue("entity_id", descriptor.entityId)
                                                .withValue("entity_type",
                                                           descriptor.type.getCode())
                                                .withValue("incidents_id", incidentId)
                                                .withValue("is_active", false)
                                                .withValue("timestamp", 0)
                                                .withValue("user_accounts_id",
                                                           syncEntity.id)
                                                .build());
            }
        }

        // Record information about history events.
        for (HistoryEvent event : events) {
            // Don't add the event if it was already recorded.
            long eventId = event.getId().getAsLong();
            if (knownEventsMap.get(eventId) == Boolean.TRUE) {
                continue;
            }

            int eventType = event.getHistoryType();
            // Only history types 0 and 2 are accepted, and both are stored as event_type 0.
            if (eventType != 0 && eventType != 2) {
                logger.logFormat("Skipping unsupported event %d with unsupported event type %s.",
                                 eventId, eventType);
                continue;
            }

            int source = event.getSource();

            EntityContent eventParent = event.getParent();
            if (eventParent == null) {
                logger.logFormat("Web service did not return a valid parent for event %d.",
                                 eventId);
                continue;
            }

            NumericId numericId = eventParent.getId();
            if (!numericId.isPresent()) {
                logger.logFormat("Parent in event %d does not have an ID.", eventId);
                continue;
            }

            String parentName;
            if (eventParent instanceof AssignmentContent) {
                parentName = ((AssignmentContent) eventParent).getName();
            } else if (eventParent instanceof TeamContent) {
                parentName = ((TeamContent) eventParent).getName();
            } else {
                logger.logFormat("Parent in event %d has entity type %s.", eventId,
                                 eventParent.getEntityType());
                continue;
            }

            // A parent with an empty name is shown by its identity code instead.
            if (parentName.isEmpty()) {
                parentName = eventParent.getIdentityCode();
            }

            // Every event from this operation shares one state_mod_time, the time the operation
            // was created.
            operations.add(
                    ContentProviderOperation.newInsert(EventProvider.contentUri)
                                            .withValue("entity_id", descriptor.entityId)
                                            .withValue("entity_type", descriptor.type.getCode())
                                            .withValue("event_type", 0)
                                            .withValue("incidents_id", incidentId)
                                            .withValue("parent_id", numericId.getAsLong())
                                            .withValue("parent_name", parentName)
                                            .withValue("parent_type",
                                                       eventParent.getEntityType().getCode())
                                            .withValue("remote_event_id", eventId)
                                            .withValue("source", source)
                                            .withValue("state", 1)
                                            .withValue("state_mod_time", creationTimeMillis)
                                            .withValue("timestamp", event.getTimestampAsMillis())
                                            .build());
            knownEventsMap.put(eventId, true);
        }

        // An empty batch is not applied. This happens when every event is already known or skipped
        // and the join row already exists.
        if (!operations.isEmpty()) {
            provider.applyBatch(operations);
        }
    }

    /**
     * Adds a member to a set of content values if there's a difference between two values.
     *
     * @param values    the values to update.
     * @param key       the new entry key.
     * @param oldValue  the old value for the key.
     * @param newValue  the new key value.
     */
    public final void putIntIfChanged(ContentValues values, String key, int oldValue,
                                      int newValue) {
        // A negative server value is logged and ignored, so the stored value stays. Zero is
        // accepted and written like any other change.
        if (newValue < 0) {
            logger.logFormat("Invalid new value %d for %s.%s.", newValue, "incidents", key);
        } else if (oldValue != newValue) {
            values.put(key, newValue);
        }
    }

    /**
     * Adds a member to a set of content values if there's a difference between two values.
     *
     * @param values    the values to update.
     * @param key       the new entry key.
     * @param oldValue  the old value for the key.
     * @param newValue  the new key value.
     */
    public final void putLongIfChanged(ContentValues values, String key, long oldValue,
                                       long newValue) {
        // This follows the same rule as putIntIfChanged. A negative time is logged and skipped
        // rather than stored.
        if (newValue < 0) {
            logger.logFormat("Invalid new value %d for %s.%s.", newValue, "incidents", key);
        } else if (oldValue != newValue) {
            values.put(key, newValue);
        }
    }

    /**
     * Creates a new incident synchronization operation from a builder.
     *
     * @param builder the builder to use.
     */
    public IncidentSyncOperation(Builder builder) {
        super(builder);
        this.incidentId = builder.incidentId;
        // This is captured once, so every event inserted by this operation gets the same
        // state_mod_time.
        this.creationTimeMillis = System.currentTimeMillis();
    }
}
