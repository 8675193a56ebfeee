package com.belrivia.auth

import android.accounts.Account

/**
 * Result of the authentication operation.
 *
 * @property userId The ID of the user associated with this token.
 * @property authToken The authentication token for [account].
 */
internal class AuthTokenResult(
        val userId: Int,
        val account: Account,
        val authToken: String
)
