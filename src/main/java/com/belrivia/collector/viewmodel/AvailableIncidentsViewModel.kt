package com.belrivia.collector.viewmodel

import android.content.Context
import android.os.Handler
import app.values.TaggedLogger
import com.belrivia.ui.viewmodel.IncidentsLiveData
import com.belrivia.ui.viewmodel.ListRequestFactory
import com.belrivia.ui.viewmodel.QualificationSource
import com.belrivia.web.client.ClientSession
import com.belrivia.web.data.Filter
import com.belrivia.web.data.IncidentListRequest
import com.belrivia.web.data.ListRequestContent
import com.belrivia.web.data.Sorter

/**
 * View model class that retrieves a list of available incidents
 * active on the server.
 *
 * @param context The application context.
 * @param handler A handler for invoking callbacks on the
 * application's main thread.
 * @param clientSession The session that controls access to the server.
 * @param logger An object for logging status messages.
 */
class AvailableIncidentsViewModel(context: Context, handler: Handler,
    clientSession: ClientSession, logger: TaggedLogger) : IncidentsLiveData(
    context, handler, clientSession, logger) {

    /**
     * Creates the factory that will create the list request that
     * is forwarded to the server.
     *
     * @return The factory.
     */
    override fun createRequestFactory(): ListRequestFactory = query

    /**
     * No QualificationSource is supplied, so the base class always receives null from this
     * override.
     */
    override fun createSource(): QualificationSource? = null

    /**
     * This initializer runs only after the IncidentsLiveData constructor has finished, so
     * createRequestFactory returns null if it is called before then.
     */
    private val query = AvailableIncidentsQuery()

    /**
     * The class that constructs an [IncidentListRequest] to be
     * sent to the server.
     */
    private class AvailableIncidentsQuery : ListRequestFactory {

        /**
         * Configures the builder for a request to get the list
         * of incidents.
         *
         * @param builder The list request content builder to
         * be configured.
         */
        override fun configure(builder: ListRequestContent.Builder) {
            // The server returns only these four columns per incident.
            builder.addColumns("PK", "RowID", "Name", "StartDate")
            // Only incidents whose InProgress value is true are listed.
            builder.addFilters(Filter.create("InProgress", true))
            // StartDate is the primary sort key and Name breaks ties; the two sorters pass
            // opposite values for the second argument.
            builder.addSorters(Sorter("StartDate", true), Sorter("Name", false))
        }

        /**
         * Initializes a new [IncidentListRequest] with the specified
         * [ListRequestContent].
         */
        override fun createRequest(content: ListRequestContent): IncidentListRequest = IncidentListRequest.forAvailableIncidents(content)
    }
}
