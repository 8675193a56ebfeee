/*
 * Routes each LiveData change to one of two handlers, chosen by the kind given at construction.
 * Kind 0 treats the target as an ActivityIncident and the value as an AccountMembership, then
 * either starts sync or clears it and finishes. Any other kind treats the target as a
 * LongQueryLiveData and the value as a ProviderPair, then keeps the tracked record ID in step with
 * the pair.
 */
package com.belrivia.collector

import androidx.lifecycle.Observer
import com.belrivia.collector.viewmodel.LongQueryLiveData
import com.belrivia.collector.viewmodel.ProviderPair
import com.belrivia.util.providers.AccountMembership

class ActivityStateObserver(private val kind: Int, private val target: Any) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val incident = target as ActivityIncident
                val membership = o as AccountMembership?
                if (membership == null) {
                    incident.clearSyncAndFinish()
                } else if (membership.userType == 1 && membership.flags and 1 != 0) {
                    incident.startSync()
                } else {
                    incident.clearSyncAndFinish()
                }
            }
            else -> {
                val activeIncident = target as LongQueryLiveData
                // The ID is null when the pair, its secondary provider or that provider's ID is
                // null, or when the provider's userType is 1.
                val id = (o as ProviderPair?)
                        ?.secondaryProvider
                        ?.takeIf { provider -> provider.userType != 1 }
                        ?.id
                
                // An unchanged ID does nothing, so re-emitting the same pair causes no reload.
                if (activeIncident.recordId != id) {
                    activeIncident.recordId = id
                    
                    val observer = activeIncident.observer
                    val resolver = activeIncident.resolver
                    
                    if (id == null) {
                        // The observing flag keeps registration paired, so the observer is not
                        // unregistered twice or registered twice.
                        if (activeIncident.observing) {
                            resolver.unregisterContentObserver(observer)
                            activeIncident.observing = false
                        }
                        
                        activeIncident.deliver(null)
                    } else {
                        if (!activeIncident.observing) {
                            resolver.registerContentObserver(activeIncident.uri, true, observer)
                            activeIncident.observing = true
                        }
                        
                        activeIncident.reload()
                    }
                }
            }
        }
    }
}
