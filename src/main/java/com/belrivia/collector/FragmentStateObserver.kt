/*
 * Applies LiveData changes to the incident list, chosen by the kind given at construction. Kind 0
 * takes a Resource from the list load and updates the refresh indicator, the adapter and the
 * snackbar. It also launches authorization at most once per run of auth failures. Any other kind
 * takes a ProviderPair and, when the secondary provider's ID differs from the content's accountId,
 * starts a forced page load for that account.
 */
package com.belrivia.collector

import androidx.lifecycle.Observer
import app.immutable.ImmutableList
import com.belrivia.collector.viewmodel.BaseServerViewModel
import com.belrivia.collector.viewmodel.ProviderPair
import com.belrivia.ui.viewmodel.Resource
import com.belrivia.util.providers.Incident
import com.belrivia.web.AuthTokenException
import com.belrivia.web.WebException

class FragmentStateObserver(private val kind: Int, private val target: Any) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as FragmentIncidentList<*>
                val result = o as Resource<*>
                val loadStatus = result.status
                // Status 0 is ignored entirely. Status 3 shows the refresh indicator, and any
                // other status is treated as a finished load.
                if (loadStatus != 0) {
                    // Any status other than 0 needs the fragment's refresh layout and throws if it
                    // is null.
                    val refreshLayout = fragment.refreshLayout ?: throw IllegalStateException()
                    
                    if (loadStatus == 3) {
                        refreshLayout.isRefreshing = true
                    } else {
                        refreshLayout.isRefreshing = false
                        
                        val snackbarHelper = fragment.loadTracker
                        val value = result.value
                        val error: Throwable? = result.error
                        // On success the snackbar is dismissed and the auth flag reset, so a later
                        // auth failure can launch authorization again.
                        if (error == null) {
                            (snackbarHelper.snackbar)?.dismiss()
                            fragment.authorizationFailedWithIntent = false
                            
                            fragment.incidentsAdapter?.apply {
                                incidents = value as ImmutableList<Incident>
                                
                                notifyDataSetChanged()
                            }
                        } else {
                            val cause = error.cause
                            // An auth-token failure still shows whatever value the resource
                            // carries before handling authorization.
                            if (error is WebException && cause is AuthTokenException) {
                                fragment.incidentsAdapter?.apply {
                                    incidents = value as ImmutableList<Incident>
                                    
                                    notifyDataSetChanged()
                                }
                                
                                val authTokenIntent = (cause as AuthTokenException).authTokenIntent
                                if (authTokenIntent == null) {
                                    fragment.authorizationFailedWithIntent = false
                                    
                                    snackbarHelper.show(refreshLayout, R.string.msg_incidents_not_loaded)
                                } else if (!fragment.authorizationFailedWithIntent) {
                                    fragment.authorizationFailedWithIntent = true
                                    fragment.startAuthorization(authTokenIntent)
                                }
                            } else {
                                fragment.authorizationFailedWithIntent = false
                                
                                // Any other error offers Retry, which calls loadPage(false) through
                                // RefreshOnClickListener with kind 0.
                                snackbarHelper.showWithAction(refreshLayout, fragment.requireContext().getText(R.string.msg_incidents_not_downloaded), R.string.action_retry, RefreshOnClickListener(fragment, 0, refreshLayout))
                            }
                        }
                    }
                }
            }
            else -> {
                val viewModel = target as BaseServerViewModel
                val pair = o as ProviderPair?
                if (pair != null) {
                    val userProvider = pair.secondaryProvider
                    if (userProvider != null) {
                        val content = viewModel.content()
                        val account = userProvider.account
                        val currentId = content.accountId
                        val id = userProvider.id
                        // A null current ID always triggers a load, so the first provider seen
                        // loads its page.
                        if (currentId == null || currentId != id) {
                            // ID and account are set before loadPage(true) so the load runs for the
                            // new account.
                            content.accountId = id
                            content.account = account
                            content.loadPage(true)
                        }
                    }
                }
            }
        }
    }
}
