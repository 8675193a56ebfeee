/*
 * Feeds incident data to the base server view model by building one HistoricalIncidentsLiveData
 * from the handler, client session and logger.
 */
package com.belrivia.collector.viewmodel

import android.app.Application

import com.belrivia.ui.viewmodel.IncidentsLiveData

internal class HistoricalIncidentsViewModel(application: Application) :
  BaseServerViewModel(application, "HistoricalIncidentsVM") {
  /**
   * Created once per view model, so every content() call returns this same instance.
   */
  private val incidentsLiveData = HistoricalIncidentsLiveData(
    application,
    handler,
    clientSession,
    logger
  )

  override fun content(): IncidentsLiveData = incidentsLiveData
}
