/*
 * Updates a ContentLiveData's pair: the first value has no previous entry; afterwards a new pair,
 * with the old second entry moved first, is set only when the account differs.
 */
package com.belrivia.collector.viewmodel

import com.belrivia.util.providers.AccountMembership

class LiveDataUpdater(
    private val liveData: ContentLiveData,
    private val provider: AccountMembership?
) : Runnable {
    override fun run() {
        val oldValue = liveData.value
        if (oldValue == null) {
            liveData.value = ProviderPair(null, provider)
        } else {
            val secondary = oldValue.secondaryProvider
            if (secondary != provider) {
                liveData.value = ProviderPair(secondary, provider)
            }
        }
    }
}
