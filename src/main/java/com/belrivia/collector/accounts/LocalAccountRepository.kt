/*
 * Supplies the account picker with users read from the local user_accounts table and switches
 * which user is active. onLoadAccounts walks every row in account-name order, fetches each
 * person's names with a separate query through loadPersonName, and returns the users as an
 * immutable list. selectAccount rewrites the is_active flags in a transaction and then notifies
 * observers of the account content URI, which can trigger a reload.
 */
package com.belrivia.collector.accounts

import android.accounts.Account
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.immutable.ImmutableList
import app.sync.CollectorDbHelper
import com.belrivia.auth.SelectAccountViewModel
import com.belrivia.auth.SalamanderUser
import provider.contracts.AccountContract

class LocalAccountRepository(application: Application) :
    SelectAccountViewModel(application, AccountContract.contentUri) {
    val database: SQLiteDatabase = CollectorDbHelper.getInstance(application as Context).writableDatabase

    override fun onLoadAccounts(): ImmutableList<SalamanderUser> {
        // The cursor column indexes below follow this projection: 0 account name, 1 account type,
        // 2 row id, 3 person id, 4 display name, 5 active flag.
        val query = database.query(
            "user_accounts",
            arrayOf(
                "account_name",
                "account_type",
                "user_account_id",
                "person_id",
                "display_name",
                "is_active"
            ),
            null,
            null,
            null,
            null,
            "account_name"
        )
        return query.use { cursor ->
            if (!cursor.moveToFirst()) {
                return@use ImmutableList.of()
            } else {
                // Rows are collected into an array that grows by half its size when full
                var elements = arrayOfNulls<Any>(cursor.count)
                var size = 0
                while (true) {
                    val account = Account(cursor.getString(0), cursor.getString(1))
                    val id = cursor.getLong(2)
                    // One extra query runs for each row to fetch the person's names.
                    val (firstName, lastName) = loadPersonName(cursor)
                    val element = SalamanderUser(
                        account,
                        id,
                        cursor.getString(4)!!,
                        firstName,
                        lastName,
                        cursor.getInt(5) != 0
                    )
                    if (elements.size <= size) {
                        val grown = arrayOfNulls<Any>(elements.size / 2 + elements.size)
                        System.arraycopy(elements, 0, grown, 0, size)
                        elements = grown
                    }
                    elements[size] = element
                    size++
                    if (!cursor.moveToNext()) {
                        break
                    }
                }
                if (size == 0) {
                    return@use ImmutableList.of()
                } else if (size == elements.size) {
                    return@use ImmutableList<SalamanderUser>(elements, 0, size)
                } else {
                    val result = arrayOfNulls<Any>(size)
                    System.arraycopy(elements, 0, result, 0, size)
                    return@use ImmutableList<SalamanderUser>(result, 0, size)
                }
            }
        }
    }

    override fun selectAccount(user: SalamanderUser) {
        val values = ContentValues(1)
        database.beginTransaction()
        try {
            values.put("is_active", false)
            // Clearing every active flag and setting the chosen one in a single transaction keeps
            // other readers from seeing the in-between state where all flags are cleared.
            database.update("user_accounts", values, "is_active != 0", null)
            values.put("is_active", true)
            val selectionArgs = arrayOf(user.id.toString())
            database.update("user_accounts", values, "user_account_id = ?", selectionArgs)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        val application: Application = this.getApplication()
        // The notification is reached only after the transaction ends without an exception, so
        // observers reload committed data.
        application.contentResolver.notifyChange(AccountContract.contentUri, null, false)
    }

    fun loadPersonName(cursor: Cursor): Pair<String, String> {
        // A NULL person_id and a missing people row both give two empty names rather than failing.
        if (cursor.isNull(3)) {
            return Pair("", "")
        } else {
            val projection = arrayOf("first_name", "last_name")
            val selectionArgs = arrayOf(cursor.getLong(3).toString())

            return database.query(
                "people", projection, "person_id = ?", selectionArgs, null, null, null
            ).use { pc ->
                if (pc.moveToFirst()) {
                    Pair(pc.getString(0) ?: "", pc.getString(1) ?: "")
                } else {
                    return@use Pair("", "")
                }
            }
        }
    }
}
