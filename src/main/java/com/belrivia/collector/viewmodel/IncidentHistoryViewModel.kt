package com.belrivia.collector.viewmodel

import android.accounts.Account
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.sync.CollectorDbHelper
import app.values.EntityIdentity2
import com.belrivia.util.providers.Incident
import com.belrivia.web.client.ClientSession
import com.belrivia.web.data.EntityRequestContent
import com.belrivia.web.data.TagGetHistoryRequest
import kotlinx.coroutines.launch

/**
 * Loads an incident's history from the server, falls back to the local database, and publishes the
 * result and the elapsed time.
 */
class IncidentHistoryViewModel(application: Application) : AndroidViewModel(application) {
    val historyState = MutableLiveData<HistoryResult?>()
    val elapsedTime = MutableLiveData<Long?>()
    val currentUser = MutableLiveData<EntityIdentity2?>()

    fun loadFrom(incident: Incident?) {
        // Use the application since we will be using this context for asynchronous tasks.
        val app = getApplication<Application>()
        val db = CollectorDbHelper.getInstance(app).getReadableDatabase()

        viewModelScope.launch {
            var userData: Pair<Account?, EntityIdentity2?> = Pair(null, null)
            try {
                userData = loadCurrentUser(db)
            } catch (e: SQLiteException) {
                Log.e("IncidentHistoryVM", "Unable to load data for current user.", e)
            }
            // The current user is published even when loading failed, and is then null.
            currentUser.setValue(userData.second)
            var result: HistoryResult
            val account: Account? = userData.first
            if (account == null) {
                // Without an account the server is not called and no events are loaded.
                result = HistoryResult(1)
            } else {
                // When an account exists, incident must not be null, or !! throws.
                result = loadHistoryFromSalamanderLive(app, account, incident!!)
                // Fall back to the history stored in the local database.
                if (result.status == 2) {
                    // Local history is keyed by the row id, so an incident without one cannot be
                    // loaded locally.
                    if (!incident.primary.hasId) {
                        result = HistoryResult(3)
                    } else {
                        try {
                            val id: Long = incident.primary.id
                            val events = loadHistory(db, id)
                            result = HistoryResult(2, events)
                        } catch (e: SQLiteException) {
                            Log.e("IncidentHistoryVM", "Unable to load incident history from database.", e)
                            result = HistoryResult(4)
                        }
                    }
                }
            }
            historyState.setValue(result)
            // Elapsed time comes from whatever events the final result holds, including none.
            val elapsedTime = computeElapsedTime(result.events)
            this@IncidentHistoryViewModel.elapsedTime.setValue(elapsedTime)
        }
    }

    private suspend fun loadHistoryFromSalamanderLive(
        context: Context,
        user: Account,
        incident: Incident
    ): HistoryResult {
        val session: ClientSession = ClientSession(context, "TAG")
        val eventsContent: EntityRequestContent = EntityRequestContent.forIncident(incident.uuid)
        val eventsRequest: TagGetHistoryRequest = TagGetHistoryRequest.forIdentity(eventsContent)
        val events = getHistory(session, user, eventsRequest)
        // Status 2 returns at once and skips the group request, so the caller falls back to the
        // database.
        if (events.status == 2) return events

        val groupRequest: TagGetHistoryRequest = TagGetHistoryRequest.forCollection(eventsContent)
        val groups = getHistory(session, user, groupRequest)
        if (groups.status == 2) return groups

        // Status 3 on the group request keeps only the incident's own events.
        if (groups.status == 3) return HistoryResult(
            3,
            events.events
        )

        var status = groups.status
        // A nonzero status from the incident request takes precedence over the group status.
        if (events.status != 0) status = events.status

        val allEvents = merge(events.events, groups.events)
        return HistoryResult(status, allEvents)
    }
}
