package com.belrivia.collector.viewmodel

import android.app.Application
import com.belrivia.ui.viewmodel.IncidentsLiveData

/**
 * Gets the objects used to track active incidents for the
 * default organization.
 *
 * @param application The application context.
 */
class ServerIncidentsViewModel(application: Application) : BaseServerViewModel(application, "ServerIncidentsVM") {
    /**
     * Gets an object that can be used to track incidents for
     * the default organization.
     * @return The server incidents view model.
     */
    private val content = AvailableIncidentsViewModel(application, handler, clientSession, logger)

    override fun content(): IncidentsLiveData = content
}
