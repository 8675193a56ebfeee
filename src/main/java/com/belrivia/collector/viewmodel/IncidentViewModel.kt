package com.belrivia.collector.viewmodel

import android.accounts.Account
import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.BaseColumns
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.immutable.ImmutableList
import app.sync.CollectorDbHelper
import app.values.EntityDescriptor
import app.values.EntityIdentity2
import app.values.OptionalLong
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.belrivia.auth.AccountLoadTask
import com.belrivia.collector.services.LocationTrackingService
import com.belrivia.util.EntityType
import com.belrivia.util.providers.AccountMembership
import com.belrivia.util.providers.Incident
import provider.contracts.AccountContract
import provider.contracts.EventProvider
import provider.contracts.EventRecord
import provider.contracts.IncidentProvider
import provider.contracts.PersonProvider
import provider.contracts.TeamTable
import java.lang.ref.WeakReference
import java.util.NoSuchElementException
import org.joda.time.Instant

/**
 * Manages data that concerns an incident reported by an
 * application user.
 *
 * @param application The application context.
 */
class IncidentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Performs the complex query to get the data about
     * an incident. This query is executed on a background
     * thread.
     */
    class JoinHistoryLoadTask internal constructor(viewModel: IncidentViewModel,
        joinHistoryId: Long) : AsyncTask<Void, Void, JoinSnapshot?>() {
        /**
         * The database that contains the data.
         */
        private val database: SQLiteDatabase
        /**
         * This is the join_history _id that is looked up in doInBackground.
         */
        private val joinHistoryId: Long
        /**
         * A weak reference keeps the task from holding a cleared view model alive. onPostExecute
         * drops the result if the view model has been collected.
         */
        private val viewModel: WeakReference<IncidentViewModel?>

        /**
         * Runs the query on a background thread.
         * @param voids Unused.
         * @return The result of the query.
         */
        override fun doInBackground(vararg voids: Void?): JoinSnapshot? {
            // These are assigned inside the cursor block and read after it is closed.
            val entity: EntityDescriptor
            val incidentId: Long
            database.query(
                "join_history",
                arrayOf("entity_type", "entity_id", "incidents_id"),
                "_id = ?",
                arrayOf(java.lang.Long.toString(joinHistoryId)),
                null,
                null,
                null
            ).use { cursor ->
                // Read the ID of the incident.
                if (!cursor.moveToFirst()) {
                    // With no matching row the task yields null, and onPostExecute then leaves
                    // every LiveData unchanged.
                    Log.e(
                        "IncidentViewModel",
                        "join_history record with ID $joinHistoryId does not exist."
                    )
                    return null
                }
                entity = EntityDescriptor(
                    EntityType.checkCode(cursor.getInt(0)),
                    cursor.getLong(1)
                )
                // The incident ID selects the incident. queryIncident stores the incident's
                // user_accounts_id in tertiary, and that value then selects the user account.
                incidentId = cursor.getLong(2)
            }

            // The incident under which the current user is participating.
            val incident =
                queryIncident(incidentId, database)

            // The information about the current application user.
            return JoinSnapshot(
                queryEvents(database, incidentId, entity), incident,
                queryUserAccount(incident.tertiary.value, database),
                queryEntity(database, entity)
            )
        }

        /**
         * Sets the data after the query is complete.
         * @param snapshot The result of the query.
         */
        override fun onPostExecute(snapshot: JoinSnapshot?) {
            // A null snapshot means the lookup failed, and nothing is applied.
            super.onPostExecute(snapshot)
            if (snapshot != null) {
                val viewModel = viewModel.get()
                // Results are applied only while syncState is 1. After onCleared sets it to 3, a
                // late result is ignored.
                if (viewModel != null && viewModel.syncState == 1) {

                    // Initialize the data.
                    viewModel.incident.setValue(snapshot.incident)
                    // incident and userAccount are both set before startTracking runs below, so
                    // its null check passes.
                    viewModel.userAccount.setValue(snapshot.userAccount)
                    viewModel.entity.setValue(snapshot.entityInfo)
                    viewModel.events.setValue(snapshot.events)
                    // Setting 2 before startTracking means a later result from another task can no
                    // longer overwrite these values.
                    viewModel.syncState = 2

                    // Start the tracking service.
                    if (viewModel.pendingStart) {
                        // The flag is cleared before the call so a second result cannot start the
                        // service again.
                        viewModel.pendingStart = false
                        viewModel.startTracking()
                    }
                }
            }
        }

        init {

            // Copy the parameters to local fields.
            database = viewModel.database
            // The database is copied here so doInBackground never dereferences the view model from
            // the background thread.
            this.joinHistoryId = joinHistoryId
            this.viewModel = WeakReference(viewModel)
        }
    }

    /**
     * The result of a query against the database.
     *
     * @param incident Data about the incident.
     * @param userAccount Data about the current application user.
     * @param entityInfo Data about the entity that is participating
     * in the incident.
     * @param events The most recent inbound events.
     */
    class JoinSnapshot internal constructor(
        val events: KeyedRecord,
        val incident: Incident,
        val userAccount: AccountMembership,
        val entityInfo: EntityInfo
    )

    /**
     * Flags that indicate the synch state of this object
     * with the local database. The value is one of the
     * following:
     *
     *  * 0: Initializing.
     *  * 1: Loading data.
     *  * 2: Data loading complete.
     *  * 3: Final state.
     */
    var syncState = 0

    /**
     * Set to `true` when the service should start tracking
     * the user after the database query is finished.
     */
    private var pendingStart = false

    /**
     * The ID of the join_history row that joined the
     * current user to the current incident.
     */
    var joinHistoryId: Long = 0

    /**
     * Set once the notification permission has been requested, so it is asked at most once.
     */
    var notificationPermissionRequested = false

    /**
     * Set once location updates have been requested for this incident.
     */
    var locationRequested = false

    /**
     * Set to `true` when the location tracking service
     * is running.
     */
    private var serviceRunning = false

    /**
     * The database that contains the data.
     */
    private val database: SQLiteDatabase

    /**
     * The most recent inbound events of the current incident.
     */
    @JvmField val events: EventsLiveData

    /**
     * The incident under which the current user is
     * participating.
     */
    @JvmField val incident: IncidentLiveData

    /**
     * The entity that is participating in the incident.
     */
    @JvmField val entity: EntityLiveData

    /**
     * The current information for the current application user.
     */
    @JvmField val userAccount: UserAccountLiveData

    /**
     * `true` if the data is currently in the process of
     * being loaded; otherwise, `false`.
     */
    var isLoading = false

    /**
     * Initializes a new instance of this class.
     * @param application The application context.
     */
    init {
        // The observers post onChange to the main thread, where LiveData.setValue must be called.
        val handler = Handler(Looper.getMainLooper())
        val helper =
            CollectorDbHelper.getInstance(application)
        // All four LiveData objects share this one readable database.
        database = helper.readableDatabase
        val resolver = application.contentResolver
        events =
            EventsLiveData(database, resolver, handler)
        incident =
            IncidentLiveData(database, resolver, handler)
        entity = EntityLiveData(database, resolver, handler)
        userAccount =
            UserAccountLiveData(database, resolver, handler)
    }

    /**
     * Indicates that this instance is no longer used.
     */
    override fun onCleared() {

        // Stop the location tracking service.
        val context: Context = getApplication()
        // State 3 makes any JoinHistoryLoadTask still running discard its result in onPostExecute.
        syncState = 3
        // This is reset so that startTracking would launch the service again if it were called.
        serviceRunning = false
        context.stopService(Intent(context, LocationTrackingService::class.java))
    }

    /**
     * The location permission was granted: tracking starts as when the settings are satisfied.
     */
    fun onLocationPermissionGranted() {
        onLocationSettingsSatisfied()
    }

    /**
     * The location settings allow tracking: records the request and starts tracking.
     */
    fun onLocationSettingsSatisfied() {
        locationRequested = true
        startTracking()
    }

    /**
     * Starts tracking the location of the current user.
     */
    fun startTracking() {

        // Don't start a new tracking operation while the
        // current operation is still in progress.
        if (serviceRunning) {
            // Repeated calls while the service runs are no-ops.
            return
        }

        // This operation cannot be performed until the incident
        // and user account information has been loaded.
        val incident = incident.getValue()
        val userAccount = userAccount.getValue()
        if (incident == null || userAccount == null) {
            // The start is deferred, and JoinHistoryLoadTask.onPostExecute calls startTracking
            // once both values are loaded.
            pendingStart = true
            return
        }

        // Start the location tracking service.
        serviceRunning = true
        // serviceRunning is already true here, so a reentrant call returns early.
        val context: Context = getApplication()
        val key1 = "com.belrivia.entity"
        val intent = Intent(context, LocationTrackingService::class.java)
            .putExtra(key1, userAccount.responder)
            .putExtra("incident_id", incident.primary.value)
            .putExtra("com.belrivia.collector.join_history_id", joinHistoryId)
        // The intent carries the responder, the incident's primary ID and joinHistoryId as extras.
        context.startService(intent)
    }

    /**
     * Base class for live data classes in this app. These
     * classes are based on database records in provider data.
     *
     * @param T The type of record over which instances of
     * [ContentLiveData] can observe.
     */
    abstract class ContentLiveData<T> internal constructor(
        /**
         * The database that contains the data.
         */
        private val database: SQLiteDatabase, resolver: ContentResolver, handler: Handler?
    ) :
        LiveData<T?>() {
        /**
         * A content resolver that registers the content
         * observer.
         */
        private val resolver: ContentResolver?

        /**
         * A content observer that responds to changes in the
         * content provider.
         */
        private val observer: ContentObserver?

        /**
         * `true` while the data represented by this object
         * is being observed; otherwise, `false`.
         */
        private var observing = false

        /**
         * Creates the specific URI of the data record
         * represented by the instance of this class.
         *
         * @param data An object that represents a specific
         * record of provider data.
         *
         * @return The URI, or `null` if a URI cannot be
         * created.
         */
        abstract fun uriFor(data: T): Uri?

        /**
         * Loads the specified type of data.
         *
         * @param database The database that contains the
         * data.
         * @param data On input, an object that contains
         * identifiers that are needed to query the data.
         * The current data when the loading
         * began.
         *
         * @return The data that was loaded, or `data` if the
         * data could not be loaded.
         */
        abstract fun load(database: SQLiteDatabase?, data: T): T
        /**
         * Initializes a new instance of this class.
         *
         * @param database The database that contains the data.
         * @param resolver The content resolver that performs
         * the query.
         * @param handler A handler.
         */
        init {

            // Copy the navigation properties to local fields.
            this.resolver = resolver

            // Create the content observer.
            observer = ContentChangeObserver(handler)
        }

        /**
         * Reloads the current record off the main thread when its content changes.
         */
        inner class ContentChangeObserver(handler: Handler?) : ContentObserver(handler) {
                val owner: ContentLiveData<T> get() = this@ContentLiveData

                /**
                 * Responds to data changes in the content provider.
                 *
                 * @param selfChange Passed to the base class.
                 */
                override fun onChange(selfChange: Boolean) {
                    // With a main-looper handler this runs on the main thread, so the reload below
                    // is moved to THREAD_POOL_EXECUTOR.
                    super.onChange(selfChange)
                    val data: T? = value
                    // A change can arrive before any record is loaded. There are then no
                    // identifiers to query with, so nothing is reloaded.
                    if (data == null) {
                        Log.w("IncidentViewModel",
                            "Received changed notification when current value is null.")
                    } else {
                        // The observer, the database and the current value are handed to the task.
                        val task = AccountLoadTask(
                            this, database, data, 1)
                        val executor = AsyncTask.THREAD_POOL_EXECUTOR
                        executor.execute(task)
                    }
                }
        }

        /**
         * Registers the content observer when the data
         * represented by this object is being observed
         * from the UI.
         */
        override fun onActive() {

            // Register the content observer.
            observing = true
            // If no value exists yet, registration waits until setValue is given non-null data
            // while observing is true.
            val data = value
            if (data != null) {
                // With notifyForDescendants false, only changes to this URI or its ancestors are
                // delivered.
                val uri: Uri? = uriFor(data) as Uri?
                resolver!!.registerContentObserver(uri, false, observer!!)
            }
        }

        /**
         * Unregisters the content observer when the data
         * represented by this object is no longer being
         * observed from the UI.
         */
        override fun onInactive() {
            // This is cleared so that setValue stops re-registering while nothing observes this
            // object.
            observing = false
            resolver!!.unregisterContentObserver(observer!!)
        }

        /**
         * Changes the value of this object. If there are
         * UI elements that are observing this object, then
         * those elements will be notified of the change.
         *
         * @param data The data to associate with this object.
         */
        public override fun postValue(data: T?) {
            super.postValue(data)
        }

        public override fun setValue(data: T?) {
            super.setValue(data)
            // Unregistering first keeps the observer attached to at most one URI, the one for the
            // current value.
            resolver!!.unregisterContentObserver(observer!!)
            // Registration is skipped for null data or when there are no active observers.
            if (data != null && observing) {
                val uri: Uri
                // A null URI from uriFor throws here.
                uri = uriFor(data)!!
                resolver.registerContentObserver(uri, false, observer)
            }
        }

    }

    /**
     * Represents and tracks the most recent inbound
     * events of an incident.
     */
    class EventsLiveData(
        database: SQLiteDatabase?,
        resolver: ContentResolver?,
        handler: Handler?
    ) : ContentLiveData<KeyedRecord>(database!!, resolver!!, handler) {
        override fun uriFor(event: KeyedRecord): Uri {
            // Every KeyedRecord maps to the same table-wide URI, whatever its incident or owner.
            return EventProvider.contentUri
        }

        override fun load(database: SQLiteDatabase?, event: KeyedRecord): KeyedRecord {
            // A null owner reruns the incident-wide query; otherwise only that entity's events are
            // reloaded.
            val entity = event.owner
            // rowId holds the incident ID, as queryEvents stores it.
            val incidentId = event.rowId
            return if (entity == null) {
                queryEvents(
                    database,
                    incidentId, null
                )
            } else {
                queryEvents(
                    database,
                    incidentId, entity
                )
            }
        }
    }

    /**
     * Represents and tracks the specific incident
     * under which an entity is participating.
     */
    class IncidentLiveData(
        database: SQLiteDatabase?,
        resolver: ContentResolver?,
        handler: Handler?
    ) : ContentLiveData<Incident>(database!!, resolver!!, handler) {
        override fun uriFor(incident: Incident): Uri? {
            // The URI is the incident content URI with the incident's primary ID appended.
            return ContentUris.withAppendedId(
                IncidentProvider.contentUri,
                incident.primary.value
            )
        }

        override fun load(database: SQLiteDatabase?, incident: Incident): Incident {
            // A missing row makes queryIncident throw NoSuchElementException.
            return queryIncident(
                incident.primary.value,
                database
            )
        }
    }

    /**
     * Represents and tracks the entity that is
     * participating in an incident.
     */
    class EntityLiveData(
        database: SQLiteDatabase?,
        resolver: ContentResolver?,
        handler: Handler?
    ) : ContentLiveData<EntityInfo>(database!!, resolver!!, handler) {
        override fun uriFor(info: EntityInfo): Uri? {
            val entity = info.entity
            // Only responders and teams have a content URI. Any other type throws, and setValue
            // lets the exception propagate.
            return when (entity.type) {
                EntityType.RESPONDER -> ContentUris.withAppendedId(
                    PersonProvider.contentUri,
                    entity.entityId
                )
                EntityType.TEAM -> ContentUris.withAppendedId(
                    TeamTable.contentUri,
                    entity.entityId
                )
                else -> throw IllegalArgumentException("Unsupported entity type.")
            }
        }

        override fun load(database: SQLiteDatabase?, info: EntityInfo): EntityInfo {
            // Reloading repeats both lookups in queryEntity, first the entity row and then its
            // organization row.
            return queryEntity(
                database,
                info.entity
            )
        }
    }

    /**
     * Represents and tracks the current application
     * user's account.
     */
    class UserAccountLiveData(
        database: SQLiteDatabase?,
        resolver: ContentResolver?,
        handler: Handler?
    ) : ContentLiveData<AccountMembership>(database!!, resolver!!, handler) {
        override fun uriFor(account: AccountMembership): Uri? {
            // The same id is used for the observed URI and for the user_account_id lookup in load.
            return ContentUris.withAppendedId(
                AccountContract.contentUri, account.id
            )
        }

        override fun load(database: SQLiteDatabase?, account: AccountMembership): AccountMembership {
            return queryUserAccount(
                account.id,
                database
            )
        }
    }

    /**
     * These queries need no view model instance, so both the background task and the LiveData
     * reloaders can call them.
     */
    companion object {
        /**
         * Gets an array of objects that identify the
         * most recent inbound events.
         * @param database The database that contains the data.
         * @param rowId The ID of the incident.
         * @param event Identifies the entity for which the
         * data is queried, or `null` to query the events of
         * the incident.
         * @return An object that holds an immutable list of the
         * most recent inbound events.
         */
        fun queryEvents(
            database: SQLiteDatabase?, rowId: Long,
            event: EntityDescriptor?
        ): KeyedRecord {

            // Specify the columns that specify the incident.
            val columns = arrayOf(
                BaseColumns._ID,
                "timestamp",
                "parent_name"
            )

            // Specify the entity, or null to get events about the incident.
            val cursor: Cursor
            // Both queries keep event_type 0 and sort newest first. An entity adds entity_id and
            // entity_type filters.
            cursor = if (event == null) {
                database!!.query(
                    "events", columns,
                    "incidents_id = ? and event_type = ?",
                    arrayOf(
                        java.lang.Long.toString(rowId),
                        "0"
                    ),
                    null, null, "timestamp desc"
                )
            } else {
                database!!.query(
                    "events", columns,
                    "incidents_id = ? and event_type = ? and entity_id = ? and entity_type = ?",
                    arrayOf(
                        java.lang.Long.toString(rowId),
                        "0",
                        java.lang.Long.toString(event.entityId),
                        java.lang.Integer.toString(event.type.code)
                    ), null, null, "timestamp desc"
                )
            }

            // Populate the collection with the events.
            try {
                // The array is sized from the cursor's row count, so the growth branch below runs
                // only if more rows arrive than were counted.
                var array = arrayOfNulls<EventRecord>(cursor.getCount())
                var count = 0
                while (cursor.moveToNext()) {
                    // The timestamp column is read as epoch milliseconds.
                    val e = EventRecord(
                        cursor.getLong(0),
                        Instant.ofEpochMilli(cursor.getLong(1)), cursor.getString(2)
                    )
                    if (array.size <= count) {
                        // The array grows by half its size. For example, 10 slots grow to 15.
                        val newSize = array.size / 2 + array.size
                        val z = arrayOfNulls<EventRecord>(newSize)
                        System.arraycopy(array, 0, z, 0, count)
                        array = z
                    }
                    array[count++] = e
                }
                val events: ImmutableList<EventRecord?>?
                events = if (count == 0) {
                    ImmutableList.of()
                } else if (count == array.size) {
                    ImmutableList(array, 0, count)
                } else {
                    val array2 =
                        arrayOfNulls<EventRecord>(count)
                    System.arraycopy(array, 0, array2, 0, count)
                    ImmutableList(array2, 0, count)
                }
                // EventsLiveData.load reads rowId and owner back from this record to rerun the
                // same query.
                return KeyedRecord(rowId, event, events as ImmutableList<EventRecord?>?)
            } finally {
                // The cursor is closed even when building the list throws.
                cursor.close()
            }
        }

        /**
         * Gets the administrative record that contains data
         * about the specified incident.
         *
         * @param rowId The ID of the incident.
         * @param database A source of database information.
         *
         * @return The requested information.
         *
         * @exception java.util.NoSuchElementException
         * `rowId` does not exist in the database.
         */
        fun queryIncident(rowId: Long, database: SQLiteDatabase?): Incident {
            // The column order in this projection fixes the cursor indexes read below.
            database!!.query(
                "incidents",
                arrayOf(
                    "count_equipment",
                    "count_patients_0",
                    "count_patients_1",
                    "count_patients_2",
                    "count_patients_3",
                    "count_patients_4",
                    "count_responders",
                    "count_teams",
                    "name",
                    "started",
                    "ended",
                    "user_accounts_id"
                ),
                "_id = ?",
                arrayOf(rowId.toString()),
                null, null, null
            )
                .use { cursor ->

                // Read the information about the incident.
                if (!cursor.moveToFirst()) {
                    throw NoSuchElementException(
                        "Incident with ID $rowId not found."
                    )
                }
                val startTime: Instant?
                var temp = cursor.getLong(9)
                // A timestamp of 0 or less, including a NULL column that reads as 0, gives no
                // start time.
                startTime = if (temp > 0L) Instant.ofEpochMilli(temp) else null
                var endTime: Instant? = null
                temp = cursor.getLong(10)
                // A missing or non-positive end timestamp leaves endTime null.
                if (temp > 0L) {
                    endTime = Instant.ofEpochMilli(temp)
                }

                // Create the result object.
                val builder =
                    Incident.IncidentBuilder()
                builder.primary = OptionalLong(rowId)
                // Each value comes from the projection index shown, and negative values clamp to
                // 0. Reordering the projection would shift every builder field.
                var temp2 = cursor.getInt(0)
                builder.minorCount = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(1)
                builder.seriousCount = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(2)
                builder.severeCount = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(3)
                builder.fatalCount = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(4)
                builder.flags = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(5)
                builder.rating = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(6)
                builder.status = if (temp2 >= 0) temp2 else 0
                temp2 = cursor.getInt(7)
                builder.moderateCount = if (temp2 >= 0) temp2 else 0
                builder.text = cursor.getString(8)
                builder.startTime = startTime
                builder.endTime = endTime
                // tertiary carries user_accounts_id, which JoinHistoryLoadTask uses to load the
                // user account.
                builder.tertiary = OptionalLong(cursor.getLong(11))
                return Incident(builder)
            }
        }

        /**
         * Queries the database to get summary data
         * about a resource.
         *
         * @param database The database that contains the
         * information.
         * @param entity The ID that represents the entity
         * within the ID namespace of the organization.
         * @return The summary data.
         *
         * @exception NoSuchElementException The parameters do
         * not match any resource.
         * @exception UnsupportedOperationException The entity
         * type is not supported.
         */
        fun queryEntity(
            database: SQLiteDatabase?,
            entity: EntityDescriptor
        ): EntityInfo {
            var tableName: String
            val columnsIn: Array<String>
            val queryString: String
            val builder =
                EntityIdentity2.EntityIdentityBuilder(entity.type)
            // An unsupported type throws before any query runs.
            when (entity.type) {
                EntityType.RESPONDER -> {
                    tableName = "people"
                    columnsIn = arrayOf(
                        "identity_code",
                        "organization_id"
                    )
                    queryString = "person_id = ?"
                }
                EntityType.TEAM -> {
                    tableName = "teams"
                    columnsIn = arrayOf(
                        "identity_code",
                        "organization_id"
                    )
                    queryString = "team_id = ?"
                }
                else -> throw UnsupportedOperationException(
                    "Entity type is not supported.")
            }

            // Query the database for information about the representative.
            val args = arrayOf(entity.entityId.toString())
            // The organization ID from the first query is the key for the second.
            var organizationId: Long
            database!!.query(tableName, columnsIn, queryString, args,
                null, null, null).use { cursor ->

                    // Read the ID code of the resource.
                    if (!cursor.moveToFirst()) {
                        // A missing entity row stops before the organization lookup.
                        throw NoSuchElementException(
                            "Resource $entity was not found.")
                    }
                    builder.setIdentityCode(cursor.getString(0))
                    organizationId = cursor.getLong(1)
                }

            // Query the database for information about the organization.
            tableName = "organizations"
            val selection = "organization_id = ?"
            // The one-element args array is reused, so only its value changes.
            args[0] = organizationId.toString()
            database.query(
                tableName, arrayOf(
                "country", "territory",
                "resource_category", "identity_code"
            ), selection, args, null,
                null, null).use { cursor ->

                    // Read the information about the organization.
                    if (!cursor.moveToFirst()) {
                        // A dangling organization_id throws even though the entity row was found.
                        throw NoSuchElementException("Organization with ID " +
                                "$organizationId was not found.")
                    }
                    builder.setOrganizationCountry(cursor.getString(0))
                    builder.setOrganizationTerritory(cursor.getString(1))
                    builder.organizationCategory =
                        CodeTables.checkCategory(cursor.getInt(2))
                    builder.setOrganizationIdentityCode(cursor.getString(3))
                }

            // Describe the entity.
            return EntityInfo(entity, EntityIdentity2(builder))
        }

        /**
         * Gets the data about a user account.
         *
         * @param rowId The primary key of the user account in
         * its database table.
         * @param database The database that contains the data.
         *
         * @return The non null user account information.
         *
         * @exception NoSuchElementException There is no record
         * for the specified user account.
         * @exception IllegalArgumentException The `identity_state`
         * column has an invalid value.
         */
        fun queryUserAccount(
            rowId: Long,
            database: SQLiteDatabase?
        ): AccountMembership {
            // The row is matched on user_account_id, not on _id.
            database!!.query(
                "user_accounts",
                arrayOf(
                    "account_name",
                    "account_type",
                    "feature_identity_verification",
                    "feature_tag",
                    "feature_track",
                    "identity_state",
                    "organization_id",
                    "person_id",
                    "team_id",
                    "user_type"
                ),
                "user_account_id = ?",
                arrayOf(rowId.toString()),
                null, null, null
            ).use { cursor ->

                // Load the information about the account.
                if (!cursor.moveToFirst()) {
                    throw NoSuchElementException(
                        "User account with ID $rowId does not exist.")
                }
                val builder = AccountMembership.Builder()
                // The id the row was matched on; UserAccountLiveData observes and reloads by it.
                builder.setId(rowId)
                builder.setAccount(
                    Account(
                        cursor.getString(0),
                        cursor.getString(1)))
                // Column indexes 2, 3 and 4 are the three feature_ columns, in projection order.
                builder.setFlag(4, cursor, 2)
                builder.setFlag(1, cursor, 3)
                builder.setFlag(2, cursor, 4)
                val state = cursor.getInt(5)
                // Only identity states 0 to 3 are accepted. Any other value throws
                // IllegalArgumentException.
                if (state == 0 || state == 1 || state == 2 || state == 3) {
                    builder.state = state
                } else throw IllegalArgumentException(
                    "The identity state is invalid.")
                // Columns 6, 7 and 8 are organization_id, person_id and team_id. readEntity
                // receives the builder's current value.
                builder.owner = AccountMembership.Builder.readEntity(
                    EntityType.ORGANIZATION,
                    builder.owner, cursor, 6)
                builder.setResponder(7, cursor)
                builder.entity = AccountMembership.Builder.readEntity(
                    EntityType.TEAM,
                    builder.entity, cursor, 8)
                // Column 9 is user_type.
                builder.setUserType(9, cursor)

                // Return the result.
                return AccountMembership(builder)
            }
        }
    }
}
