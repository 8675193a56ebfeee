/*
 * Sets up the main screen's shared state. activeIncident is a query live data over
 * JoinHistoryProvider.contentUri on the writable collector database. accountState is a content
 * live data. activeIncidentUpdater is an ActivityStateObserver built over activeIncident, and it
 * observes accountState for the ViewModel's whole life. Both live data objects post through one
 * main-thread Handler.
 */
package com.belrivia.collector.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel

import app.sync.CollectorDbHelper
import com.belrivia.collector.ActivityStateObserver
import provider.contracts.JoinHistoryProvider

internal class MainViewModel(application: Application) : AndroidViewModel(application) {
  @JvmField val accountState: ContentLiveData
  private val activeIncidentUpdater: ActivityStateObserver
  @JvmField val activeIncident: LongQueryLiveData

  init {
    val resolver = application.contentResolver
    val database =
      CollectorDbHelper.getInstance(application).writableDatabase
    // Posts content updates to the main thread.
    val mainHandler = Handler(Looper.getMainLooper())
    // activeIncident must exist before activeIncidentUpdater, which takes it as a constructor
    // argument.
    activeIncident = LongQueryLiveData(
      JoinHistoryProvider.contentUri,
      database,
      resolver,
      mainHandler
    )
    activeIncidentUpdater = ActivityStateObserver(
      1,
      activeIncident
    )
    // accountState uses the same main-thread handler as activeIncident, so both post their updates
    // on the main thread.
    accountState = ContentLiveData(
      application,
      mainHandler
    )
    // Registered here and removed in onCleared, so the updater does not outlive this
    // ViewModel.
    accountState.observeForever(activeIncidentUpdater)
  }

  /**
   * Only the updater is detached here. Because it was added with observeForever, no lifecycle
   * removes it otherwise.
   */
  override fun onCleared() {
    accountState.removeObserver(activeIncidentUpdater)
  }
}
