/*
 * Supplies the shared incident-list view model with two sources for a user's incidents: a query on
 * the local collector database and a request to the server. The constructor builds one instance of
 * each, and both override hooks return those same instances. The local loader turns each cursor
 * row into an Incident. The configurator names the columns and sort keys for the server request.
 */
package com.belrivia.collector.viewmodel

import android.content.Context
import android.net.Uri
import android.os.Handler
import app.immutable.ImmutableList
import app.sync.CollectorDbHelper
import app.values.OptionalLong
import app.values.TaggedLogger
import com.belrivia.ui.viewmodel.IncidentsLiveData
import com.belrivia.ui.viewmodel.ListRequestFactory
import com.belrivia.ui.viewmodel.QualificationSource
import com.belrivia.util.providers.Incident
import com.belrivia.web.client.ClientSession
import com.belrivia.web.data.IncidentListRequest
import com.belrivia.web.data.ListRequestContent
import com.belrivia.web.data.Sorter
import org.joda.time.Instant
import provider.contracts.IncidentProvider
import java.util.UUID

/**
 * The context is used only to reach the collector database; the handler, session and logger go
 * straight to the base class.
 */
class HistoricalIncidentsLiveData(context: Context, handler: Handler, session: ClientSession, logger: TaggedLogger) : IncidentsLiveData(
    context,
    handler,
    session,
    logger
) {
    override fun createRequestFactory(): ListRequestFactory {
        return requestFactory
    }

    override fun createSource(): QualificationSource {
        return loader
    }
    /**
     * Set once in the init block and returned unchanged by createSource.
     */
    private val loader: Loader
    private val requestFactory: IncidentListConfigurator
// This query mirrors the ordering used by [IncidentListConfigurator].
    private class Loader(private val dbHelper: CollectorDbHelper) : QualificationSource {
        override fun getQualification(userId: Long): ImmutableList<Incident> {
            // The computed in_progress column is 1 only when ended is 0, so open incidents sort
            // ahead of closed ones. Within each group the latest start time comes first, and name
            // breaks ties.
            val cursor = dbHelper.getReadableDatabase().query(
                "incidents",
                arrayOf<String?>(
                    "_id",
                    "incident_uuid_msb",
                    "incident_uuid_lsb",
                    "name",
                    "started",
                    "ended",
                    "case ended when 0 then 1 else 0 end as in_progress"
                ),
                "user_accounts_id = ?",
                arrayOf<String?>(userId.toString()),
                null,
                null,
                "in_progress desc, started desc, name asc"
            )
            cursor.use {
                // A query with no rows returns the empty list before any builder or ArrayList is
                // created.
                if (!it.moveToFirst()) return ImmutableList.of()
                val incidents = ArrayList<Incident>()
                // One builder is reused for every row; each row sets all of its fields.
                val builder = Incident.IncidentBuilder()
                do {
                    builder.primary = OptionalLong(it.getLong(0))
                    // The UUID is rebuilt from its two stored 64-bit halves, with the most
                    // significant half from column 1 and the least significant from column 2.
                    builder.uuid = UUID(it.getLong(1), it.getLong(2))
                    builder.text = it.getString(3)
                    builder.startTime = Instant.ofEpochMilli(it.getLong(4))
                    val endTime = it.getLong(5)
                    // An ended value of 0 or less becomes a null end time. For example, ended = 0
                    // gives endTime = null, and the query marks that row in_progress = 1.
                    builder.endTime = if (endTime > 0) Instant.ofEpochMilli(endTime) else null
                    incidents.add(Incident(builder))
                } while (it.moveToNext())
                // The collected rows are copied to an array and wrapped whole, from offset 0 to
                // size.
                return ImmutableList(incidents.toTypedArray(), 0, incidents.size)
            }
        }

        override fun getUri(): Uri = IncidentProvider.contentUri
    }

    private class IncidentListConfigurator : ListRequestFactory {
        /**
         * The content argument is passed through as given, and may be null.
         */
        override fun createRequest(content: ListRequestContent?): IncidentListRequest {
            return IncidentListRequest.forIdentityIncidents(content)
        }

        override fun configure(requestBuilder: ListRequestContent.Builder) {
            requestBuilder.addColumns(
                "RowID",
                "Name",
                "StartDate",
                "EndDate"
            )

            // These keys are the server-side names for the same three sort columns the local query
            // uses: in progress, start date, then name.
            requestBuilder.addSorters(
                Sorter("InProgress", true),
                Sorter("StartDate", true),
                Sorter("Name", false)
            )
        }
    }

    init {
        // The database helper is obtained from the context passed to the constructor.
        loader = Loader(CollectorDbHelper.getInstance(context))
        requestFactory = IncidentListConfigurator()
    }
}
