package com.belrivia.collector

import android.Manifest
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.content.IntentFilter
import android.content.OperationApplicationException
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.MenuItem

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.s0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.c0_2
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.internal.mlkit_vision_barcode.j1_2
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import com.belrivia.auth.ActionClickListener
import com.belrivia.collector.viewmodel.IncidentViewModel
import com.belrivia.util.providers.ProviderQueries
import provider.contracts.EventProvider
import provider.contracts.JoinHistoryProvider
import d.d_2
import dialogs.ConfirmDialog
import dialogs.PrivacyDialog
import disclosure.LocationDisclosureListener
import sync.SyncTracker

import java.util.ArrayList

/**
 * Displays an incident on two tabs: the user's activity and the incident itself.
 *
 * This activity expects a join history ID to be referenced by the
 * [JOIN_HISTORY_ID] long extra.
 */
class ActivityIncident : d_2(), SyncListenerHost, TabLayout.c_2 {
    var broadcastManager: u0.a_2? = null
    var contentLayout : CoordinatorLayout? = null
    var resumed = false
    var joinHistoryId = 0L
    var pager: ViewPager? = null
    var syncReceiver: SyncBroadcastReceiver? = null
    var syncHelper: PeriodicSyncHelper? = null
    var viewModel: IncidentViewModel? = null

    /**
     * Launcher for the fine-location permission request. Its result is handled by
     * LocationPermissionCallback.
     */
    val locationPermissionLauncher = I(LocationPermissionCallback(this), b.c_2())

    val settingsLauncher = I(LocationSettingsCallback(this), b.e_2())

    val dialogListener = LocationDisclosureListener(this)

    val notificationPermissionLauncher = I(j1_2(), b.c_2())

    /**
     * Two fixed pages. Each fragment receives the join history ID as its only argument, read when
     * the fragment is created.
     */
    inner class IncidentPagerAdapter : c0_2(this@ActivityIncident.J(), 0) {
        private val titles = arrayOfNulls<String>(2)

        init {
            titles[0] = getString(R.string.title_my_activity)
            titles[1] = getString(R.string.title_incident)
        }

        // Must match the size of titles and the cases handled in g.
        override fun c(): Int {
            return 2
        }

        override fun d(index: Int): CharSequence {
            return titles[index]!!
        }

        // Position 0 is DEFAULT_TAB. Any position other than 0 or 1 throws.
        override fun g(index: Int): Fragment {
            val fragment: Fragment = when(index) {
                DEFAULT_TAB -> MyActivityFragment()
                1 -> IncidentFragment()
                else -> throw IllegalArgumentException("Invalid tab page position.")
            }
            val arguments = Bundle(1)
            arguments.putLong(JOIN_HISTORY_ID, joinHistoryId)
            fragment.m0(arguments)
            return fragment
        }
    }

    /**
     * Leaves an incident by recording a leave event and flagging its join history
     * record as inactive.
     */
    class LeaveIncidentTask(

        /**
         * Constructs an asynchronous leave incident task.
         *
         * @param activity   The currently displayed activity (this is a static inner
         *                     class).
         */
        activity: ActivityIncident?
    ) : AsyncTask<Long, Void, Void?>() {
        /**
         * Only the resolver is kept, so the task holds no reference to the activity. The activity
         * finishes right after the task starts.
         */
        private val resolver = (activity ?: throw NullPointerException("context is null.")).getContentResolver()
        /**
         * Captured when the user confirms, not when the background work begins. It is used for
         * both state_mod_time and timestamp.
         */
        private val startTime = System.currentTimeMillis()

        override fun doInBackground(vararg params: Long?): Void? {
            // Exactly one ID must be passed. A null first parameter throws.
            val joinHistoryId = params[0]!!
            val incidentUri = ContentUris.withAppendedId(
                JoinHistoryProvider.contentUri, joinHistoryId)
            try {
                val client = this.resolver.acquireContentProviderClient(
                    JoinHistoryProvider.contentUri
                ) ?: throw AssertionError("TAG content provider is null.")
                try {
                    // If the join history row is missing, nothing is written and the task returns
                    // early.
                    val batch = ProviderQueries.query(client, ContentUris.withAppendedId(
                        JoinHistoryProvider.contentUri, joinHistoryId),
                        arrayOf("entity_id", "entity_type", "incidents_id"), null, null, null).use { c ->
                        if (!c.moveToFirst()) {
                            Log.w("ActivityIncident", "Unable to leave incident: join " +
                                    "history record does not exist.")
                            return null
                        }
                        val entityId = c.getLong(0)
                        val entityType = c.getInt(1)
                        val incidentId = c.getLong(2)
                        // Two operations: insert the leave event, then mark the join history row
                        // inactive.
                        val operations = ArrayList<ContentProviderOperation>(2)
                        // The event's entity and incident are copied from the join history row.
                        operations.add(ContentProviderOperation.newInsert(EventProvider.contentUri)
                            .withValue("entity_id", entityId)
                            .withValue("entity_type", entityType)
                            .withValue("event_type", 11)
                            .withValue("incidents_id", incidentId)
                            .withValue("source", 0)
                            .withValue("state", 0)
                            .withValue("state_mod_time", this.startTime)
                            .withValue("timestamp", this.startTime).build())
                        operations.add(ContentProviderOperation.newUpdate(incidentUri)
                            .withValue("is_active", false).build())
                        operations
                    }
                    // Both operations are applied in one batch call.
                    client.applyBatch(batch)
                } finally {
                    // The client is released whether or not the batch succeeds.
                    client.close()
                }
            } catch (e: RemoteException) {
                Log.e("ActivityIncident", "Unable to leave incident.", e)
            } catch (e: OperationApplicationException) {
                Log.e("ActivityIncident", "Unable to leave incident.", e)
            }
            return null
        }
    }

    fun startLocationUpdates() {
        val settingsClient = com.google.android.gms.internal.location.j_2(this, this,
            com.google.android.gms.internal.location.h_2.i, com.google.android.gms.common.api.a_2.c_2.a,
            com.google.android.gms.common.api.b_2.a_2.b)
        val requests = arrayListOf(s0_2.h())
        val settingsRequest = g2.c_2(requests, false, false)
        val builder = t1.n_2.a_2<Any, Any>()
        builder.b = true
        builder.a = g1.b_2(3, settingsRequest)
        builder.d = 2426
        val task = settingsClient.c(0, builder.a())
        val listener = LocationSettingsCompleteListener(this)
        task.b.a(j2.p_2(j2.h_2.a, listener))
        task.j()
    }

    /**
     * Removes the incident's periodic sync, stored under key 1. ContentResolver matches a periodic
     * sync by account, authority and extras, so the same extras bundle that was registered is
     * passed. The activity finishes even when no helper or sync exists.
     */
    fun clearSyncAndFinish() {
        val helper = syncHelper
        if (helper != null) {
            val periodicSyncs = helper.periodicSyncs
            val index = periodicSyncs.indexOfKey(1)
            if (index >= 0) {
                val extras = periodicSyncs.valueAt(index)
                periodicSyncs.removeAt(index)
                ContentResolver.removePeriodicSync(helper.account,
                    "com.belrivia.collector.provider", extras)
            }
        }
        finish()
    }

    /**
     * Both the back button and the up button route here, so leaving always needs confirmation.
     * Cancel does nothing.
     */
    fun showLeaveConfirmation() {
        val dialog = ConfirmDialog.Builder()
        dialog.setTitle(R.string.title_leave_incident)
        dialog.setMessage(R.string.msg_leave_incident)
        dialog.setPositiveButton(R.string.action_leave)
        dialog.listener = object : ConfirmDialog.Listener {
            override fun onCancel() {}

            override fun onConfirm() {
                val mActivity = this@ActivityIncident
                // The leave task runs on the thread pool and outlives this activity, which
                // finishes on the next line.
                LeaveIncidentTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity.joinHistoryId)
                mActivity.clearSyncAndFinish()
            }
        }
        dialog.build().t0(J(), "dialog_leave_incident")
    }

    override fun e() {
        // Left blank.
    }

    override fun h() {
        // Left blank.
    }

    override fun onBackPressed() {
        showLeaveConfirmation()
    }

    /**
     * The view model, broadcast manager and receiver are set before super.onCreate. That call may
     * re-create saved fragments, and addSyncListener dereferences syncReceiver.
     */
    override fun onCreate(savedState: Bundle?) {
        viewModel = ViewModelProvider(this).get(IncidentViewModel::class.java)
        broadcastManager = u0.a_2.a(this)
        syncReceiver = SyncBroadcastReceiver()
        super.onCreate(savedState)
        setContentView(R.layout.activity_incident)
        O(findViewById(R.id.toolbar_actionbar))
        val actionBar = M()!!
        actionBar.m(true)
        val intent = getIntent()
            // -1 marks a missing extra and is rejected. The adapter set below reads joinHistoryId,
            // so it must be assigned first.
            joinHistoryId = intent.getLongExtra(JOIN_HISTORY_ID, -1L)
        if (joinHistoryId == -1L) {
            throw IllegalArgumentException("Missing or invalid join history ID.")
        }
        contentLayout = findViewById(R.id.content)
        pager = findViewById(R.id.pager)
        pager!!.setAdapter(IncidentPagerAdapter())
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        tabs.setupWithViewPager(pager)
        viewModel!!.incident.e(this, IncidentObserver(0, this))
        viewModel!!.membership.e(this, MembershipObserver(0, this))
        val model = viewModel!!
        val id = joinHistoryId
        // Load the incident only once per view model.
        if (model.loadState == 0) {
            model.loadState = 1
            model.joinHistoryId = id
            IncidentViewModel.LoadTask(model, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * The receiver is registered once in onResume and stays registered across pauses, so it is
     * unregistered only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        val receiver = syncReceiver!!
        broadcastManager!!.d(receiver)
        receiver.registered = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            showLeaveConfirmation()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the sync helper stops on pause. onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        if (syncHelper != null) {
            syncHelper?.stop()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1) {
            // An empty result means the request was interrupted and is treated as not granted.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel!!.onLocationPermissionGranted()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        val receiver = syncReceiver!!
        val manager = broadcastManager!!
        // The flag keeps the receiver from being registered again on each resume.
        if (!receiver.registered) {
            val filter = IntentFilter()
            filter.addAction("com.belrivia.SYNC_BEGIN")
            filter.addAction("com.belrivia.SYNC_END")
            manager.b(receiver, filter)
            // Replay sync-begin broadcasts for syncs already in progress.
            val intents = ArrayList<Intent>()
            val activeSyncs = SyncTracker.activeSyncs
            synchronized(activeSyncs) {
                val size = activeSyncs.f
                for (i in 0 until size) {
                    val account = activeSyncs.f(i)
                    val contracts = activeSyncs.i(i)
                    if (contracts != null) {
                        for (j in 0 until contracts.size()) {
                            intents.add(SyncTracker.createSyncIntent(contracts.valueAt(j), account,
                                "com.belrivia.SYNC_BEGIN"))
                        }
                    }
                }
            }
            for (intent in intents) {
                manager.c(intent)
            }
            receiver.registered = true
        }
        if (syncHelper != null) {
            syncHelper?.start()
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
            // If a rationale is due, an indefinite snackbar is shown. Otherwise the permission is
            // requested at most once per view model, not on every resume.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                val bar = Snackbar.h(contentLayout, R.string.msg_permission_notification_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                bar.j(android.R.string.ok, ActionClickListener(this, 1))
                bar.k()
            } else if (!viewModel!!.notificationPermissionRequested) {
                viewModel!!.notificationPermissionRequested = true
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // A disclosure dialog re-created after a configuration change does not carry its listener,
        // so it is reattached. The location check waits until the dialog is answered.
        val fragment = J()
            .x(PrivacyDialog::class.java.canonicalName)
        if (fragment is PrivacyDialog) {
            (fragment as PrivacyDialog).listener = dialogListener
        } else {
            checkLocationPermission()
        }
    }

    override fun addSyncListener(listener: SyncListener?) {
        val receiver = syncReceiver!!
        if (listener == null) {
            throw NullPointerException("listener is null.")
        }
        val listeners = receiver.listeners
        // Key 2 indexes both the listener list and the active accounts.
        var list = listeners.get(2)
        if (list == null) {
            list = ArrayList(4)
            listeners.put(2, list)
        }
        list.add(listener)
        // Notify the new listener of syncs already in progress.
        val accounts = receiver.activeAccounts.get(2)
        // A late listener gets one onSyncStarted(2) per account already syncing. For example, two
        // active accounts produce two calls.
        if (accounts != null) {
            for (i in 0 until accounts.f) {
                listener.onSyncStarted(2)
            }
        }
    }

    override fun removeSyncListener(listener: SyncListener?) {
        val receiver = syncReceiver!!
        if (listener == null) {
            throw NullPointerException("listener is null.")
        }
        val listeners = receiver.listeners
        val list = listeners.get(2)
        if (list != null) {
            list.remove(listener)
            // An empty list is dropped, and addSyncListener re-creates it on demand.
            if (list.isEmpty()) {
                listeners.remove(2)
            }
        }
    }

    override fun y(tab: TabLayout.f_2) {
        pager!!.setCurrentItem(tab.d, true)
    }

    /**
     * Does nothing once the view model has recorded a location request. Otherwise it starts
     * updates if permission is granted. It requests permission directly only when the disclosure
     * was accepted and no rationale is due. In every other case it shows the disclosure dialog.
     */
    fun checkLocationPermission() {
        if ((viewModel!!.locationRequested)) {
            return
        }
        val app = getApplicationContext() as TagApplication
        if (y.b_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        } else if (app.disclosureShown && !shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            val fragment = PrivacyDialog()
            val message = getString(R.string.msg_location_disclosure, getString(R.string.appName))
            var arguments = fragment.j
            if (arguments == null) {
                arguments = Bundle(1)
                fragment.m0(arguments)
            }
            arguments.putString("com.belrivia.ui.dialogs.MESSAGE", message)
            fragment.listener = dialogListener
            // The tag must equal the one onResume looks up to reattach the listener.
            fragment.t0(
                J(),
                PrivacyDialog::class.java.canonicalName
            )
        }
    }

    /**
     * Calling this again is harmless. It does nothing until both incident and membership are
     * loaded, so it can be called again as each arrives.
     */
    fun startSync() {
        if (syncHelper != null) {
            // Sync already started.
            return
        }
        val incident = viewModel!!.incident.d()
        val session = viewModel!!.membership.d()
        if (incident != null && session != null) {
            val helper = PeriodicSyncHelper(session.account)
            syncHelper = helper
            val targetState = SyncTracker.incidentExtras(incident.id.value())
            val periodicSyncs = helper.periodicSyncs
            // The sync is stored under key 1, which clearSyncAndFinish removes.
            if (periodicSyncs.indexOfKey(1) < 0) {
                if (helper.running) {
                    helper.requestSync(targetState)
                    val handler = helper.handler
                    // If the helper is already running, an immediate sync is requested and a
                    // follow-up is scheduled 60000 ms (60 s) later.
                    handler.sendMessageDelayed(handler.obtainMessage(1, 1, 0, targetState), 60000L)
                }
                periodicSyncs.put(1, targetState)
            }
            // When not resumed, onResume starts the helper because syncHelper is now set.
            if (resumed) {
                syncHelper!!.start()
            }
        }
    }

    companion object {
        /**
         * The reference key for the join history ID.
         */
        const val JOIN_HISTORY_ID = "com.belrivia.collector.join_history_id"

        /**
         * The default tab is "my activity."
         */
        private const val DEFAULT_TAB = 0
    }
}
