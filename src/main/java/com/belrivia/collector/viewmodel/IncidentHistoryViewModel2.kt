package com.belrivia.collector.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel

import app.sync.CollectorDbHelper
import com.belrivia.collector.ActivityStateObserver
import provider.contracts.JoinHistoryProvider

internal class IncidentHistoryViewModel2(application: Application) : AndroidViewModel(application) {
  @JvmField val taskRegistry: ContentLiveData
  private val refreshTask: ActivityStateObserver
  @JvmField val contentObserver: LongQueryLiveData

  init {
    val resolver = application.contentResolver
    val database =
      CollectorDbHelper.getInstance(application).writableDatabase
    // Posts content updates to the main thread.
    val mainHandler = Handler(Looper.getMainLooper())
    contentObserver = LongQueryLiveData(
      JoinHistoryProvider.contentUri,
      database,
      resolver,
      mainHandler
    )
    refreshTask = ActivityStateObserver(
      1,
      contentObserver
    )
    taskRegistry = ContentLiveData(
      application,
      mainHandler
    )
    // Registered here and removed in onCleared, so the refresh task does not outlive this
    // ViewModel.
    taskRegistry.observeForever(refreshTask)
  }

  override fun onCleared() {
    taskRegistry.removeObserver(refreshTask)
  }
}
