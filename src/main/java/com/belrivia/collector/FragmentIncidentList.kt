/*
 * Base fragment for a paged incident list; each subclass supplies the view model class and its
 * click handling. onCreate reads the page-load threshold, gets the view model and restores the
 * missed-load flags. onCreateView wires the RecyclerView, the swipe refresh and the content
 * observer. Scrolling near the end loads the next page. A load wanted while offline is recorded as
 * missed and replayed by the connectivity listener, which is registered only between onResume and
 * onPause. The flags are saved in the instance state so they survive recreation.
 */
package com.belrivia.collector

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrivia.collector.viewmodel.BaseServerViewModel
import com.belrivia.util.providers.Incident
import app.values.InternetAvailabilityMonitor
import org.joda.time.Duration
import org.joda.time.Instant
import app.ui.SnackbarHelper

abstract class FragmentIncidentList<TViewModel : BaseServerViewModel>(private val viewModelClass: Class<TViewModel>) : Fragment() {
    var authorizationFailedWithIntent = false
    /**
     * Set when a scroll asked for the next page while offline; replayed on reconnect.
     */
    private var missedPageLoad = false
    /**
     * Set when the fragment resumed offline; the full reload it skipped is retried on reconnect.
     */
    private var missedReset = false
    /**
     * Number of items from the end of the list at which the next page is requested.
     */
    @JvmField protected var pageLoadThreshold = 0
    @JvmField var refreshLayout: SwipeRefreshLayout? = null
    @JvmField var incidentsAdapter: IncidentAdapter? = null
    var viewModel: TViewModel? = null
        private set
    /**
     * InternetAvailabilityMonitor must be initialized before this fragment is constructed, or
     * construction throws.
     */
    @JvmField protected val monitor: InternetAvailabilityMonitor = InternetAvailabilityMonitor.instance ?: throw IllegalStateException("Monitor has not been initialized.")

    abstract fun onIncidentClicked(incident: Incident)

    @JvmField val loadTracker = SnackbarHelper()
    private val monitorListener = object : InternetAvailabilityMonitor.Listener {
        override fun onConnectivityChanged(connected: Boolean) {
            if (!connected)
                return

            val viewModel = requireViewModel()

            // The reset is tried first. The page load is tried only if no reset was missed or
            // loadPage(true) returned false. Both flags are cleared whether or not a load started.
            if ((missedReset && viewModel.content().loadPage(true)) || (missedPageLoad && viewModel.content().loadPage(false)))
                refreshLayout?.isRefreshing = true

            missedReset = false
            missedPageLoad = false
        }
    }

    private val incidentsObserver = FragmentStateObserver(0, this)

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(list: RecyclerView, dx: Int, dy: Int) {
            val viewModel = requireViewModel()
            val incidents = viewModel.content().value

            // No paging while there is no content yet or its status is 3.
            if (incidents == null || incidents.status == 3)
                return

            val pageNumber = incidents.pageNumber
            // Paging happens only for page numbers 1 to 19 that are below pageCount; for example,
            // page 3 of 3 stops here.
            if (pageNumber <= 0 || pageNumber >= 20 || pageNumber >= incidents.pageCount)
                return

            val layoutManager = list.layoutManager as LinearLayoutManager

            val adapter = list.adapter
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

            // With 50 items and a threshold of 5, loading starts once the last visible index
            // reaches 45.
            if (lastVisibleItemPosition < adapter!!.itemCount - pageLoadThreshold)
                return

            if (monitor.isConnected) {
                val hasMoreIncidents = viewModel.content().loadPage(false)
                if (hasMoreIncidents)
                    refreshLayout?.isRefreshing = true
            } else {
                missedPageLoad = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        val resources = context.resources
        pageLoadThreshold = resources.getInteger(R.integer.page_load_threshold)

        viewModel = ViewModelProvider(this).get(viewModelClass)

        if (savedInstanceState != null) {
            authorizationFailedWithIntent = savedInstanceState.getBoolean(BUNDLE_AUTHORIZATION_FAILED_WITH_INTENT)
            missedPageLoad = savedInstanceState.getBoolean(BUNDLE_MISSED_PAGE_LOAD)
            missedReset = savedInstanceState.getBoolean(BUNDLE_MISSED_RESET)
        } else {
            authorizationFailedWithIntent = false
            missedPageLoad = false
            missedReset = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragment = inflater.inflate(R.layout.fragment_incident_list, container, false)

        val context = requireContext()
        val adapter = IncidentAdapter(context) { incident ->
            onIncidentClicked(incident)
        }

        val list = fragment.findViewById<RecyclerView>(R.id.incidents)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter
        list.addOnScrollListener(scrollListener)

        // Assumes the RecyclerView's direct parent is a SwipeRefreshLayout; otherwise the cast
        // throws.
        val refresh = list.parent as SwipeRefreshLayout
        refresh.setOnRefreshListener(IncidentListRefreshListener(this, refresh))

        incidentsAdapter = adapter
        refreshLayout = refresh
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not get a duplicate.
        requireViewModel().content().observe(viewLifecycleOwner, incidentsObserver)

        return fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view references so the scroll and connectivity callbacks see null refresh and
        // adapter fields after the view is gone.
        incidentsAdapter = null
        refreshLayout = null
    }

    override fun onPause() {
        super.onPause()
        monitor.removeListener(monitorListener)
    }

    override fun onResume() {
        super.onResume()

        monitor.addListener(monitorListener)

        val connected = monitor.isConnected
        // Resuming offline marks a reset as missed, so the reconnect listener reloads later.
        if (!connected) {
            missedReset = true
            return
        }

        val viewModel = requireViewModel()
        if (viewModel.connectivity.value == null)
            return

        val incidents = viewModel.content().value

        // Reloads from the start only when the content status is not 0 and its timestamp is more
        // than 500 ms old.
        if (incidents != null && incidents.status != 0) {
            val elapsedMillis = Duration(incidents.timestamp, Instant.now()).millis
            if (elapsedMillis > 500L && viewModel.content().loadPage(true))
                refreshLayout?.isRefreshing = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_AUTHORIZATION_FAILED_WITH_INTENT, authorizationFailedWithIntent)
        outState.putBoolean(BUNDLE_MISSED_PAGE_LOAD, missedPageLoad)
        outState.putBoolean(BUNDLE_MISSED_RESET, missedReset)
    }

    /**
     * Starts the authorization screen that an auth-token failure handed back.
     */
    fun startAuthorization(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Throws if called before onCreate has set the view model.
     */
    fun requireViewModel(): TViewModel =
        viewModel ?: throw IllegalStateException("View model is not available.")

    private companion object {
        private const val BUNDLE_AUTHORIZATION_FAILED_WITH_INTENT = "authorization_failed_with_intent"
        private const val BUNDLE_MISSED_PAGE_LOAD = "missed_page_load"
        private const val BUNDLE_MISSED_RESET = "missed_reset"
    }
}
