/*
 * Supplies the current account for HTTP clients: the first read loads it from the database through
 * the given loader, and a content observer on the table URI reloads it after each change, both
 * going through a shared StateObject.
 */
package com.belrivia.web.client

import android.accounts.Account
import android.content.Context
import android.database.ContentObserver
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import app.values.TaskExecutor

/**
 * Provides a basic implementation of [AccountSource] that loads the current account from a
 * database and reloads it whenever the observed table changes.
 */
class BasicAccountSource(
    context: Context,
    tableUri: Uri,
    private val db: SQLiteDatabase,
    private val loadAccount: (SQLiteDatabase) -> Account?
) : AccountSource {
    private val state = StateObject()
    private val contentObserver: ContentObserver
    @Throws(NoAccountSetException::class)
    override fun getCurrentAccount(): Account = state.getAccount(db, loadAccount)

    init {
        contentObserver = object : ContentObserver(null) {
            override fun deliverSelfNotifications(): Boolean {
                return false
            }

            override fun onChange(selfChange: Boolean) {
                // Reloads on the task executor; a null result is stored, so later reads throw
                // NoAccountSetException until a later change finds an account again.
                TaskExecutor.executor.execute { state.setAccount(loadAccount(db)) }
            }
        }

        context.contentResolver.registerContentObserver(tableUri, true, contentObserver)
    }
}
