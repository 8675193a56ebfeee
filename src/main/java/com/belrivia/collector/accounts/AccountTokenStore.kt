/*
 * Reads and writes string values under keys prefixed with a token type. The values live either in
 * an account's user data in AccountManager or, when no account or manager is given, in a plain
 * Bundle. Bundle mode lets callers fill in user data before an account exists and then pass that
 * Bundle when the account is created.
 */
package com.belrivia.collector.accounts

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Bundle

class AccountTokenStore {
    val account: Account?
    val accountManager: AccountManager?
    val key: String
    val bundle: Bundle?

    constructor(account: Account, accountManager: AccountManager, authTokenType: String) :
        this(authTokenType, account, accountManager, null)

    constructor(
        key: String,
        account: Account?,
        accountManager: AccountManager?,
        userData: Bundle?
    ) {
        this.key = key
        this.account = account
        this.accountManager = accountManager
        bundle = userData
        // Only the TAG and MEDICAL prefixes are accepted; any other key throws
        // IllegalArgumentException.
        require(key == "TAG" || key == "MEDICAL")
    }

    fun getValue(key: String): String {
        val qualifiedKey: String = qualifyKey(key)
        return if ((account == null || accountManager == null)) {
            checkNotNull(bundle) { "Instance not initialized properly." }
            bundle.getString(qualifiedKey)
        } else {
            accountManager.getUserData(account, qualifiedKey)
        } ?: ""
    }

    fun qualifyKey(key: String): String {
        require(key.isNotEmpty()) { "key must not be empty." }
        // For example, with the prefix TAG, qualifyKey("refresh_token") returns
        // "TAG.refresh_token".
        return "${this.key}.$key"
    }

    fun putValue(key: String, value: String) {
        val qualifiedKey: String = qualifyKey(key)
        if ((account == null || accountManager == null)) {
            checkNotNull(bundle) { "Instance not initialized properly." }
            // An empty value removes the entry instead of storing it. Because getValue maps a
            // missing entry back to an empty string, empty and absent values read the same.
            if (value.isNotEmpty()) {
                bundle.putString(qualifiedKey, value)
            } else {
                bundle.remove(qualifiedKey)
            }
        } else {
            accountManager.setUserData(
                account, qualifiedKey, if (value.isNotEmpty()) value else null
            )
        }
    }
}
