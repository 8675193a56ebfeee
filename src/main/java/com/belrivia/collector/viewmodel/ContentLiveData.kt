package com.belrivia.collector.viewmodel

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import provider.contracts.AccountContract
import provider.contracts.UserAccountCursors
import app.sync.CollectorDbHelper
import com.belrivia.util.providers.AccountMembership

/**
 * A [MutableLiveData] object which observes database content.
 */
class ContentLiveData(context: Context, private val handler: Handler?) :
    MutableLiveData<ProviderPair>() {

    /**
     * The [ContentResolver] for our application's content provider.
     */
    private val resolver: ContentResolver = context.contentResolver

    /**
     * A readable database.
     */
    private val database: SQLiteDatabase =
        CollectorDbHelper.getInstance(context).readableDatabase

    /**
     * The [Runnable] run on activation and on every content change.
     */
    private val refreshTask = Runnable {
        // The active account, or null when no row is active; the pair is updated on the handler.
        val provider = UserAccountCursors.queryUserAccount(database, "is_active != 0", null)
        (handler ?: Handler(Looper.getMainLooper())).post {
            // equals compares ids alone, so a re-read of the same account whose team, responder,
            // state or flags changed is delivered here; LiveDataUpdater handles the rest.
            val old = value?.secondaryProvider
            if (old != null && old == provider && !sameContents(old, provider)) {
                value = ProviderPair(old, provider)
            } else {
                LiveDataUpdater(this, provider).run()
            }
        }
    }

    private fun sameContents(a: AccountMembership, b: AccountMembership) =
        a.account == b.account && a.entity == b.entity && a.responder == b.responder && a.state == b.state &&
            a.owner == b.owner && a.userType == b.userType && a.flags == b.flags

    /**
     * This class's [ContentObserver].
     */
    private val observer = object : ContentObserver(handler) {
        // The refresh runs on the shared thread pool so the database read stays off the handler's
        // thread.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(refreshTask)
        }

        // The older callback forwards with a null uri, so both callback forms trigger the same
        // refresh.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }
    }

    override fun onActive() {
        val uri = AccountContract.contentUri
        // true makes changes to descendant URIs of the account content trigger a refresh too.
        resolver.registerContentObserver(uri, true, observer)

        // Refreshing on activation picks up changes made while no observer was registered.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(refreshTask)
    }

    override fun onInactive() {
        // While inactive, content changes start no refresh until the next onActive.
        resolver.unregisterContentObserver(observer)
    }

    companion object {
        const val NO_VERSION = 0
    }
}
