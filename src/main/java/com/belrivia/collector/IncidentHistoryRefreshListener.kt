/*
 * Pull-to-refresh on the history screen reloads the view model's history for the incident given at
 * construction.
 */
package com.belrivia.collector

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrivia.util.providers.Incident

class IncidentHistoryRefreshListener(private val activity: ActivityIncidentHistory, private val incident: Incident) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.viewModel.loadFrom(incident)
    }
}
