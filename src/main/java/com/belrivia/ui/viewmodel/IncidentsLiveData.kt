/*
 * Exposes a paged list of incidents for one account, fetched through a remote session or read from
 * a local source. loadPage marks the state as loading and starts a background task, which builds
 * the next state and sets it back on the main thread. While the current state came from the local
 * store and there are active observers, a content observer on the source's URI triggers reloads.
 * Subclasses supply the local source and the request setup.
 */
package com.belrivia.ui.viewmodel

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import com.belrivia.util.providers.Incident
import com.belrivia.util.providers.Incident.IncidentBuilder
import com.belrivia.web.AuthTokenException
import com.belrivia.web.WebException
import com.belrivia.web.client.ClientSession
import com.belrivia.web.data.IncidentListRequest
import com.belrivia.web.data.ListRequestContent
import app.immutable.ImmutableList
import java.lang.ref.WeakReference
import org.joda.time.Instant
import app.values.OptionalLong
import app.values.TaggedLogger

abstract class IncidentsLiveData(
        context: Context,
        handler: Handler,
        private val clientSession: ClientSession,
        private val logger: TaggedLogger
) : LiveData<IncidentsState>() {

    private val resolver: ContentResolver = context.getContentResolver()

    /**
     * Built with the handler passed in, so change callbacks arrive on that handler's thread.
     */
    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)

            // Reloads without clearing; observing only happens for cached state, so the task
            // normally skips the remote request and re-reads local data.
            this@IncidentsLiveData.loadPage(false)
        }
    }

    /**
     * Both must be set before loadPage does anything; it returns false while either is null.
     */
    var account: Account? = null
    var accountId: Long? = null

    private var started: Boolean = false
    private var observing: Boolean = false

    init {
        value = IncidentsState()
    }

    override fun onActive() {
        started = true
        registerObserver()
    }

    /**
     * Clearing observing here lets registerObserver register again after the next activation.
     */
    override fun onInactive() {
        started = false
        observing = false
        resolver.unregisterContentObserver(observer)
    }

    /**
     * Returns false when no account is set or the remote limit is reached, otherwise true, even
     * when a load is already running and nothing new starts; clearData requests page 1 and drops
     * the loaded list.
     */
    fun loadPage(clearData: Boolean): Boolean {
        val sessionAccount = account
        val accountId = accountId
        if (accountId == null || sessionAccount == null) {
            return false
        }

        val currentValue = value
        assert(currentValue != null)

        val status = currentValue!!.status
        val fromCache = currentValue.fromCache
        val incidentsList = currentValue.value
        assert(incidentsList != null)

        // Remote paging stops once 1000 incidents have been loaded.
        if (status != 0 && !fromCache && incidentsList!!.count >= 1000) {
            return false
        }

        // Status 3 is set while a task runs, so a repeated call during a load starts no second
        // task.
        if (status != 3) {
            value = IncidentsState(
                    currentValue.error, 3, currentValue.value, currentValue.timestamp,
                    currentValue.pageNumber, currentValue.pageCount, currentValue.fromCache
            )

            // The task gets the state from before status 3 was set, so its error fallbacks restore
            // the earlier status.
            LoadPageTask(
                    this, sessionAccount, accountId, currentValue,
                    clearData
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        return true
    }

    protected abstract fun createSource(): QualificationSource?

    protected abstract fun createRequestFactory(): ListRequestFactory

    internal fun registerObserver() {
        if (!started) return

        val source = createSource() ?: return

        val currentValue = value

        // Only a cached, non-initial state is observed, and only once; remote pages are not kept
        // current by content changes.
        if (currentValue == null ||
                observing ||
                currentValue.status == 0 ||
                !currentValue.fromCache
        ) {
            return
        }

        observing = true
        resolver.registerContentObserver(source.uri, true, observer)
    }

    private class LoadPageTask(
            liveData: IncidentsLiveData,
            private val account: Account,
            private val accountId: Long,
            private val previousState: IncidentsState,
            private val fromStart: Boolean
    ) : AsyncTask<Void, Void, IncidentsState>() {

        private val session: ClientSession = liveData.clientSession
        /**
         * Weak, so a pending task does not keep a discarded LiveData alive; its result is then
         * dropped.
         */
        private val incidentsData: WeakReference<IncidentsLiveData> = WeakReference(liveData)

        /**
         * Factory and source are created on the calling thread when the task is built, before it
         * runs.
         */
        private val requestFactory = liveData.createRequestFactory()
        private val localSource = liveData.createSource()

        private val logger = liveData.logger

        override fun doInBackground(vararg params: Void): IncidentsState {
            // The remote request is made on a fresh load, from the initial state, or when the
            // previous page was remote; otherwise the task goes straight to local data.
            if (fromStart || previousState.status == 0 || !previousState.fromCache) {
                var result: IncidentsState
                try {
                    val requestContentBuilder = ListRequestContent.Builder()

                    requestFactory.configure(requestContentBuilder)

                    // Continues after the last page: with previous page 3, page 4 is requested, 50
                    // records each.
                    requestContentBuilder.setPageNumber(
                            if (fromStart) 1 else previousState.pageNumber + 1
                    )
                    requestContentBuilder.setRecordsPerPage(50)

                    val request = requestFactory.createRequest(requestContentBuilder.build())

                    val response = session.sendAndUnwrap(
                            account, request, false
                    ) as IncidentListRequest.Response
                    val previousList =
                            if (fromStart) ImmutableList.of<Incident>() else previousState.value
                    val listContent = response.content ?: ImmutableList.of()

                    // An empty page keeps the previous list unchanged, which is the empty list
                    // when fromStart.
                    val currentList = if (listContent.isEmpty()) previousList else {
                        assert(previousList != null)

                        val listBuilder = ImmutableList.ListBuilder<Incident>(
                                previousList!!.count + listContent.count
                        )
                        listBuilder.addAll(previousList)

                        val incidentBuilder = IncidentBuilder()
                        // Set once; IncidentFactory fills this same builder for each item, so
                        // every incident gets this account id.
                        incidentBuilder.tertiary = OptionalLong(accountId)

                        listBuilder.addAll(
                                listContent.asSequence().map(
                                        IncidentFactory(incidentBuilder)
                                ).asIterable()
                        )

                        listBuilder.build()
                    }

                    result = IncidentsState(
                            currentList, false, response.pageNumber, response.pageCount
                    )
                } catch (e: WebException) {
                    val logMessage = logger.formatMessage(
                            "Unable to retrieve page of incidents from NorthwindCloud."
                    )
                    Log.w(logger.tag, logMessage, e)

                    // An auth failure discards the list and gives status 2 with page 0 of 0,
                    // marked as cached.
                    result = if (e.cause is AuthTokenException) {
                        IncidentsState(
                                e, 2, ImmutableList.of(),
                                Instant.now(), 0, 0, true
                        )
                    } else {
                        // Any other web failure keeps the previous state and attaches the error.
                        IncidentsState(
                                e, previousState.status, previousState.value,
                                previousState.timestamp, previousState.pageNumber,
                                previousState.pageCount, previousState.fromCache
                        )
                    }
                }

                if (result.status == 1) return result

                val resultError = result.error
                val authError =
                        resultError is WebException && resultError.cause is AuthTokenException

                // A failed fresh or initial load falls through to local data unless it was an auth
                // failure; a failed later page keeps the previous state.
                if (authError || !fromStart && previousState.status != 0) return result
            }

            try {
                return if (localSource == null) {
                    val emptyList = ImmutableList.of<Incident>()

                    IncidentsState(emptyList, true, 1, 0)
                } else {
                    val localContent =
                            localSource.getQualification(accountId) ?: ImmutableList.of()
                    // Local data counts as one page, or zero pages when empty.
                    IncidentsState(localContent, true, 1, if (localContent.isEmpty()) 0 else 1)
                }
            } catch (e: SQLiteException) {
                val logMessage = logger.formatMessage("Unable to load local incidents.")

                Log.e(logger.tag, logMessage, e)
                // A local read failure keeps the previous state with the database error attached.
                return IncidentsState(
                        e, previousState.status, previousState.value,
                        previousState.timestamp, previousState.pageNumber,
                        previousState.pageCount, previousState.fromCache
                )
            }
        }

        /**
         * Runs on the main thread, where setting value is allowed.
         */
        override fun onPostExecute(result: IncidentsState) {
            super.onPostExecute(result)

            val incidentsData = incidentsData.get()

            if (incidentsData != null) {
                incidentsData.value = result

                // A cached result starts observing the source; a remote one stops it, so content
                // changes no longer reload.
                if (localSource != null) {
                    if (result.fromCache) {
                        incidentsData.registerObserver()
                    } else {
                        incidentsData.observing = false
                        incidentsData.resolver.unregisterContentObserver(incidentsData.observer)
                    }
                }
            }
        }
    }
}
