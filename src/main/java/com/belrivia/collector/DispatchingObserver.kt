/*
 * Routes LiveData changes to one of three screens, chosen by the kind passed to the constructor;
 * target and value are cast to the types that kind expects, so a mismatched pair throws a
 * ClassCastException. Kind 0 drives ActivityIncident: a null incident clears sync and finishes the
 * activity, and any other incident sets the title and starts sync. Kind 1 takes ActivityMain
 * through a chain of checks (provider mismatch, missing account, authorization, identity state)
 * and only shows the pager once every check passes. Any other kind rebinds an
 * IncidentActivityFragment's event list and runs its elapsed-time ticker.
 */
package com.belrivia.collector

import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.belrivia.collector.accounts.ActivitySelectTagAccount
import com.belrivia.collector.viewmodel.KeyedRecord
import com.belrivia.collector.viewmodel.ProviderPair
import com.belrivia.util.providers.Incident
import app.values.DateUtil
import app.entity.BasicTag
import app.entity.Equipment
import app.entity.Responder

class DispatchingObserver internal constructor(private val kind: Int, private val target: Any) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (this.kind) {
            0 -> {
                val activity = target as ActivityIncident
                val incident = value as Incident?
                if (incident == null) {
                    activity.clearSyncAndFinish()
                } else {
                    activity.setTitle(incident.text)
                    activity.startSync()
                }
            }
            1 -> {
                val activity = target as ActivityMain
                val idPair = value as ProviderPair?
                if (idPair != null) {
                    val secondary = idPair.secondaryProvider
                    val primary = idPair.primaryProvider
                    // Restarts when a primary exists and the secondary is missing or has a
                    // different id, e.g. primary id 5 and secondary id 7. The !! never fires: it
                    // is reached only when primary and secondary are both non-null. A null primary
                    // never restarts.
                    val reset = (primary != null && secondary == null) || (primary != null && primary.id != secondary!!.id)
                    if (reset) {
                        // Launches a fresh ActivityMain in a new task and finishes this one; the
                        // return stops the rest of the setup from running on the instance being
                        // closed.
                        val intent = Intent(activity, ActivityMain::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        activity.startActivity(intent)
                        activity.finish()
                        return
                    }

                    if (secondary == null) {
                        val intent = Intent(activity, ActivitySelectTagAccount::class.java)
                        // With no secondary provider, the user is sent to pick a tag account;
                        // request code 1 identifies the result.
                        activity.startActivityForResult(intent, 1)
                        return
                    }

                    val expeditedAccount = secondary.userType == 1
                    val account = secondary.account
                    // An account of userType 1 needs bit 0 of flags set. For example, flags 2
                    // gives 2 and 1 = 0, so the message is shown and setup stops.
                    if (expeditedAccount && (secondary.flags and 1) == 0) {
                        activity.showMessage(R.string.msg_account_not_authorized, account!!.name)
                        return
                    }

                    // One AccountSyncQueue per activity. The expedited sync is requested only once,
                    // guarded by expeditedSyncRequested.
                    if (activity.sessionMonitor == null)
                        activity.sessionMonitor = AccountSyncQueue(account)

                    if (!activity.expeditedSyncRequested) {
                        // Request an expedited sync of the session settings data.
                        val syncExtras = Bundle(1).apply {
                            putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
                        }
                        activity.sessionMonitor!!.requestExpeditedSync(syncExtras)

                        activity.expeditedSyncRequested = true
                    }

                    // The queue is started only while the activity is started, so a change that
                    // arrives in the background does not start it.
                    if (activity.isStarted)
                        activity.sessionMonitor!!.start()

                    val entity = secondary.entity
                    // With no responder, states 0 to 2 return before the pager is shown, so the
                    // message view stays visible; state 0 returns without any message, and any
                    // other state is treated as impossible.
                    if (secondary.responder == null) {
                        when (secondary.state) {
                            0 -> {
                                return
                            }
                            1 -> {
                                activity.showMessage(R.string.msg_no_identity_available)
                                return
                            }
                            2 -> {
                                activity.showMessage(R.string.msg_no_identity_set)
                                return
                            }
                            else -> {
                                throw AssertionError(String.format("Unexpected identity state %d.", secondary.state))
                            }
                        }
                    }

                    // A non-null entity limits the NFC fragment to these three tag classes.
                    if (entity != null) {
                        activity.nfcFragment.setAllowedTags(BasicTag::class.java, Equipment::class.java, Responder::class.java)
                    }

                    // The adapter is created only once per activity. The jump to page 2 happens
                    // only the first time, because isActive stays true afterwards.
                    if (activity.viewPager.adapter == null) {
                        val adapter = activity.TabPagerAdapter()
                        activity.viewPager.adapter = adapter

                        if (expeditedAccount && !activity.isActive) {
                            // Jump immediately to the viewer and check feature.
                            activity.viewPager.setCurrentItem(2, true)
                            activity.isActive = true
                        }
                    }

                    // Reached only after every check above passes; it swaps the message for the
                    // pager and tabs.
                    activity.messageView.visibility = View.GONE
                    activity.viewPager.visibility = View.VISIBLE
                    activity.tabLayout.visibility = View.VISIBLE
                    activity.messageView.text = null
                }
            }
            else -> {
                val fragment = target as IncidentActivityFragment
                // A null value fails this non-null cast.
                val pair = value as KeyedRecord
                val events = pair.liveData

                val adapter = fragment.eventsAdapter
                // Identity check: the adapter is rebound only when a different list instance
                // arrives, which avoids a full refresh for the same list.
                if (adapter.events !== events) {
                    adapter.events = events
                    adapter.notifyDataSetChanged()
                }

                // With no events, the ticker's pending callback is removed and the ticker is
                // dropped, so a later list creates a new one.
                if (events.isEmpty()) {
                    fragment.elapsedTimeUpdater?.let {
                        it.handler.removeCallbacks(it)
                        it.running = false
                        fragment.elapsedTimeUpdater = null
                    }
                } else {
                    val viewModel = fragment.viewModel

                    val incidents = viewModel.incident
                    // Events must not arrive before the incident has loaded; otherwise this
                    // throws.
                    incidents.value ?: throw IllegalStateException("Events list loaded before incident.")

                    // Only the first event supplies the parent name and the base time for the
                    // ticker.
                    val event = events[0]
                    fragment.parentNameView.text = event.name

                    var updater = fragment.elapsedTimeUpdater
                    if (updater == null) {
                        updater = fragment.ElapsedTimeTicker()
                        fragment.elapsedTimeUpdater = updater
                    }

                    val activeStationTime = event.time.millis
                    // The text is recomputed only when the base time changes. For example, an
                    // event at now minus 90000 ms gives a delta of 90000, which is then formatted.
                    if (updater.baseTime != activeStationTime) {
                        updater.baseTime = activeStationTime

                        val timeDelta = System.currentTimeMillis() - activeStationTime

                        val elapsedTimeView = fragment.elapsedTimeView
                        val context = elapsedTimeView.context
                        val resources = context.resources

                        val elapsedTimeString = DateUtil.formatTimeDelta(resources, timeDelta, true)
                        elapsedTimeView.text = elapsedTimeString
                    }

                    // Ticks are scheduled only while the fragment is resumed. The running check
                    // stops a second 250 ms callback from being posted on top of one already
                    // queued.
                    if (fragment.isResumed) {
                        if (!updater.running)
                            updater.handler.postDelayed(updater, 250L)
                        updater.running = true
                    }
                }
            }
        }
    }
}
