/*
 * Loads the event history of one incident and publishes it, along with the current user and an
 * elapsed time, through three LiveData fields. loadFrom reads the active account from the local
 * database, then asks the server for the incident's own events and its collection events and
 * merges them. If the server request fails with status 2, it uses events stored locally instead.
 * Database and network work run on the IO or Default dispatchers, and the LiveData values are set
 * from viewModelScope. The elapsed time is then worked out from the final event list.
 */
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
import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.belrivia.util.EntityType
import com.belrivia.web.CommunicationException
import com.belrivia.web.WebException
import com.belrivia.web.data.AbstractGetHistoryRequest
import com.belrivia.web.data.AssignmentContent
import com.belrivia.web.data.HistoryEvent
import com.belrivia.web.data.HistoryResponseContent
import com.belrivia.web.data.TeamContent
import app.immutable.ImmutableList
import app.values.EntityIdentity2.EntityIdentityBuilder
import provider.contracts.EventRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.Instant
import java.io.IOException
import java.net.SocketException

class IncidentHistoryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Status codes as set in this file: 1 means there is no active account, 2 means a network
     * failure, 3 means a non-network server error or an incident with no local id, and 4 means the
     * local read failed.
     */
    val historyState = MutableLiveData<HistoryResult?>()
    val elapsedTime = MutableLiveData<Long?>()
    val currentUser = MutableLiveData<EntityIdentity2?>()

    /**
     * The incident is dereferenced only after an active account is found, so a null incident
     * passes only when no account is active.
     */
    fun loadFrom(incident: Incident?) {
        // Use the application since we will be using this context for asynchronous tasks.
        val app = getApplication<Application>()
        val db = CollectorDbHelper.getInstance(app).getReadableDatabase()

        viewModelScope.launch {
            // If the user query throws, both halves stay null, the user is published as null and
            // the result becomes status 1.
            var userData: Pair<Account?, EntityIdentity2?> = Pair(null, null)
            try {
                userData = db.loadCurrentUser()
            } catch (e: SQLiteException) {
                Log.e("IncidentHistoryVM", "Unable to load data for current user.", e)
            }
            currentUser.setValue(userData.second)
            var result: HistoryResult
            val account: Account? = userData.first
            if (account == null) {
                result = HistoryResult(1)
            } else {
                // The returned status is that of the first failing server call, or 0 when both
                // succeed.
                result = loadHistoryFromSalamanderLive(app, account, incident!!)
                // Fall back to the history stored in the local database.
                if (result.status == 2) {
                    if (!incident.primary.present) {
                        result = HistoryResult(3)
                    } else {
                        try {
                            val id: Long = incident.primary.value
                            val events = db.loadHistory(id)
                            // The fallback keeps status 2 but carries the locally stored events.
                            result = HistoryResult(2, events)
                        } catch (e: SQLiteException) {
                            Log.e("IncidentHistoryVM", "Unable to load incident history from database.", e)
                            result = HistoryResult(4)
                        }
                    }
                }
            }
            historyState.setValue(result)
            // This runs after historyState is set, so observers may see the history before its
            // elapsed time.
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
        // Incident events are requested first. A network failure there stops the method before the
        // collection request is sent.
        val events = session.getHistory(user, eventsRequest)
        if (events.status == 2) return events

        val groupRequest: TagGetHistoryRequest = TagGetHistoryRequest.forCollection(eventsContent)
        val groups = session.getHistory(user, groupRequest)
        if (groups.status == 2) return groups

        // If the collection request fails with a non-network error, only the incident's own events
        // are returned, with status 3.
        if (groups.status == 3) return HistoryResult(
            3,
            events.events
        )

        var status = groups.status
        // A non-zero status from the incident request takes precedence over the collection status.
        // For example, events = 3 and groups = 0 give status 3 with both lists merged.
        if (events.status != 0) status = events.status

        // The sorted merge below takes plain lists; the ImmutableList overload only concatenates.
        val allEvents = merge(events.events as List<EventRecord>, groups.events as List<EventRecord>)
        return HistoryResult(status, allEvents)
    }
}

/**
 * Compute the elapsed time logged in the incident from the timer events.
 */
internal suspend fun computeElapsedTime(events: List<EventRecord>): Long =
  withContext(Dispatchers.Default) {
    // Events are walked from the last index to the first, so with newest-first input the oldest
    // event is handled first.
    var elapsedMillis: Long = 0
    var mark: Long = 0
    var isOffScene = true

    var i = events.size - 1
    while (i > -1) {
      val event = events[i]
      // Any event whose name is not OFF SCENE (ignoring case) starts timing if it is not already
      // running. An OFF SCENE event stops timing and adds the span since the mark.
      val isEventOffScene = "OFF SCENE".equals(event.name, ignoreCase = true)
      val eventTimestamp = event.time
      if (isEventOffScene) {
        // Add the historical time to the total
        if (!isOffScene) {
          // Example: with [OFF SCENE at 5000, ARRIVE at 2000], ARRIVE sets mark = 2000, then OFF
          // SCENE adds 5000 - 2000 = 3000.
          elapsedMillis += eventTimestamp.millis - mark
          isOffScene = true
          mark = eventTimestamp.millis
        }
      } else {
        // Start timing if we haven't already.
        if (isOffScene) {
          isOffScene = false
          mark = eventTimestamp.millis
        }
      }
      i--
    }

    // If still timing, add the time since mark to now.
    if (!isOffScene) {
      // If the last event handled was not OFF SCENE, the open span runs up to the current
      // wall-clock time.
      elapsedMillis += System.currentTimeMillis() - mark
    }

    elapsedMillis
  }

/**
 * Sends one history request on the IO dispatcher and never throws a WebException. A failure is
 * turned into a status code and an empty event list.
 */
internal suspend fun ClientSession.getHistory(
  account: Account,
  request: TagGetHistoryRequest
): HistoryResult = withContext(Dispatchers.IO) {
  var history: Collection<HistoryEvent>? = null
  var responseEnvelope: AbstractGetHistoryRequest.Response?
  // Send the request
  var errorStatus: Int
  try {
    responseEnvelope = this@getHistory.sendAndUnwrap(
      account,
      request
    ) as AbstractGetHistoryRequest.Response
    errorStatus = 0
  } catch (error: WebException) {
    // A CommunicationException caused by a SocketException or IOException gives 2, which callers
    // treat as "use local data". Any other WebException gives 3.
    errorStatus = if (error is CommunicationException &&
      (error.cause is SocketException || error.cause is IOException)
    ) 2 else 3
    Log.w("IncidentHistoryVM", "Failed to retrieve history.", error)
    responseEnvelope = null
  }

  val response = responseEnvelope?.content as HistoryResponseContent?
  if (response != null) {
    history = response.history
  }

  // A missing response, or a null or empty history, gives the shared empty list.
  val historicalEvents: ImmutableList<EventRecord> = if (null == history || history.isEmpty()) {
    ImmutableList.of()
  } else {
    var events = arrayOfNulls<Any>(history.size)
    var i = 0
    for (event in history) {
      if (events.size <= i) {
        // Grow the array
        val n = events.size
        val newEvents = arrayOfNulls<Any>(n + (n shr 1))
        System.arraycopy(events, 0, newEvents, 0, i)
        events = newEvents
      }
      val parent = event.parent
      // The record's name comes from the parent's name for assignment and team parents. Any other
      // parent gives an empty string.
      val parentName = when (parent) {
        is AssignmentContent -> parent.name
        is TeamContent -> parent.name
        else -> ""
      }
      events[i++] = EventRecord(
        event.id.asLong,
        Instant.ofEpochMilli(event.timestampAsMillis),
        parentName
      )
    }
    // When every slot is filled, the array is wrapped as is. Otherwise it is copied down to
    // exactly i elements first.
    when (i) {
      0 -> ImmutableList.of()
      events.size -> ImmutableList(events, 0, i)
      else -> {
        // Trim the array
        val newEvents = arrayOfNulls<Any>(i)
        System.arraycopy(events, 0, newEvents, 0, i)
        ImmutableList(newEvents, 0, i)
      }
    }
  }

  HistoryResult(errorStatus, historicalEvents)
}

/**
 * Reads the first row whose account is active. The query has no ordering, so if several accounts
 * are active, the one returned depends on the database's row order.
 */
internal suspend fun SQLiteDatabase.loadCurrentUser(): Pair<Account?, EntityIdentity2?> =
  withContext(Dispatchers.IO) {
    this@loadCurrentUser.query(
      "user_accounts"
        + "\n    left join people"
        + "\n           on user_accounts.person_id"
        + "\n              = people.person_id"
        + "\n    left join organizations"
        + "\n           on people.organization_id"
        + "\n              = organizations.organization_id",
      arrayOf(
        "user_accounts.account_name",
        "user_accounts.account_type",
        "user_accounts.person_id",
        "organizations.resource_category",
        "organizations.country",
        "organizations.territory",
        "organizations.identity_code",
        "people.identity_code"
      ),
      "user_accounts.is_active != 0",
      null,
      null,
      null,
      null,
    ).use { cursor ->
      if (cursor.moveToFirst()) {
        Pair(
          Account(
            cursor.getString(0),
            cursor.getString(1)
          ),
          if (cursor.isNull(2)) {
            // A row with no person_id still yields an Account, but the identity half of the pair
            // is null.
            null
          } else {
            EntityIdentity2(
              EntityIdentityBuilder(EntityType.RESPONDER).apply {
                organizationCategory =
                  CodeTables.checkCategory(cursor.getInt(3))
                setOrganizationCountry(cursor.getString(4))
                setOrganizationTerritory(cursor.getString(5))
                setOrganizationIdentityCode(cursor.getString(6))
                setIdentityCode(cursor.getString(7))
              }
            )
          }
        )
      } else {
        // With no active account, both halves are null, and loadFrom then reports status 1.
        Pair(
          null,
          null
        )
      }
    }
  }

/**
 * Returns the stored events of type 0 for one incident, newest first, on the IO dispatcher.
 */
internal suspend fun SQLiteDatabase.loadHistory(incidentId: Long): ImmutableList<EventRecord> =
  withContext(Dispatchers.IO) {
    this@loadHistory.query(
      "events",
      arrayOf(
        "_id",
        "timestamp",
        "parent_name"
      ),
      "incidents_id = ? and event_type = ?",
      arrayOf(incidentId.toString(), "0"),
      null,
      null,
      "timestamp desc"
    ).use { cursor ->
      if (cursor.moveToFirst()) {
        // The array is sized from the cursor's row count, so it is normally filled exactly.
        var events = arrayOfNulls<Any>(cursor.count)
        var i = 0
        do {
          if (events.size <= i) {
            // Grow the array
            val n = events.size
            val newEvents = arrayOfNulls<Any>(n + (n shr 1))
            System.arraycopy(events, 0, newEvents, 0, i)
            events = newEvents
          }
          events[i++] = EventRecord(
            cursor.getLong(0),
            Instant.ofEpochMilli(cursor.getLong(1)),
            cursor.getString(2)
          )
        } while (cursor.moveToNext())
        when (i) {
          0 -> ImmutableList.of()
          events.size -> ImmutableList(events, 0, i)
          else -> {
            // Trim the array
            val newEvents = arrayOfNulls<Any>(i)
            System.arraycopy(events, 0, newEvents, 0, i)
            ImmutableList(newEvents, 0, i)
          }
        }
      } else {
        ImmutableList.of()
      }
    }
  }

/**
 * Merges two lists into one ordered by descending time. The result is ordered only if each input
 * is already newest-first.
 */
private suspend fun merge(
  left: List<EventRecord>,
  right: List<EventRecord>
): ImmutableList<EventRecord> {
  val leftSize = left.size
  val rightSize = right.size
  return withContext(Dispatchers.Default) {
    val result = ImmutableList.ListBuilder<EventRecord>(leftSize + rightSize)

    var i = 0
    var j = 0
    while (i < leftSize && j < rightSize) {
      val tsi = left[i]
      val tsj = right[j]
      // Taking the right element when times are equal puts collection events before incident
      // events with the same timestamp.
      if (tsi.time <= tsj.time) {
        result.add(tsj)
        j++
      } else {
        result.add(tsi)
        i++
      }
    }

    // Once one list is used up, whatever remains of the other is appended in its existing order.
    while (i < leftSize) {
      result.add(left[i])
      i++
    }
    while (j < rightSize) {
      result.add(right[j])
      j++
    }

    result.build()
  }
}
