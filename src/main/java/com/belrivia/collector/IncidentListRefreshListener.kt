/*
 * Pull-to-refresh on the incident list clears the authorization retry flag and forces a page load.
 */
package com.belrivia.collector

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class IncidentListRefreshListener(private val fragment: FragmentIncidentList<*>, private val refreshView: SwipeRefreshLayout) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.authorizationFailedWithIntent = false
        // A false result means no load started, so the indicator is hidden here.
        if (!fragment.requireViewModel().content().loadPage(true)) {
            refreshView.isRefreshing = false
        }
    }
}
