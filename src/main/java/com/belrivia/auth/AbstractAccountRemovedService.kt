/*
 * Deletes the stored rows of accounts that have left the device, from the table that
 * accountsProvider names, and then tells observers of its content URI. If the work intent names an
 * account, only that account is deleted. Otherwise the whole table is scanned, and each name and
 * type pair that AccountManager no longer lists under accountTypeName is collected. All deletions
 * run in one database transaction, and the change notification is sent only after that transaction
 * ends.
 */
package com.belrivia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import androidx.core.app.JobIntentService
import com.belrivia.util.providers.ContentTable
import app.sync.CollectorDbHelper
import app.immutable.ImmutableList

/**
 * A JobIntentService which deletes the stored data of accounts that were removed from the device.
 */
abstract class AbstractAccountRemovedService(accountsProvider: ContentTable) : JobIntentService() {
  private val accountTypeName = "com.belrivia.android.consumer"
  private val accountNameColumn = "account_name"
  private val accountTypeColumn = "account_type"
  private val accountsProvider: ContentTable

  init {
    this.accountsProvider = accountsProvider
  }

  final override fun onHandleWork(intent: Intent) {
    val accountName = intent.getStringExtra("authAccount").orEmpty()
    val type = intent.getStringExtra("accountType").orEmpty()
    val db = CollectorDbHelper.getInstance(this).writableDatabase

    // Verify that the account is removed and then clean up the data.
    val removedAccounts: ImmutableList<Account> = if (accountName.isEmpty() || type.isEmpty()) {
      // Account equality compares both name and type, so a stored row matches an existing account
      // only when both columns agree.
      val existingAccounts = AccountManager.get(this).getAccountsByType(accountTypeName)
      val cursor = db.query(
          accountsProvider.tableName,
          arrayOf(accountNameColumn, accountTypeColumn),
          null,
          null,
          null,
          null,
          null)

      cursor.use {
        if (!it.moveToFirst()) {
          ImmutableList.of()
        } else {
          // The array is sized to the row count, so it can hold every row even if all of them name
          // removed accounts.
          var accounts = arrayOfNulls<Any>(it.count)
          var size = 0

          do {
            val account = Account(it.getString(0), it.getString(1))

            if (!existingAccounts.contains(account)) {
              // Grow the array when it is full.
              if (accounts.size <= size) {
                accounts = accounts.copyOf(accounts.size / 2 + accounts.size)
              }

              accounts[size++] = account
            }
          } while (it.moveToNext())

          // If every row was removed, the filled array is handed over as it is; otherwise it is
          // trimmed to size first, so 5 rows with 2 removed become copyOf(2).
          if (size == 0) {
            ImmutableList.of()
          } else if (size == accounts.size) {
            ImmutableList<Account>(accounts, 0, size)
          } else {
            ImmutableList<Account>(accounts.copyOf(size), 0, size)
          }
        }
      }
    } else {
      ImmutableList.of(Account(accountName, type))
    }

    // Returning here skips the transaction and the change notification when nothing needs
    // deleting.
    if (removedAccounts.isEmpty()) {
      return
    }

    val accountsWhere = "$accountNameColumn = ? and $accountTypeColumn = ?"
    // One argument array is reused, and each delete call reads the current name and type.
    val accountsWhereArgs = arrayOf("", "")

    // If any delete throws, setTransactionSuccessful is never reached, so endTransaction rolls
    // back every delete in the batch.
    db.beginTransaction()

    try {
      removedAccounts.forEach {
        accountsWhereArgs[0] = it.name
        accountsWhereArgs[1] = it.type

        db.delete(accountsProvider.tableName, accountsWhere, accountsWhereArgs)
      }

      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }

    // This runs after the transaction ends, so observers that re-query see the deleted rows
    // already gone.
    contentResolver.notifyChange(accountsProvider.contentUri, null, false)
  }
}
