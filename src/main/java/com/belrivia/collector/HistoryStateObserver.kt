/*
 * Applies each HistoryResult to the history screen. It stops the refresh indicator, swaps the
 * adapter's event list when a new list arrives, and shows a message for statuses 1 to 4 through
 * the activity's timeFormatter.
 */
package com.belrivia.collector

import android.view.View
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrivia.collector.viewmodel.HistoryResult

class HistoryStateObserver(private val refreshLayout: SwipeRefreshLayout, private val eventsAdapter: EventAdapter, private val activity: ActivityIncidentHistory, private val containerView: View) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val result = o as HistoryResult
        
        // Any other status maps to 0, which means no message is shown.
        val messageRes = when (result.status) {
            1 -> R.string.msg_history_result_no_active_user
            2 -> R.string.msg_history_result_history_is_local
            3 -> R.string.msg_history_result_history_not_loaded
            4 -> R.string.msg_history_result_database_error
            else -> 0
        }
        
        refreshLayout.isRefreshing = false
        
        val events = result.events
        
        // Identity comparison skips a full redraw when the same list instance is emitted again.
        if (eventsAdapter.events !== events) {
            eventsAdapter.events = events
            eventsAdapter.notifyDataSetChanged()
        }
        
        if (messageRes != 0) {
            activity.timeFormatter.show(containerView, messageRes)
        }
    }
}
