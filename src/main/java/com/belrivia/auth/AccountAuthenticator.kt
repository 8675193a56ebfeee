/*
 * Implements the Android account authenticator for one fixed account type. Account creation and
 * interactive re-login are handed to activities through KEY_INTENT bundles, while getAuthToken
 * first tries to renew silently. For that it reads token data from the subclass, posts a refresh
 * request through the shared OkHttp client, merges the reply, stores it back through the subclass
 * and caches the new access token in AccountManager. Subclasses supply only token persistence.
 * Confirming, editing, updating credentials and feature checks return fixed answers.
 */
package com.belrivia.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.immutable.ImmutableList
import bundles.errorBundle
import com.belrivia.collector.R
import com.belrivia.collector.accounts.ActivityAddTagAccount
import com.belrivia.collector.accounts.ActivityRefreshTagToken
import com.belrivia.web.OkHttpClientHolder
import com.belrivia.web.UnauthorizedException
import com.belrivia.web.WebException
import java.io.IOException

/**
 * supportedAuthTokenTypes must have at least one entry, which the init block enforces. addAccount
 * accepts only its first entry, while getAuthToken accepts any entry.
 */
abstract class AccountAuthenticator(protected val context: Context, private val supportedAuthTokenTypes: ImmutableList<String>) : AbstractAccountAuthenticator(context) {
    /**
     * Both addAccount and getAuthToken reject any other account type with ERROR_CODE_BAD_ARGUMENTS
     * before doing other work.
     */
    private val accountType: String = "com.belrivia.android.consumer"
    protected val accountManager: AccountManager = AccountManager.get(context)
    private val addAccountActivity: Class<out AbstractAddAccountActivity<out AddAccountViewModel>> = ActivityAddTagAccount::class.java
    /**
     * Launched whenever silent renewal cannot produce a token: when no refresh token is stored, or
     * when the server rejects it.
     */
    private val refreshTokenActivity: Class<out ActivityRefreshToken<out RefreshTokenViewModel>> = ActivityRefreshTagToken::class.java

    /**
     * An empty refreshToken in the result sends getAuthToken straight to the refresh activity.
     * Otherwise the clientId, clientSecret, refreshToken and scope of the result fill the refresh
     * request.
     */
    abstract fun getTokenData(account: Account, authTokenType: String): TokenData
    /**
     * Called only after a refresh succeeds, and before the new access token is cached in
     * AccountManager.
     */
    abstract fun storeTokenData(account: Account, authTokenType: String, tokenData: TokenData)

    init {
        if (supportedAuthTokenTypes.isEmpty()) {
            throw IllegalArgumentException("supportedAuthTokenTypes is empty.")
        }
    }

    final override fun addAccount(
        response: AccountAuthenticatorResponse,
        accountType: String,
        authTokenType: String?,
        requiredFeatures: Array<String>?,
        options: Bundle?
    ): Bundle {
        if (this.accountType != accountType) {
            return errorBundle(context, AccountManager.ERROR_CODE_BAD_ARGUMENTS, R.string.authenticatorErrorUnsupportedAccountType)
        }
        // A null authTokenType passes this check, so callers may add an account without naming a
        // token type.
        if (authTokenType != null && supportedAuthTokenTypes[0] != authTokenType) {
            return errorBundle(context, AccountManager.ERROR_CODE_BAD_ARGUMENTS, R.string.authenticatorErrorUnknownAuthTokenType)
        }
        // Defaults to false when options is null or lacks the key. The value is forwarded
        // unchanged to the add-account activity.
        val makeAccountActive = options?.getBoolean("com.belrivia.auth.MAKE_ACCOUNT_ACTIVE") ?: false
        // Returning an intent instead of a result makes AccountManager start the activity. The
        // forwarded response lets that activity deliver the final result.
        return Bundle(1).apply {
            putParcelable(
                AccountManager.KEY_INTENT,
                Intent(context, addAccountActivity)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                    .putExtra("com.belrivia.auth.MAKE_ACCOUNT_ACTIVE", makeAccountActive)
            )
        }
    }

    /**
     * Always reports false, so credential confirmation never succeeds through this authenticator.
     */
    final override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle?): Bundle {
        return Bundle(1).apply {
            putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        }
    }

    final override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle {
        return Bundle.EMPTY
    }

    @Throws(NetworkErrorException::class)
    final override fun getAuthToken(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle?
    ): Bundle {
        if (accountType != account.type) {
            return errorBundle(context, AccountManager.ERROR_CODE_BAD_ARGUMENTS, R.string.authenticatorErrorUnsupportedAccountType)
        }
        // Unlike addAccount, any listed token type is accepted here, not only the first.
        if (supportedAuthTokenTypes.indexOf(authTokenType) < 0) {
            return errorBundle(context, AccountManager.ERROR_CODE_BAD_ARGUMENTS, R.string.authenticatorErrorUnknownAuthTokenType)
        }

        val tokenData = getTokenData(account, authTokenType)

        // Can't renew using refresh token. Launch refresh token activity.
        if (tokenData.refreshToken.isEmpty()) {
            return Bundle(1).apply {
                putParcelable(
                    AccountManager.KEY_INTENT,
                    Intent(context, refreshTokenActivity)
                        .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                        .putExtra("com.belrivia.auth.AUTH_TOKEN_TYPE", authTokenType)
                )
            }
        }

        // Renew using refresh token.
        val refreshAccessTokenCall = OkHttpClientHolder.client
            .newCall(AuthApi.executeRequest(AccessTokenRequest()) {
                // The request is filled entirely from the stored token data, so a renewal uses the
                // same client credentials and scope as the original grant.
                clientSecret = tokenData.clientSecret
                clientId = tokenData.clientId
                refreshToken = tokenData.refreshToken
                scope = tokenData.scope
            })
        // Stays null when the server rejects the refresh token. That case falls through to
        // launching the refresh activity below.
        var newTokenData: TokenData? = null
        try {
            // execute blocks the calling thread until the reply arrives. use closes the response
            // even when parsing throws.
            val tokenResponseData = refreshAccessTokenCall.execute()
                .use { tokenResponse ->
                    AuthApi.parseTokenResponse(tokenResponse)
                }
            // The reply is merged into the existing token data, so fields absent from the reply
            // keep their stored values.
            newTokenData = tokenData.merge(tokenResponseData)
        } catch (e: IOException) {
            Log.e("AcmeAuth", "Error obtaining new auth token for ${account.name} from refresh token.", e)
            // Network failures surface as the NetworkErrorException this method declares, instead
            // of an error bundle.
            throw NetworkErrorException(e)
        } catch (e: UnauthorizedException) {
            // Only logged. newTokenData stays null, so the user is asked to log in again.
            Log.w("AcmeAuth", "Refresh token for ${account.name} is not authorized.", e)
        } catch (e: WebException) {
            // Any other WebException ends the request with an error bundle and does not prompt the
            // user.
            return errorBundle(context, AccountManager.ERROR_CODE_INVALID_RESPONSE, R.string.authenticatorErrorServerError)
        }

        if (newTokenData != null) {
            // The merged data is persisted before the access token is cached. AccountManager can
            // then return the cached token to later callers without invoking this authenticator.
            storeTokenData(account, authTokenType, newTokenData!!)
            val accessToken = newTokenData!!.accessToken
            accountManager.setAuthToken(account, authTokenType, accessToken)
            return Bundle(3).apply {
                putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                putString(AccountManager.KEY_AUTHTOKEN, accessToken)
            }
        }

        // Can't renew using refresh token. Launch refresh token activity.
        return Bundle(1).apply {
            putParcelable(
                AccountManager.KEY_INTENT,
                Intent(context, refreshTokenActivity)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                    .putExtra("com.belrivia.auth.AUTH_TOKEN_TYPE", authTokenType)
            )
        }
    }

    final override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<String>): Bundle {
        return Bundle(1).apply {
            // Reports true only when no features are requested, so any requested feature counts as
            // unsupported.
            putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features.isEmpty());
        }
    }

    final override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String?, options: Bundle?): Bundle {
        // Always fails, so credentials are never updated through this path.
        return errorBundle(context, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, R.string.authenticatorErrorUnsupportedOperation)
    }

}
