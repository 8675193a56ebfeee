/*
 * Runs one of two background loads, chosen by kind, and hands the result to a LiveData. Kind 0
 * calls an account loader, then sets the list and clears the loading flag on the handler's thread.
 * Any other kind reloads an IncidentViewModel content LiveData from the database.
 */
package com.belrivia.auth

import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import com.belrivia.collector.viewmodel.IncidentViewModel

class AccountLoadTask(
        val first: Any,
        val second: Any,
        val third: Any?,
        val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Loads the accounts in the background and hands them over on the handler's thread.
                @Suppress("UNCHECKED_CAST")
                val loader = first as () -> List<SalamanderUser>
                val handler = second as Handler
                val liveData = third as SelectAccountViewModel.AccountsLiveData
                val accounts = loader()
                handler.post {
                    liveData.value = accounts
                    // loading is cleared on the same thread and in the same step as the value, so
                    // AccountsLiveData can start another load only once this result is in place.
                    liveData.loading = false
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val observer = first as IncidentViewModel.ContentLiveData<Any?>.ContentChangeObserver
                val database = second as SQLiteDatabase
                val owner = observer.owner
                // postValue hands the value to the main thread itself, so this branch needs no
                // handler.
                owner.postValue(owner.load(database, third))
            }
        }
    }
}
