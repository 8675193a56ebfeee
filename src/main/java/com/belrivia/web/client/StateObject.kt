/*
 * Holds the cached account behind one lock: getAccount loads it once on first use, and setAccount
 * replaces it and marks it loaded, so a reload that arrives first skips the initial database read.
 */
package com.belrivia.web.client

import android.accounts.Account
import android.database.sqlite.SQLiteDatabase

internal class StateObject {
    private var initialized = false
    private var account: Account? = null

    @Throws(NoAccountSetException::class)
    fun getAccount(
        db: SQLiteDatabase, loadAccount: (SQLiteDatabase) -> Account?
    ): Account {
        return synchronized(this) {
            if (!initialized) {
                account = loadAccount(db)
                initialized = true
            }

            account ?: throw NoAccountSetException()
        }
    }

    fun setAccount(account: Account?) {
        synchronized(this) {
            if (!initialized) {
                initialized = true
            }

            this.account = account
        }
    }
}
