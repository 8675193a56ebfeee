/*
 * Exposes the accounts loaded by the subclass as LiveData and starts adding new ones.
 * AccountsLiveData runs onLoadAccounts on a pool thread through AccountLoadTask. It reloads when
 * the content URI or any descendant changes while it has active observers. Its loading flag is
 * touched only on the main thread, which keeps to one load at a time. addAccount starts the system
 * add-account flow from the given activity.
 */
package com.belrivia.auth

import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

abstract class SelectAccountViewModel(application: Application, contentUri: Uri
) : AndroidViewModel(application) {

    val accountType: String = "com.belrivia.android.consumer"
    val accountManager: AccountManager = AccountManager.get(application)
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val _accounts: AccountsLiveData = AccountsLiveData(application, mainHandler, contentUri, this::onLoadAccounts)
    val accounts: MutableLiveData<SalamanderUser> = MutableLiveData()
    var addingAccount: Boolean = false

    abstract fun onLoadAccounts(): List<SalamanderUser>

    abstract fun selectAccount(user: SalamanderUser)

    fun addAccount(activity: ActivitySelectAccount<*>) {
        // A second call while the flag is set does nothing.
        if (addingAccount) {
            return
        }
        val pendingResult: Bundle = Bundle(1)
        pendingResult.putBoolean("com.belrivia.auth.MAKE_ACCOUNT_ACTIVE", true)
        // With an activity passed, AccountManager starts the authenticator's screen itself. The
        // future goes to a pool thread, because reading its result blocks.
        val pendingAction: AccountManagerFuture<Bundle> = accountManager.addAccount(accountType, null, null, pendingResult, activity, null, null)
        AsyncTask.THREAD_POOL_EXECUTOR.execute(AddAccountResultTask(pendingAction, this))
        addingAccount = true
    }

    class AccountsLiveData(
            context: Context,
            handler: Handler,
            val contentUri: Uri,
            resultHandler: () -> List<SalamanderUser>
    ) : MutableLiveData<List<SalamanderUser>>() {
        val resolver: ContentResolver = context.contentResolver
        val observer: AccountsChangeObserver = AccountsChangeObserver(handler, this)
        val loadTask: AccountLoadTask = AccountLoadTask(resultHandler, handler, this, 0)
        var loading: Boolean = false

        override fun onActive() {
            resolver.registerContentObserver(contentUri, true, observer)
            // Only the first activation loads; later updates come from the observer, and a
            // reactivation with a value already set starts no load.
            if (value == null && !loading) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(loadTask)
                loading = true
            }
        }

        override fun onInactive() {
            resolver.unregisterContentObserver(observer)
        }

        class AccountsChangeObserver(
                handler: Handler,
                val owner: AccountsLiveData
        ) : ContentObserver(handler) {

            override fun onChange(selfChange: Boolean) {
                onChange(selfChange, null)
            }

            /**
             * This runs on the handler's main thread, and a change that arrives while a load runs
             * starts no second load.
             */
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                if (!owner.loading) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(owner.loadTask)
                    owner.loading = true
                }
            }
        }

        companion object {
            const val initialVersion: Int = 0
        }
    }
}
