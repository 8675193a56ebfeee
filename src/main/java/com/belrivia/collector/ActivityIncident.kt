/*
 * Shows one join history record as a two-tab pager and lets the user leave the incident, ask for
 * location and notification permission, and keep its sync running while the screen is visible.
 * onCreate reads the record ID from the intent, builds the pager and starts one load through
 * IncidentViewModel per view model. onResume registers the SyncReceiver once and replays
 * sync-begin broadcasts for syncs already running, restarts the AccountSyncQueue and prompts for
 * permissions. Back and Up both open a confirm dialog, whose confirm runs LeaveIncidentTask, drops
 * the periodic sync kept under key 1 and finishes. The callbacks share syncReceiver, syncHelper,
 * resumed and joinHistoryId.
 */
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

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import com.belrivia.auth.ActionClickListener
import com.belrivia.collector.viewmodel.IncidentViewModel
import com.belrivia.collector.services.TrackingNotification
import com.belrivia.util.providers.ProviderQueries
import app.sync.CollectorSyncAdapter
import app.values.CollectorApplication
import dialogs.ConfirmDialog
import dialogs.PrivacyDialog
import disclosure.LocationDisclosureListener
import provider.contracts.EventProvider
import provider.contracts.JoinHistoryProvider

import java.util.ArrayList

/**
 * Displays an incident on two tabs: the user's activity and the incident itself.
 *
 * This activity expects a join history ID to be referenced by the
 * [JOIN_HISTORY_ID] long extra.
 */
class ActivityIncident : AppCompatActivity(), HandlerListener, TabLayout.OnTabSelectedListener {
    var broadcastManager: LocalBroadcastManager? = null
    var contentLayout : CoordinatorLayout? = null
    /**
     * True only between onResume and onPause; startSync starts a new helper at once only while
     * this is true, and otherwise leaves the start to onResume.
     */
    var resumed = false
    /**
     * Stays 0 until onCreate reads the intent extra; the missing-extra value -1 is rejected there.
     */
    var joinHistoryId = 0L
    var pager: ViewPager? = null
    var syncReceiver: SyncReceiver? = null
    /**
     * Null until startSync builds it from the loaded incident and account, and after that it is
     * never replaced; onPause and onResume stop and restart it.
     */
    var syncHelper: AccountSyncQueue? = null
    @JvmField var viewModel: IncidentViewModel? = null

    /**
     * The launchers are registered when the activity object is built, which meets the rule that
     * they be registered before the activity is started.
     */
    val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), LocationPermissionCallback(this))

    @JvmField val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), LocationSettingsCallback(this))

    val dialogListener = LocationDisclosureListener(this)

    /**
     * The notification result is ignored; onResume asks for it at most once per view model by way
     * of notificationPermissionRequested.
     */
    val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultCallback<Boolean> { })

    inner class IncidentPagerAdapter : FragmentPagerAdapter(this@ActivityIncident.supportFragmentManager, 0) {
        // Indexed by page position and filled from the activity's string resources when the
        // adapter is built.
        private val titles = arrayOfNulls<String>(2)

        init {
            titles[0] = getString(R.string.title_my_activity)
            titles[1] = getString(R.string.title_incident)
        }

        // Must match the size of titles and the cases handled in getItem.
        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(index: Int): CharSequence {
            return titles[index]!!
        }

        // A new fragment is built for each position: 0 (DEFAULT_TAB) is the activity page and 1 is
        // the details page. Any other position throws, so this must stay in step with getCount.
        override fun getItem(index: Int): Fragment {
            val fragment: Fragment = when(index) {
                DEFAULT_TAB -> IncidentActivityFragment()
                1 -> IncidentDetailsFragment()
                else -> throw IllegalArgumentException("Invalid tab page position.")
            }
            // The ID travels in the fragment arguments, so a fragment that is rebuilt after
            // recreation can still read it.
            val arguments = Bundle(1)
            arguments.putLong(JOIN_HISTORY_ID, joinHistoryId)
            fragment.arguments = arguments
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
         * Only the ContentResolver is kept, so the task holds no reference to the activity, which
         * finishes right after the task starts. A null activity throws at once.
         */
        private val resolver = (activity ?: throw NullPointerException("context is null.")).getContentResolver()
        /**
         * Taken when the user confirms, not when the background thread runs, and used for both
         * timestamp and state_mod_time of the leave event.
         */
        private val startTime = System.currentTimeMillis()

        /**
         * params[0] is the join history ID. The record's entity and incident IDs are copied into a
         * new event, and the record is flagged inactive in the same batch. If the record is
         * missing, a warning is logged and nothing changes. Remote and batch failures are logged
         * and swallowed, and the result is always null.
         */
        override fun doInBackground(vararg params: Long?): Void? {
            val joinHistoryId = params[0]!!
            val incidentUri = ContentUris.withAppendedId(
                JoinHistoryProvider.contentUri, joinHistoryId)
            try {
                // Both operations go through this one client, so the event insert is also sent to
                // the provider that serves the join history URI.
                val client = this.resolver.acquireContentProviderClient(
                    JoinHistoryProvider.contentUri
                ) ?: throw AssertionError("TAG content provider is null.")
                try {
                    // The three projected columns are read back by index 0, 1 and 2 in this order.
                    val batch = ProviderQueries.queryNonNull(client, ContentUris.withAppendedId(
                        JoinHistoryProvider.contentUri, joinHistoryId),
                        arrayOf("entity_id", "entity_type", "incidents_id"), null, null, null).use { c ->
                        if (!c.moveToFirst()) {
                            Log.w("ActivityIncident", "Unable to leave incident: join " +
                                    "history record does not exist.")
                            // Because use is inline, this returns from doInBackground itself. The
                            // cursor is still closed, and the finally below still closes the
                            // client.
                            return null
                        }
                        val entityId = c.getLong(0)
                        val entityType = c.getInt(1)
                        val incidentId = c.getLong(2)
                        // The event insert comes before the inactive update in the list, and
                        // applyBatch runs the operations in that order.
                        val operations = ArrayList<ContentProviderOperation>(2)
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
                    client.applyBatch(batch)
                } finally {
                    // Runs on success, on the early return and on an exception, so the client is
                    // always released.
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

    /**
     * Checks the device location settings against the request from TrackingNotification. The
     * result goes to IncidentCallbacks, and the listener is scoped to this activity.
     */
    fun startLocationUpdates() {
        val settingsClient = LocationServices.getSettingsClient(this)
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(TrackingNotification.buildLocationRequest()).build()
        val task = settingsClient.checkLocationSettings(settingsRequest)
        val listener = IncidentCallbacks(this)
        task.addOnCompleteListener(this, listener)
    }

    /**
     * The periodic sync under key 1 is taken out of the helper's map, and
     * ContentResolver.removePeriodicSync is passed the same account, authority and extras bundle
     * so it matches the sync that was added. With no helper, the activity just finishes.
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

    fun showLeaveConfirmation() {
        val dialog = ConfirmDialog.Builder()
        dialog.setTitle(R.string.title_leave_incident)
        dialog.setMessage(R.string.msg_leave_incident)
        dialog.setActionText(R.string.action_leave)
        dialog.callback = object : ConfirmDialog.ConfirmCallback {
            override fun onCancel() {}

            // The leave task starts on the thread pool and the activity finishes at once, without
            // waiting for the batch to complete.
            override fun onConfirm() {
                val mActivity = this@ActivityIncident
                LeaveIncidentTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity.joinHistoryId)
                mActivity.clearSyncAndFinish()
            }
        }
        dialog.build().show(supportFragmentManager, "dialog_leave_incident")
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Left blank.
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Left blank.
    }

    /**
     * Back never finishes directly; it goes through the same leave confirmation as Up.
     */
    override fun onBackPressed() {
        showLeaveConfirmation()
    }

    override fun onCreate(savedState: Bundle?) {
        // These three are set before super.onCreate, so syncReceiver is already non-null when
        // fragments restored there are created.
        viewModel = ViewModelProvider(this).get(IncidentViewModel::class.java)
        broadcastManager = LocalBroadcastManager.getInstance(this)
        syncReceiver = SyncReceiver()
        super.onCreate(savedState)
        setContentView(R.layout.activity_incident)
        setSupportActionBar(findViewById(R.id.toolbar_actionbar))
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        val intent = getIntent()
            // A missing extra gives -1 and throws. Every other value, 0 included, is accepted.
            joinHistoryId = intent.getLongExtra(JOIN_HISTORY_ID, -1L)
        if (joinHistoryId == -1L) {
            throw IllegalArgumentException("Missing or invalid join history ID.")
        }
        contentLayout = findViewById(R.id.content)
        pager = findViewById(R.id.pager)
        pager!!.setAdapter(IncidentPagerAdapter())
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        tabs.setupWithViewPager(pager)
        viewModel!!.incident.observe(this, DispatchingObserver(0, this))
        viewModel!!.userAccount.observe(this, ActivityStateObserver(0, this))
        val model = viewModel!!
        val id = joinHistoryId
        // Load the incident only once per view model.
        if (model.syncState == 0) {
            model.syncState = 1
            model.joinHistoryId = id
            IncidentViewModel.JoinHistoryLoadTask(model, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The syncing flag is cleared here, so the next onResume of a new receiver registers it
        // again. Between pauses the receiver stays registered.
        val receiver = syncReceiver!!
        broadcastManager!!.unregisterReceiver(receiver)
        receiver.syncing = false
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
     * Only the sync helper stops here; the receiver stays registered until onDestroy.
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
        // Request code 1 is handled here, and only the first grant result is checked; an empty
        // result, as after a cancelled request, does nothing.
        if (requestCode == 1) {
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
        // syncing marks the receiver as registered, so repeated pause and resume cycles register
        // it only once.
        if (!receiver.syncing) {
            val filter = IntentFilter()
            filter.addAction("com.belrivia.SYNC_BEGIN")
            filter.addAction("com.belrivia.SYNC_END")
            manager.registerReceiver(receiver, filter)
            // Replay sync-begin broadcasts for syncs already in progress.
            val intents = ArrayList<Intent>()
            val activeSyncs = CollectorSyncAdapter.syncIdsByAccount
            // The map is locked only while the begin intents are copied out, and they are
            // broadcast after the lock is released. For example, one account with two active syncs
            // and another with one gives three intents.
            synchronized(activeSyncs) {
                val size = activeSyncs.size()
                for (i in 0 until size) {
                    val account = activeSyncs.keyAt(i)
                    val contracts = activeSyncs.valueAt(i)
                    if (contracts != null) {
                        for (j in 0 until contracts.size()) {
                            intents.add(CollectorSyncAdapter.createSyncIntent(contracts.valueAt(j), account,
                                "com.belrivia.SYNC_BEGIN"))
                        }
                    }
                }
            }
            for (intent in intents) {
                manager.sendBroadcast(intent)
            }
            receiver.syncing = true
        }
        if (syncHelper != null) {
            syncHelper?.start()
        }
        // Notification permission applies from API 33 on. If a rationale is due, an indefinite
        // snackbar is shown on every resume; otherwise the system prompt is launched once per view
        // model.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                val bar = Snackbar.make(contentLayout!!, R.string.msg_permission_notification_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                bar.setAction(android.R.string.ok, ActionClickListener(this, 1))
                bar.show()
            } else if (!viewModel!!.notificationPermissionRequested) {
                viewModel!!.notificationPermissionRequested = true
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // If a disclosure dialog survived recreation, only its dismiss listener is attached again.
        // Calling checkLocationPermission here would stack a second dialog.
        val fragment = supportFragmentManager
            .findFragmentByTag(PrivacyDialog::class.java.canonicalName)
        if (fragment is PrivacyDialog) {
            (fragment as PrivacyDialog).dismissListener = dialogListener
        } else {
            checkLocationPermission()
        }
    }

    /**
     * Listeners are kept in a list under type 2, created on first use. A null listener throws
     * before anything is added.
     */
    override fun onHandlerAdded(listener: StateListener?) {
        val receiver = syncReceiver!!
        if (listener == null) {
            throw NullPointerException("listener is null.")
        }
        val listeners = receiver.listenersByType
        var list = listeners.get(2)
        if (list == null) {
            list = ArrayList(4)
            listeners.put(2, list)
        }
        list.add(listener)
        // Notify the new listener of syncs already in progress.
        val accounts = receiver.accountsByType.get(2)
        // A late listener gets one onStatus(2) per account already syncing. For example, two
        // active accounts produce two calls.
        if (accounts != null) {
            // The count comes from accountsByType under type 2; a null entry means no calls.
            for (i in 0 until accounts.size) {
                listener.onStatus(2)
            }
        }
    }

    override fun onHandlerRemoved(listener: StateListener?) {
        val receiver = syncReceiver!!
        if (listener == null) {
            throw NullPointerException("listener is null.")
        }
        val listeners = receiver.listenersByType
        val list = listeners.get(2)
        if (list != null) {
            list.remove(listener)
            // An empty list is dropped, and onHandlerAdded re-creates it on demand.
            if (list.isEmpty()) {
                listeners.remove(2)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        pager!!.setCurrentItem(tab.position, true)
    }

    /**
     * Nothing happens once the view model has recorded a location request. If permission is held,
     * location updates start. If the disclosure was shown and no rationale is due, the system
     * prompt opens directly. In every other case, including when a rationale is due, the
     * disclosure dialog is shown.
     */
    fun checkLocationPermission() {
        if ((viewModel!!.locationRequested)) {
            return
        }
        val app = getApplicationContext() as CollectorApplication
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        } else if (app.disclosureShown && !shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            val fragment = PrivacyDialog()
            val message = getString(R.string.msg_location_disclosure, getString(R.string.appName))
            // Existing arguments are reused, and the message is added to them.
            var arguments = fragment.arguments
            if (arguments == null) {
                arguments = Bundle(1)
                fragment.arguments = arguments
            }
            arguments.putString("com.belrivia.ui.dialogs.MESSAGE", message)
            fragment.dismissListener = dialogListener
            // The canonical class name is the tag that onResume looks up to find a dialog that
            // survived recreation.
            fragment.show(
                supportFragmentManager,
                PrivacyDialog::class.java.canonicalName
            )
        }
    }

    /**
     * Runs at most once per activity: after a helper exists it returns. If the incident or the
     * account has not loaded yet, nothing is built and a later call can try again.
     */
    fun startSync() {
        if (syncHelper != null) {
            // Sync already started.
            return
        }
        val incident = viewModel!!.incident.value
        val session = viewModel!!.userAccount.value
        if (incident != null && session != null) {
            val helper = AccountSyncQueue(session.account)
            syncHelper = helper
            val targetState = CollectorSyncAdapter.createIncidentBundle(incident.primary.value)
            val periodicSyncs = helper.periodicSyncs
            // Key 1 holds this incident's sync extras. They are added only if the slot is empty,
            // and clearSyncAndFinish removes them with the same bundle.
            if (periodicSyncs.indexOfKey(1) < 0) {
                if (helper.started) {
                    helper.requestExpeditedSync(targetState)
                    val handler = helper.handler
                    // When the helper is already started, an expedited sync is requested now, and
                    // a message with what 1 and arg1 1 carrying the same extras is posted to run
                    // 60000 ms (one minute) later.
                    handler.sendMessageDelayed(handler.obtainMessage(1, 1, 0, targetState), 60000L)
                }
                periodicSyncs.put(1, targetState)
            }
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
