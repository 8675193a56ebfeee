/*
 * Completes account creation after login. It records the user's organization, person and account
 * row in one database transaction, then registers the Android account with its tokens as user data
 * and notifies observers. When the responder data is missing, buildResult makes no writes and
 * returns an entry with code 6; otherwise it returns code 0 with the created user. The database
 * work is committed before the AccountManager call, so a failure while adding the account leaves
 * the local rows in place.
 */
package com.belrivia.collector.accounts

import android.accounts.Account
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import app.values.Organization
import app.sync.CollectorDbHelper
import com.belrivia.auth.AddAccountViewModel
import com.belrivia.auth.SalamanderUserEntry
import com.belrivia.auth.SalamanderUser
import com.belrivia.auth.TokenData
import com.belrivia.web.data.CurrentUserRequest
import com.belrivia.web.data.ResponderUpdateData
import provider.contracts.AccountContract

class CollectorAddAccountViewModel(application: Application) :
    AddAccountViewModel(application) {
    override fun resetState() {
        // Nothing to do here
    }

    override fun onLoginStarted() {
        // Nothing to do here
    }

    override fun buildResult(
        account: Account,
        tokenData: TokenData,
        detail: CurrentUserRequest.UserDetail,
        data: ResponderUpdateData?,
        activate: Boolean
    ): SalamanderUserEntry {
        if (data == null) {
            // Unable to retrieve basic resource data corresponding to the user
            return SalamanderUserEntry(6, account)
        }
        val application: Application = getApplication()
        val db: SQLiteDatabase =
            CollectorDbHelper.getInstance(application as Context).writableDatabase
        var accountId: Long
        var displayName: String
        db.beginTransaction()
        try {
            val userType: Int
            // A guest organization gives user type 2; every other organization gives type 1.
            if (detail.organization.descriptor == Organization.GUEST) {
                userType = 2
            } else {
                userType = 1
            }
            // upsertPerson resolves its own organization from the responder data. When that
            // organization matches this descriptor, the lookup finds the same row id instead of
            // inserting a second row.
            val organizationId: Long = upsertOrganization(db, detail.organization)
            val personId: Long = upsertPerson(db, data)
            val values = ContentValues(7)
            // With activate set, every active row is cleared first, so the new account is left as
            // the only active row.
            if (activate) {
                // Disable any currently active accounts
                values.put("is_active", false)
                db.update("user_accounts", values, "is_active != 0", null)
            }
            displayName = detail.displayName
            // The same ContentValues is reused. The is_active key set for the update above is
            // therefore overwritten by the final value for the insert.
            values.put("display_name", displayName)
            values.put("account_name", account.name)
            values.put("account_type", account.type)
            values.put("feature_tag", true)
            values.put("identity_state", 3)
            values.put("organization_id", organizationId)
            values.put("person_id", personId)
            values.put("user_type", userType)
            values.put("is_active", activate)
            accountId = db.insertOrThrow("user_accounts", null, values)
            // Without setTransactionSuccessful, endTransaction rolls back every write above,
            // including the organization and person upserts.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        // Store the account credentials and tokens
        val userData = Bundle(4)
        // Passing a null account and manager puts the store in Bundle mode. The TAG-prefixed
        // tokens land in userData, which becomes the account's user data when the account is
        // created.
        val tokenStore = AccountTokenStore("TAG", null, null, userData)
        tokenStore.putValue("client_id", tokenData.clientId)
        tokenStore.putValue("client_secret", tokenData.clientSecret)
        tokenStore.putValue("refresh_token", tokenData.refreshToken)

        // With a null password, the account keeps only the token values passed in userData.
        accountManager.addAccountExplicitly(account, null, userData)

        // Notify receivers that the set of user account(s) has changed
        application.contentResolver.notifyChange(
            AccountContract.contentUri, null, false
        )
        val user =
            SalamanderUser(
                account,
                accountId,
                displayName,
                data.resource.firstName!!,
                data.resource.lastName!!
            )
        return SalamanderUserEntry(user, 0)
    }
}
