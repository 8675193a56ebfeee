/*
 * Uploads an account's locally recorded deployment events, incident by incident, to the server as
 * history requests, and records each outcome in the local event rows. For each incident, execute
 * calls syncCheckIns, then calls syncPutHistory until it reports no more work, then calls
 * syncCheckOuts, and finally deletes incidents that isStale judges old enough. Each sync method
 * reads pending event rows and turns each row into an Event through setEventAction,
 * getEntityDescription and getNodeReference. It then hands the batch to sendHistoryRequest, which
 * marks rows done or failed and saves newly assigned remote IDs. The three caches are shared by
 * all of these calls for the life of one operation, so repeated events for one entity reuse what
 * was already loaded.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belrivia.collector.R;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.DatabaseException;
import com.belrivia.web.WebException;
import com.belrivia.web.client.WebServiceError;
import com.belrivia.web.data.AbstractHistoryRequest;
import com.belrivia.web.data.AbstractHistoryRequest.Event;
import com.belrivia.web.data.CheckInRequest;
import com.belrivia.web.data.CheckOutRequest;
import com.belrivia.web.data.EntityContent;
import com.belrivia.web.data.EntityWrapper;
import com.belrivia.web.data.EquipmentContent;
import com.belrivia.web.data.IncidentQualification;
import com.belrivia.web.data.NodeReference;
import com.belrivia.web.data.NumericId;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.PhoneNumbers;
import com.belrivia.web.data.PutHistoryRequest;
import com.belrivia.web.data.ResponderContent;
import com.belrivia.web.data.TeamContent;
import com.belrivia.web.sync.SyncOperation;

import app.immutable.ImmutableList;
import app.immutable.ImmutableSet;
import app.values.EntityDescriptor;
import app.values.PhoneNumber;
import app.values.StringUtils;

import provider.contracts.EquipmentProvider;
import provider.contracts.EventProvider;
import provider.contracts.IncidentResourceMapProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.QualificationProvider;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamTable;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import static android.content.ContentProviderOperation.newInsert;
import static android.content.ContentProviderOperation.newUpdate;
import static android.content.ContentUris.withAppendedId;
import static com.belrivia.util.providers.DateUtilsKt.readDate;
import static com.belrivia.util.providers.ProviderQueries.queryNonNull;
import static com.belrivia.util.providers.ContentTable.withLimitOffset;
import static java.lang.System.currentTimeMillis;

/**
 * Synchronizes pending deployment history events.
 */
public final class HistorySyncOperation extends BaseSyncOperation {

    /**
     * Wall-clock time when the operation was built. sendHistoryRequest writes it as state_mod_time
     * on every event row it updates, so all rows touched in one run share one modification time.
     */
    public final long createdAt;

    /**
     * Format strings resolved once from resources. The added and moved texts are formatted with
     * two arguments (a subject and a target), and the location text with one, as the sync methods
     * use them.
     */
    public final String resourceAddedText;
    public final String resourceMovedText;
    public final String resourceLocationText;
    /**
     * Labels passed as the second format argument: check-in for check-ins, off-scene for
     * check-outs.
     */
    public final String checkInLabel;
    public final String offSceneLabel;

    /**
     * Keyed by local entity. getNodeReference fills it on a miss. sendHistoryRequest replaces an
     * entry with an ID-only reference once the server reports a remote ID, so later events for
     * that entity in the same run refer to it by ID.
     */
    public final HashMap<EntityDescriptor, NodeReference> nodeReferenceCache;
    /**
     * Filled by loadEntityContent, including the organizations it loads for equipment, responders
     * and teams. Nothing removes entries during the run.
     */
    public final HashMap<EntityDescriptor, EntityContent> entityContentCache;
    /**
     * Filled by getEntityDescription with display text derived from the cached content.
     */
    public final HashMap<EntityDescriptor, String> descriptionCache;

    /**
     * Captures the creation time and resolves the message texts once, so every event built in this
     * run uses the same strings. All caches start empty.
     */
    public HistorySyncOperation(final Builder builder) {
        super(builder);
        createdAt = currentTimeMillis();
        resourceAddedText = context.getString(R.string.msg_resource_added);
        resourceMovedText = context.getString(R.string.msg_resource_moved);
        resourceLocationText = context.getString(R.string.msg_resource_location);
        checkInLabel = context.getString(R.string.lbl_check_in);
        offSceneLabel = context.getString(R.string.lbl_off_scene);
        nodeReferenceCache = new HashMap<>();
        entityContentCache = new HashMap<>();
        descriptionCache = new HashMap<>();
    }

    @Override
    public final void execute()
        throws RemoteException, WebException, OperationApplicationException {

        // One instant for the whole staleness pass, so every incident is judged against the same
        // time.
        final long now = currentTimeMillis();

        // Stale IDs are collected here and deleted only after the incident cursor has closed,
        // rather than removing rows from the table while its query is still being read.
        final ArrayList<String> staleIncidentIds = new ArrayList<>();

        // Selects only this account's incidents. Each UUID is stored as two longs, the most
        // significant half first.
        try (Cursor cursor = db.query(
            "incidents",
            new String[]{
                "_id",
                "device_uuid_msb",
                "device_uuid_lsb",
                "incident_uuid_msb",
                "incident_uuid_lsb",
            },
            "user_accounts_id = ?",
            new String[]{
                Long.toString(syncEntity.id),
            },
            null,
            null,
            null
        )) {
            final UUID zero = new UUID(0L, 0L);
            while (cursor.moveToNext()) {
                final long incidentId = cursor.getLong(0);
                UUID deviceUuid = new UUID(cursor.getLong(1), cursor.getLong(2));
                final UUID incidentUuid = new UUID(cursor.getLong(3), cursor.getLong(4));
                // When both device halves are zero, the incident UUID is sent as the device UUID
                // instead.
                if (deviceUuid.equals(zero)) {
                    deviceUuid = incidentUuid;
                }

                // Check-ins first, then location history, then check-outs.
                syncCheckIns(deviceUuid, incidentId);
                // Each call sends at most one batch and returns false once none is pending or the
                // server gives an empty results list. A failed event returns to state 2 with a
                // higher failure count and leaves the query after its fifth failure, which bounds
                // this loop.
                while (syncPutHistory(deviceUuid, incidentId)) {
                    // Repeat while pending PUT_HISTORY events remain.
                }
                // Check-outs go last, after every location batch for the incident has been
                // attempted.
                syncCheckOuts(deviceUuid, incidentId);

                final String incidentIdText = Long.toString(incidentId);
                // Staleness is checked after the sends, so events just marked done in this run no
                // longer keep the incident alive.
                if (isStale(now, incidentIdText)) {
                    staleIncidentIds.add(incidentIdText);
                }
            }
        }

        // Clean up stale data.
        if (!staleIncidentIds.isEmpty()) {
            // One argument array is reused for every delete. All deletes share a transaction, so
            // if any delete throws, endTransaction runs without the success flag and none of them
            // are kept.
            final String[] whereArgs = new String[1];
            db.beginTransaction();
            try {
                for (String id : staleIncidentIds) {
                    whereArgs[0] = id;
                    db.delete(
                        "incidents",
                        "_id = ?",
                        whereArgs
                    );
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true only when the incident has no events in state 0 or 2 (the states the sync
     * queries pick up), no join_history row with is_active set, and a newest join_history
     * timestamp more than 30 days before now. With now at day 40 and a latest join at day 9, 9 +
     * 30 = 39 < 40, so the incident is stale; a latest join at day 10 gives 40, which is not less,
     * so it is kept.
     */
    public final boolean isStale(final long now, final String incidentId) {

        try (Cursor cursor = db.query(
            "events",
            new String[]{ "count(_id)" },
            "incidents_id = ? and (state = ? or state = ?)",
            new String[]{
                incidentId,
                Long.toString(0L),
                Long.toString(2L),
            },
            null,
            null,
            null
        )) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return false;
                }
            }
        }

        try (Cursor cursor = db.query(
            "join_history",
            new String[]{ "count(_id)" },
            "incidents_id = ? and is_active != 0",
            new String[] { incidentId },
            null,
            null,
            null
        )) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return false;
                }
            }
        }

        // The stored timestamp is compared directly with now from currentTimeMillis, so the column
        // must hold epoch milliseconds. An incident with no join_history rows gets a null maximum
        // and is never stale.
        try (Cursor cursor = db.query(
            "join_history",
            new String[]{ "max(timestamp)" },
            "incidents_id = ?",
            new String[] { incidentId },
            null,
            null,
            null
        )) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                // 30 days in milliseconds.
                return cursor.getLong(0) + 2592000000L < now;
            }
        }
        // Reached when the max query returns no row or a null maximum, in which case the incident
        // is kept.
        return false;
    }

    /**
     * Fills the shared builder's action, time and entity for one event. When the entity already
     * has a remote ID, only the reference is sent and the content stays null. Otherwise the full
     * content is loaded, so the server gets everything needed to match or create it. Callers reuse
     * one builder, so any field they vary must be set again for each event.
     */
    public final void setEventAction(
        final Event.Builder builder,
        final EntityDescriptor entityDescriptor,
        final int subjectChange,
        final int objectChange,
        final Instant time
    ) throws RemoteException {
        final NodeReference nodeReference = getNodeReference(entityDescriptor);
        final EntityContent entityContent =
            nodeReference.getId().isPresent() ? null : loadEntityContent(entityDescriptor);
        builder.setAction(subjectChange, objectChange, entityDescriptor.type);
        builder.setTimestamp(time);
        builder.setEntity(new EntityWrapper(entityContent, nodeReference, null));
    }

    /**
     * Builds server-side content from the entity's provider row. For equipment, responders and
     * teams it recurses to attach the owning organization and loads the entity's qualifications. A
     * missing row throws DatabaseException, and a type outside the four cases throws
     * AssertionError. Results, including organizations loaded along the way, are cached per
     * descriptor.
     */
    public final EntityContent loadEntityContent(final EntityDescriptor entityDescriptor)
        throws RemoteException {

        EntityContent result = entityContentCache.get(entityDescriptor);
        if (result != null) {
            return result;
        }

        final EntityType type = entityDescriptor.type;
        final long entityId = entityDescriptor.entityId;
        switch (type) {
            case EQUIPMENT: {
                if (type != EntityType.EQUIPMENT) {
                    throw new IllegalArgumentException("entity does not represent equipment.");
                }

                final EquipmentContent.Builder builder = new EquipmentContent.Builder();
                final EntityDescriptor organizationDescriptor;
                try (Cursor cursor = queryNonNull(
                    provider,
                    withAppendedId(EquipmentProvider.contentUri, entityId),
                    new String[]{
                        "date_of_manufacture",
                        "description",
                        "identity_code",
                        "in_service_date",
                        "make",
                        "model",
                        "organization_id",
                    },
                    null,
                    null,
                    null
                )) {
                    if (cursor.moveToFirst()) {
                        // date_of_manufacture is read as epoch milliseconds and taken as a UTC
                        // calendar date, and a null column leaves the date null. in_service_date
                        // goes through readDate instead.
                        builder.setDateOfManufacture(
                            cursor.isNull(0) ? null :
                                new LocalDate(cursor.getLong(0), DateTimeZone.UTC)
                        )
                            .setDescription(cursor.getString(1))
                            .setIdentityCode(cursor.getString(2))
                            .setDateInService(readDate(3, cursor))
                            .setMake(cursor.getString(4))
                            .setModel(cursor.getString(5));
                        // Only the organization's local ID is captured here. It is resolved
                        // through loadEntityContent after the cursor closes, so no two queries are
                        // open at once.
                        organizationDescriptor = new EntityDescriptor(
                            EntityType.ORGANIZATION,
                            cursor.getLong(6)
                        );
                    } else {
                        throw new DatabaseException(entityDescriptor + " does not exist.");
                    }
                }

                // Add the organization.
                builder.setOrganization(
                    (OrganizationContent) loadEntityContent(organizationDescriptor)
                );

                // Add the qualifications.
                builder.setQualifications(
                    loadQualifications(entityDescriptor)
                );

                result = builder.build();
                break;
            }

            case RESPONDER: {
                if (type != EntityType.RESPONDER) {
                    throw new IllegalArgumentException("entity does not represent a responder.");
                }
                final ResponderContent.Builder builder = new ResponderContent.Builder();
                final EntityDescriptor organizationDescriptor;
                try (Cursor cursor = queryNonNull(
                    provider,
                    withAppendedId(PersonProvider.contentUri, entityId),
                    new String[]{
                        "birth_date",
                        "email",
                        "identity_code",
                        "first_name",
                        "last_name",
                        "rank",
                        "organization_id",
                    },
                    null,
                    null,
                    null
                )) {
                    if (cursor.moveToFirst()) {
                        // The birth date is set only when the column is not null; otherwise the
                        // builder keeps whatever it starts with.
                        if (!cursor.isNull(0)) {
                            builder.setBirthDate(cursor.getLong(0));
                        }
                        builder.setEmail(cursor.getString(1))
                            .setIdentityCode(cursor.getString(2))
                            .setFirstName(cursor.getString(3))
                            .setLastName(cursor.getString(4))
                            .setRank(cursor.getString(5));
                        organizationDescriptor = new EntityDescriptor(
                            EntityType.ORGANIZATION,
                            cursor.getLong(6)
                        );
                    } else {
                        throw new DatabaseException(entityDescriptor + " does not exist.");
                    }
                }

                // Add the organization.
                builder.setOrganization(
                    (OrganizationContent) loadEntityContent(organizationDescriptor)
                );

                //Add phone numbers.
                try (Cursor phoneNumberCursor = queryNonNull(
                    provider,
                    PhoneNumberProvider.contentUri,
                    new String[]{
                        "class",
                        "number",
                    },
                    "person_id = ?",
                    new String[]{ Long.toString(entityId) },
                    null
                )) {
                    // A responder with no phone rows gets no PhoneNumbers at all, not an empty
                    // one.
                    if (phoneNumberCursor.moveToFirst()) {
                        final PhoneNumbers.Builder phoneBuilder = new PhoneNumbers.Builder();
                        do {
                            // The stored number text is parsed into a PhoneNumber before its class
                            // decides which slot it fills.
                            final PhoneNumber number = PhoneNumber.parseDigits(
                                phoneNumberCursor.getString(1)
                            );
                            // Class codes 0 to 3 select other, home, work and mobile. Any other
                            // code throws AssertionError, which is not caught here and propagates
                            // out of the run.
                            switch (phoneNumberCursor.getInt(0)) {
                                case 0:
                                    phoneBuilder.setOther(number);
                                    break;
                                case 1:
                                    phoneBuilder.setHome(number);
                                    break;
                                case 2:
                                    phoneBuilder.setWork(number);
                                    break;
                                case 3:
                                    phoneBuilder.setMobile(number);
                                    break;
                                default:
                                    throw new AssertionError("Unsupported PhoneNumberClass.");
                            }
                        } while (phoneNumberCursor.moveToNext());
                        builder.setPhoneNumbers(phoneBuilder.build());
                    }
                }

                // Add the qualifications.
                builder.setQualifications(
                    loadQualifications(entityDescriptor)
                );

                result = builder.build();
                break;
            }

            case ORGANIZATION: {
                if (type != EntityType.ORGANIZATION) {
                    throw new IllegalArgumentException("entity does not represent an organization.");
                }
                // An organization the server already knows is sent by ID only. Its country, name
                // and other columns are read only when the account has no mapping for it.
                final long resourceId = findRemoteId(entityDescriptor);
                if (resourceId != -1) {
                    result = new OrganizationContent(resourceId);
                } else {
                    try (Cursor cursor = queryNonNull(
                        provider,
                        withAppendedId(OrganizationProvider.contentUri, entityId),
                        new String[]{
                            "country",
                            "identity_code",
                            "name",
                            "resource_category",
                            "territory",
                        },
                        null,
                        null,
                        null
                    )) {
                        if (cursor.moveToFirst()) {
                            // The category column is read as an integer code and passed through
                            // unchanged.
                            result = new OrganizationContent.Builder()
                                .setCountryCode(cursor.getString(0))
                                .setIdentityCode(cursor.getString(1))
                                .setName(cursor.getString(2))
                                .setCategory(cursor.getInt(3))
                                .setTerritoryCode(cursor.getString(4))
                                .build();
                        } else {
                            throw new DatabaseException("Organization " + entityDescriptor + " does not exist.");
                        }
                    }
                }
                break;
            }

            case TEAM: {
                if (type != EntityType.TEAM) {
                    throw new IllegalArgumentException("entity does not represent a team.");
                }
                // Team content follows the same pattern as equipment and responders: row fields
                // first, then organization, then qualifications.
                final TeamContent.Builder resultBuilder = new TeamContent.Builder();
                final EntityDescriptor organizationDescriptor;
                try (Cursor teamCursor = queryNonNull(
                    provider,
                    withAppendedId(TeamTable.contentUri, entityId),
                    new String[]{
                        "designation",
                        "identity_code",
                        "name",
                        "nims_type",
                        "sub_kind",
                        "organization_id",
                    },
                    null,
                    null,
                    null
                )) {
                    if (teamCursor.moveToFirst()) {
                        resultBuilder.setDesignation(teamCursor.getString(0))
                            .setIdentityCode(teamCursor.getString(1))
                            .setName(teamCursor.getString(2))
                            .setNimsType(teamCursor.getInt(3))
                            .setSubKind(teamCursor.getString(4));
                        organizationDescriptor = new EntityDescriptor(
                            EntityType.ORGANIZATION,
                            teamCursor.getLong(5)
                        );
                    } else {
                        throw new DatabaseException("Team " + entityDescriptor + " does not exist.");
                    }
                }

                // Add the organization.
                resultBuilder.setOrganization(
                    (OrganizationContent) loadEntityContent(organizationDescriptor)
                );

                resultBuilder.setQualifications(loadQualifications(entityDescriptor));

                result = resultBuilder.build();
                break;
            }

            default:
                throw new AssertionError("Unsupported entity type: " + entityDescriptor + '.');
        }

        // Stored only after the content is fully built. An exception leaves nothing cached for
        // this descriptor, so a later call retries the load.
        entityContentCache.put(entityDescriptor, result);
        return result;
    }

    /**
     * Picks display text from the loaded content: the equipment description, the organization or
     * team name, or the responder's first and last names joined by StringUtils.join. A null result
     * is stored but reads back as a miss, so it is recomputed on every call.
     */
    public final String getEntityDescription(final EntityDescriptor entityDescriptor)
        throws RemoteException {

        String result = descriptionCache.get(entityDescriptor);
        if (result != null) {
            return result;
        }

        final EntityContent entityContent = loadEntityContent(entityDescriptor);
        if (entityContent instanceof EquipmentContent) {
            result = ((EquipmentContent) entityContent).getDescription();
        } else if (entityContent instanceof OrganizationContent) {
            result = ((OrganizationContent) entityContent).getName();
        } else if (entityContent instanceof ResponderContent) {
            final ResponderContent responderContent = (ResponderContent) entityContent;
            result = StringUtils.join(
                responderContent.getFirstName(),
                responderContent.getLastName()
            );
        } else if (entityContent instanceof TeamContent) {
            result = ((TeamContent) entityContent).getName();
        } else {
            throw new AssertionError("Unsupported entity type: " + entityDescriptor + '.');
        }

        descriptionCache.put(entityDescriptor, result);
        return result;
    }

    /**
     * Returns an ID-only reference when the account maps the entity to a remote ID. Otherwise it
     * builds a reference from the entity's identity_code and its organization's content, so the
     * server can match it. Only equipment, responder and team types can take that second path; an
     * unmapped organization, or any other type, throws AssertionError.
     */
    public final NodeReference getNodeReference(final EntityDescriptor entityDescriptor)
        throws RemoteException {

        NodeReference result = nodeReferenceCache.get(entityDescriptor);
        if (result != null) {
            return result;
        }

        final long resourceId = findRemoteId(entityDescriptor);
        final EntityType type = entityDescriptor.type;
        if (resourceId != -1) {
            result = new NodeReference(type, resourceId);
        } else {
            final Uri uri;
            switch (type) {
                case EQUIPMENT:
                    uri = EquipmentProvider.contentUri;
                    break;
                case RESPONDER:
                    uri = PersonProvider.contentUri;
                    break;
                case TEAM:
                    uri = TeamTable.contentUri;
                    break;
                default:
                    throw new AssertionError("Unsupported entity type: " + entityDescriptor + '.');
            }
            final String identityCode;
            final long organizationId;
            // Reads just the two columns needed for the reference, from the table chosen by type
            // above.
            try (Cursor cursor = queryNonNull(
                provider,
                withAppendedId(uri,
                    entityDescriptor.entityId
                ),
                new String[]{
                    "identity_code",
                    "organization_id",
                },
                null,
                null,
                null
            )) {
                if (cursor.moveToFirst()) {
                    identityCode = cursor.getString(0);
                    organizationId = cursor.getLong(1);
                } else {
                    throw new DatabaseException("Entity " + entityDescriptor + " does not exist.");
                }
            }
            // Goes through loadEntityContent, so the organization appears as ID-only content when
            // it has its own mapping, and the load is shared with the content cache.
            final OrganizationContent organizationContent = (OrganizationContent) loadEntityContent(
                new EntityDescriptor(
                    EntityType.ORGANIZATION,
                    organizationId
                )
            );
            result = new NodeReference(type, identityCode, organizationContent);
        }
        nodeReferenceCache.put(entityDescriptor, result);
        return result;
    }

    /**
     * Obtains the remote ID for the supplied entity, if available.
     *
     * @param entityDescriptor The target entity.
     * @return The remote ID for the entity, or {@code -1} if not available.
     */
    public final long findRemoteId(final EntityDescriptor entityDescriptor) throws RemoteException {

        // Looks up mapping rows of the kind sendHistoryRequest inserts, scoped to this account and
        // to the entity's type code and local ID. If several rows match, the first one the cursor
        // returns is used.
        try (Cursor cursor = queryNonNull(
            provider,
            IncidentResourceMapProvider.contentUri,
            new String[]{ "remote_id" },
            "user_account_id = ? and entity_type = ? and entity_id = ?",
            new String[]{
                Long.toString(syncEntity.id),
                Integer.toString(entityDescriptor.type.getCode()),
                Long.toString(entityDescriptor.entityId),
            },
            null
        )) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Reads every qualification row for the entity's local ID and type code. Metrics 2, 1 and 0
     * carry the certification number, expiration date and issue date in that order. One builder is
     * reused for all rows, so every field is set again on each pass. No rows yields the shared
     * empty set, and equal qualifications collapse into one in the HashSet.
     */
    @SuppressWarnings("unchecked")
    public final ImmutableSet<IncidentQualification> loadQualifications(
        final EntityDescriptor entityDescriptor
    ) throws RemoteException {

        try (Cursor qualificationsCursor = queryNonNull(
            provider,
            QualificationProvider.contentUri,
            new String[]{
                "code",
                "description",
                "certification_number",
                "expiration_date",
                "issue_date",
            },
            "entity_id = ? and entity_type = ?",
            new String[] {
                Long.toString(entityDescriptor.entityId),
                Integer.toString(entityDescriptor.type.getCode()),
            },
            null
        )) {
            final int qualificationsCount = qualificationsCursor.getCount();
            if (qualificationsCount == 0) {
                return (ImmutableSet<IncidentQualification>) ImmutableSet.EMPTY;
            } else {
                final IncidentQualification.Builder qualificationBuilder =
                    new IncidentQualification.Builder();
                final Set<IncidentQualification> responderQualifications =
                    new HashSet<>(qualificationsCount);
                // getCount does not move the cursor, so it is still before the first row and
                // moveToNext visits every row.
                while (qualificationsCursor.moveToNext()) {
                    final IncidentQualification qualification = qualificationBuilder
                        .setCode(qualificationsCursor.getString(0))
                        .setDescription(qualificationsCursor.getString(1))
                        .setMetric(2, qualificationsCursor.getString(2))
                        .setMetric(1, readDate(3, qualificationsCursor))
                        .setMetric(0, readDate(4, qualificationsCursor))
                        .build();
                    if (qualification == null) {
                        throw new NullPointerException("element is null.");
                    }
                    responderQualifications.add(qualification);
                }
                return new ImmutableSet<>(responderQualifications);
            }
        }
    }

    /**
     * Links one event in a request to its local row: the entity it concerns, the row URI to
     * update, and the failure count read from that row. The URI is null for events whose outcome
     * is not written back, such as team member events sent with a check-in.
     */
    public static final class PendingEvent {

        public final EntityDescriptor entityKey;
        public final Uri uri;
        public final int failureCount;

        public PendingEvent(
            final EntityDescriptor entityKey,
            final Uri uri,
            final int failureCount
        ) {
            this.entityKey = entityKey;
            this.uri = uri;
            this.failureCount = failureCount;
        }
    }

    /**
     * Returns events of one type for the incident in state 0 or 2, newest first, and the caller
     * owns and closes the cursor. This read goes through provider.query directly, not
     * queryNonNull.
     */
    public final Cursor queryPendingEvents(final int eventType, final long incidentId) throws RemoteException {
        return provider.query(
            EventProvider.contentUri,
            new String[]{
                "_id",
                "entity_type",
                "entity_id",
                "timestamp",
                "failures",
            },
            "incidents_id = ? and event_type = ? and (state = ? or state = ?)",
            new String[]{
                Long.toString(incidentId),
                Integer.toString(eventType),
                Integer.toString(0),
                Integer.toString(2),
            },
            "timestamp desc"
        );
    }

    /**
     * Sends a History API request to the server and processes the response.
     *
     * @return The index of the pending event to remove from the list and try again,
     *     {@code -1} on success, or {@code -2} if the results list is empty.
     */
    public final int sendHistoryRequest(
        final List<PendingEvent> pending,
        final AbstractHistoryRequest request
    ) throws RemoteException, WebException, OperationApplicationException {

        final long modTime = createdAt;
        final AbstractHistoryRequest.Response response;
        try {
            response =
                clientSession.sendAndUnwrap(
                    account,
                    request
                );
        } catch (final WebException e) {
            // Only a failure that reports index 0, or that carries no service error and so
            // defaults to 0, is handled here. An error at any other index is rethrown and ends the
            // run.
            final WebServiceError webServiceError = e.getWebServiceError();
            final int index = webServiceError != null ? webServiceError.getIndex().getValue() : 0;
            if (index != 0) {
                throw e;
            }
            final PendingEvent pendingEvent = pending.get(index);
            final Event event =
                request.getContent().getActions().get(index);
            // Counted as an I/O exception in the sync stats, so the sync framework sees that this
            // pass had a failure.
            syncResult.stats.numIoExceptions++;
            logger.warnFormat(
                "Event %s for %s to %s failed.",
                event.getType(),
                pendingEvent.entityKey,
                request.getUrl()
            );
            // The failure is written at once rather than batched. A stored count of 4 becomes 5
            // and the state becomes 3, which no pending-event query selects. A count of 1 becomes
            // 2 with state 2, so the event is retried on a later pass.
            if (pendingEvent.uri != null) {
                final int failures = pendingEvent.failureCount + 1;
                final int newState = (failures >= 5) ? 3 : 2;
                final ContentValues values = new ContentValues(3);
                values.put("failures", failures);
                values.put("state_mod_time", modTime);
                values.put("state", newState);
                provider.update(pendingEvent.uri, values, null, null);
            }
            // Returning the failed index lets syncPutHistory drop that event and resend the rest.
            return index;
        }
        final ImmutableList<AbstractHistoryRequest.ResponseContent> resultsList = response.getContent();
        if (!resultsList.isEmpty()) {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Responses are matched to events by position, so result i answers action i and
            // pending entry i.
            final int count = pending.size();
            for (int i = 0; i < count; i++) {
                final PendingEvent pendingEvent = pending.get(i);
                final Event event =
                    request.getContent().getActions().get(i);
                final AbstractHistoryRequest.ResponseContent responseContent = resultsList.get(i);

                // Update the local cache if the entity has not been created.
                final NodeReference entityKey = event.getEntityKey();
                // Only events sent without a remote ID, that is with content or identity code, can
                // learn a new remote ID from the response.
                if (!entityKey.getId().isPresent()) {
                    final NodeReference nodeReference = responseContent.getEntity();
                    if (nodeReference != null) {
                        if (nodeReference.getId().isPresent()) {
                            final long resourceId = nodeReference.getId().getAsLong();
                            // Updating the cache makes later events in this run refer to the
                            // entity by ID. The mapping row queued below lets findRemoteId find it
                            // in later runs once the batch is applied.
                            nodeReferenceCache.put(
                                pendingEvent.entityKey,
                                new NodeReference(
                                    pendingEvent.entityKey.type,
                                    resourceId
                                )
                            );
                            ops.add(
                                newInsert(IncidentResourceMapProvider.contentUri)
                                    .withValue(
                                        "entity_id",
                                        pendingEvent.entityKey.entityId
                                    )
                                    .withValue(
                                        "entity_type",
                                        pendingEvent.entityKey.type.getCode()
                                    )
                                    .withValue(
                                        "remote_id",
                                        resourceId
                                    )
                                    .withValue(
                                        "user_account_id",
                                        syncEntity.id
                                    )
                                    .build()
                            );
                        } else {
                            logger.warnFormat(
                                "No NodeReference ID in response to %s for %s (%s).",
                                request.getUrl(),
                                pendingEvent.entityKey,
                                entityKey.getIdentity()
                            );
                        }
                    } else {
                        logger.warnFormat(
                            "No NodeReference in response to %s for %s (%s).",
                            request.getUrl(),
                            pendingEvent.entityKey,
                            entityKey.getIdentity()
                        );
                    }
                }

                // Mark the event as completed.
                if (pendingEvent.uri != null) {
                    // State 1 marks the row done, and the pending queries select only states 0 and
                    // 2, so the row is not sent again.
                    final ContentProviderOperation.Builder builder =
                        newUpdate(pendingEvent.uri)
                            .withValue(
                                "state",
                                1
                            )
                            .withValue(
                                "state_mod_time",
                                modTime
                            );
                    // The server's event ID is stored only when the response carries one;
                    // otherwise that column is left as it was.
                    final NumericId remoteId = responseContent.getId();
                    if (remoteId.isPresent()) {
                        builder.withValue(
                            "remote_event_id",
                            remoteId.getAsLong()
                        );
                    }
                    ops.add(builder.build());
                }
            }
            // All mapping inserts and state updates for one response go to the provider in a
            // single applyBatch call after the loop.
            if (!ops.isEmpty()) {
                provider.applyBatch(ops);
            }
        } else {
            logger.warnFormat("Results list for %s is empty.", request.getUrl());
            // -2 tells syncPutHistory to stop. No row was marked, so the same events stay pending
            // for a later run.
            return -2;
        }
        return -1;
    }

    /**
     * Sends each pending event of type 10, newest first, as its own check-in request. A team
     * check-in also carries one event per team member, each parented to the team's reference and
     * tied to no row, so only the team's row is marked done or failed. The returned index is not
     * used, because a failure at index 0 is already recorded on the row.
     */
    public final void syncCheckIns(
        final UUID deviceUuid,
        final long incidentId
    ) throws RemoteException, WebException, OperationApplicationException {

        final String addedMessage = resourceAddedText;

        final Event.Builder builder = new Event.Builder();

        try (Cursor eventsCursor = queryPendingEvents(10, incidentId)) {
            while (eventsCursor.moveToNext()) {
                final Uri uri = withAppendedId(EventProvider.contentUri, eventsCursor.getLong(0));
                final EntityDescriptor entityDescriptor = new EntityDescriptor(
                    EntityType.checkCode(
                        eventsCursor.getInt(1)
                    ),
                    eventsCursor.getLong(2)
                );
                final Instant timestamp = Instant.ofEpochMilli(eventsCursor.getLong(3));
                final int failures = eventsCursor.getInt(4);

                // Fetched once so the same team text also fills each member's message below.
                final String subjectText = getEntityDescription(entityDescriptor);
                setEventAction(builder, entityDescriptor, 2, 1, timestamp);
                builder.setActionText(
                    String.format(
                        addedMessage,
                        subjectText,
                        checkInLabel
                    )
                );
                // The builder is shared with member events, so a parent left from an earlier
                // team's members must be cleared before the subject event is built.
                builder.setParent(null);
                final Event event = builder.build();

                final ImmutableList.ListBuilder<Event> eventsBuilder =
                    new ImmutableList.ListBuilder<>(4);
                final ImmutableList.ListBuilder<PendingEvent> pendingBuilder =
                    new ImmutableList.ListBuilder<>(4);
                eventsBuilder.add(event);
                pendingBuilder.add(new PendingEvent(entityDescriptor, uri, failures));

                if (entityDescriptor.type == EntityType.TEAM) {
                    // Whatever reference setEventAction attached to the team, remote ID or
                    // identity code, becomes each member's parent.
                    final NodeReference parentNodeReference = event.getEntityKey();
                    try (Cursor teamMembersCursor = queryNonNull(
                        provider,
                        TeamMemberTable.contentUri,
                        new String[]{
                            "entity_type",
                            "entity_id",
                        },
                        "team_id = ?",
                        new String[]{ Long.toString(entityDescriptor.entityId) },
                        null
                    )) {
                        while (teamMembersCursor.moveToNext()) {
                            final EntityDescriptor memberDescriptor = new EntityDescriptor(
                                EntityType.checkCode(
                                    teamMembersCursor.getInt(0)
                                ),
                                teamMembersCursor.getLong(1)
                            );
                            final String memberName =
                                getEntityDescription(memberDescriptor);
                            // Member events reuse the team event's timestamp and use object change
                            // 0 instead of the 1 used for the subject.
                            setEventAction(
                                builder,
                                memberDescriptor,
                                2,
                                0,
                                timestamp
                            );
                            // Each member's message names the member and then the team, in place
                            // of the check-in label.
                            builder.setActionText(
                                String.format(
                                    addedMessage,
                                    memberName,
                                    subjectText
                                )
                            );
                            builder.setParent(parentNodeReference);
                            eventsBuilder.add(builder.build());
                            pendingBuilder.add(
                                new PendingEvent(memberDescriptor, null, 0)
                            );
                        }
                    }
                }
                sendHistoryRequest(
                    pendingBuilder.build(),
                    new CheckInRequest(
                        new AbstractHistoryRequest.RequestContent(
                            deviceUuid,
                            eventsBuilder.build()
                        )
                    )
                );
            }
        }
    }

    /**
     * Synchronizes pending CHECKOUT events.
     *
     * @throws RemoteException When there's a problem with the content provider.
     * @throws WebException    When a request to the server fails.
     */
    public final void syncCheckOuts(final UUID deviceUuid, final long incidentId)
        throws RemoteException, WebException, OperationApplicationException {

        // Each pending event of type 11 goes as a single-event request, newest first, so one
        // failing check-out never holds back another.
        final String movedMessage = resourceMovedText;

        final Event.Builder builder = new Event.Builder();

        try (Cursor cursor = queryPendingEvents(11, incidentId)) {
            while (cursor.moveToNext()) {
                final Uri uri = withAppendedId(EventProvider.contentUri, cursor.getLong(0));
                final EntityDescriptor entityDescriptor = new EntityDescriptor(
                    EntityType.checkCode(cursor.getInt(1)),
                    cursor.getLong(2)
                );
                final Instant timestamp = Instant.ofEpochMilli(cursor.getLong(3));
                final int failures = cursor.getInt(4);
                setEventAction(
                    builder,
                    entityDescriptor,
                    0,
                    1,
                    timestamp
                );
                // The message names the entity and then the off-scene label as its target.
                builder.setActionText(
                    String.format(
                        movedMessage,
                        getEntityDescription(entityDescriptor),
                        offSceneLabel
                    )
                );
                final CheckOutRequest request = new CheckOutRequest(
                    new AbstractHistoryRequest.RequestContent(
                        deviceUuid,
                        ImmutableList.of(
                            builder.build()
                        )
                    )
                );
                sendHistoryRequest(
                    ImmutableList.of(
                        new PendingEvent(
                            entityDescriptor,
                            uri,
                            failures
                        )
                    ),
                    request
                );
            }
        }
    }

    /**
     * Sends up to 50 pending PUT_HISTORY events in one request.
     *
     * @return {@code true} if there were pending PUT_HISTORY events to process.
     * @throws RemoteException When there's a problem with the content provider.
     * @throws WebException    When a request to the server fails.
     */
    public final boolean syncPutHistory(final UUID deviceUuid, final long incidentId)
        throws RemoteException, OperationApplicationException, WebException {

        // Becomes true once the query finds rows, and tells execute to call again.
        boolean result = false;

        final String locationMessage = this.resourceLocationText;

        final ArrayList<Event> events;
        final ArrayList<PendingEvent> pending;
        // Oldest events first, in state 0 or 2, with the URI carrying a limit of 50 and an offset
        // of 0. Rows this call marks done or failed for good drop out, so the next call picks up
        // the rest.
        try (Cursor cursor = queryNonNull(
            provider,
            withLimitOffset(EventProvider.contentUri, 50, 0),
            new String[]{
                "_id",
                "entity_type",
                "entity_id",
                "latitude",
                "longitude",
                "timestamp",
                "failures",
            },
            "incidents_id = ? and event_type = ? and (state = ? or state = ?)",
            new String[]{
                Long.toString(incidentId),
                Integer.toString(12),
                Integer.toString(0),
                Integer.toString(2),
            },
            "timestamp asc"
        )) {
            final int count = cursor.getCount();
            if (count == 0) {
                return result;
            }
            result = true;
            events = new ArrayList<>(count);
            pending = new ArrayList<>(count);
            final Event.Builder builder = new Event.Builder();
            // The action is set once for the whole batch with a null entity type. Every other
            // field is overwritten for each row.
            builder.setAction(12, 0, null);
            while (cursor.moveToNext()) {
                final long localEventId = cursor.getLong(0);
                final EntityDescriptor entityDescriptor = new EntityDescriptor(
                    EntityType.checkCode(
                        cursor.getInt(1)
                    ),
                    cursor.getLong(2)
                );
                // A null or empty coordinate is sent as null. Any other text must parse as a
                // decimal, or BigDecimal throws NumberFormatException.
                final String latitudeString = cursor.getString(3);
                final BigDecimal latitude =
                    (latitudeString == null || latitudeString.length() == 0) ?
                        null : new BigDecimal(latitudeString);
                final String longitudeString = cursor.getString(4);
                final BigDecimal longitude =
                    (longitudeString == null || longitudeString.length() == 0) ?
                        null : new BigDecimal(longitudeString);
                final Instant timestamp = Instant.ofEpochMilli(cursor.getLong(5));
                final int failures = cursor.getInt(6);

                builder.setActionText(
                    String.format(
                        locationMessage,
                        getEntityDescription(entityDescriptor)
                    )
                );
                // Location events carry only the node reference, never full content, so an entity
                // without a remote mapping is sent by identity code and organization.
                builder.setEntity(
                    new EntityWrapper(
                        null,
                        getNodeReference(entityDescriptor),
                        null
                    )
                );
                builder.setLatitude(latitude);
                builder.setLongitude(longitude);
                builder.setTimestamp(timestamp);
                events.add(builder.build());
                pending.add(
                    new PendingEvent(
                        entityDescriptor,
                        withAppendedId(EventProvider.contentUri, localEventId),
                        failures
                    )
                );
            }
        }
        // Each failure at index 0 removes that event from both lists, which stay aligned by
        // position, and resends the rest. For events A, B and C with A failing, the second request
        // carries B and C. The loop stops on success, on an empty results list, or once every
        // event has been removed.
        int pendingEventToCancel;
        do {
            pendingEventToCancel =
                sendHistoryRequest(
                    pending,
                    new PutHistoryRequest(
                        new AbstractHistoryRequest.RequestContent(
                            deviceUuid,
                            events
                        )
                    )
                );
            if (pendingEventToCancel >= 0) {
                pending.remove(pendingEventToCancel);
                events.remove(pendingEventToCancel);
            }
        } while (pendingEventToCancel >= 0 && !events.isEmpty());
        // True whenever the query found events, even if every one of them failed, unless the server
        // answered with an empty results list and nothing was written (the events would be found
        // again at once).
        return result && pendingEventToCancel != -2;
    }

    /**
     * Builds the operation from an account membership. Each build call gives a new operation with
     * empty caches and its own creation time.
     */
    public static final class Builder extends BaseSyncOperation.OperationBuilder {

        public Builder(final AccountMembership accountMembership) {
            super(accountMembership);
        }

        /**
         * Returns a new {@link HistorySyncOperation} instance to perform the operation.
         */
        @Override
        public final SyncOperation build() {
            return new HistorySyncOperation(this);
        }
    }
}
