/*
 * Refreshes an account's access token on a worker thread and reports the outcome on the main
 * thread. RefreshAccessTokenTask reads the stored TokenData through the subclass and tries a
 * refresh. If that is rejected, it authenticates the user and registers a new client instead. On
 * success it merges the response into the stored data, sets the AccountManager token, saves the
 * data and posts code 0. Every failure posts its code with an empty token and stores nothing.
 */
package com.belrivia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belrivia.web.OkHttpClientHolder
import com.belrivia.web.UnauthorizedException
import com.belrivia.web.WebException
import java.io.IOException
import okhttp3.Call
import okhttp3.OkHttpClient

abstract class RefreshTokenViewModel(application: Application) : AndroidViewModel(application) {

    val accountType: String = "com.belrivia.android.consumer"
    val accountManager: AccountManager = AccountManager.get(application)
    /**
     * Every result, success or failure, is posted through this handler, so
     * DeliverAuthTokenRunnable always runs on the main thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    var refreshTask: RefreshAccessTokenTask? = null
    internal val tokenLiveData: MutableLiveData<AuthTokenResult> = MutableLiveData()

    /**
     * Called at the start of every refresh, on the thread running the task; the returned clientId
     * decides whether the refresh request is tried at all.
     */
    abstract fun getCurrentTokenData(account: Account, authTokenType: String): TokenData

    abstract fun saveTokenData(account: Account, authTokenType: String, tokenData: TokenData)

    /**
     * run() makes blocking execute() calls, so it has to run off the main thread, where Android
     * rejects network access.
     */
    class RefreshAccessTokenTask(

        val viewModel: RefreshTokenViewModel,

        val account: Account,

        val refreshToken: String,

        val authTokenType: String

    ) : Runnable {
        override fun run() {
            val client: OkHttpClient = OkHttpClientHolder.client
            val currentTokenData: TokenData = viewModel.getCurrentTokenData(account, authTokenType)
            // lazy builds the request only when it is executed, so the clientId check below skips
            // building it.
            val refreshCall: Call by lazy { client.newCall(AuthApi.executeRequest(AccessTokenRequest()) {
                clientId = currentTokenData.clientId
                clientSecret = currentTokenData.clientSecret
                username = account.name
                password = this@RefreshAccessTokenTask.refreshToken
                scope = currentTokenData.scope
            }) }
            // newTokenData is either the refresh response or, after a rejection, the client
            // registration response, which is the catch block's last expression; each failing path
            // posts its code and returns before anything is stored.
            val newTokenData: TokenData = try {
                // A token type without a client of its own (MEDICAL after sign-in) goes straight
                // to registering one below, as a rejected refresh does.
                if (currentTokenData.clientId.isEmpty()) {
                    throw UnauthorizedException(AuthApi.accessTokenUrl.toUrl())
                }
                refreshCall.execute().use { response ->
                    AuthApi.parseTokenResponse(response)
                }
            } catch (e: IOException) {
                postResult(this, 3)
                return
            } catch (e: UnauthorizedException) {
                // The refresh was rejected: verify the user's credentials, then register a new client.
                try {
                    // The response is parsed only so that a failure throws; the resulting token
                    // data is discarded.
                    client.newCall(AuthApi.executeRequest(AuthCallbackImpl("authenticate")) {
                        username = account.name
                        password = refreshToken
                    }).execute().use { response ->
                        AuthApi.parseTokenResponse(response)
                    }
                } catch (e: IOException) {
                    postResult(this, 3)
                    return
                } catch (e: UnauthorizedException) {
                    // A rejection here posts 2, but a rejection of the registration below posts 5,
                    // so the receiver can tell which step failed.
                    postResult(this, 2)
                    return
                } catch (e: WebException) {
                    postResult(this, 4)
                    return
                }
                try {
                    val request = ClientCredentialsRequest("newconsumer").apply {
                        clientId = ""
                        clientType = ""
                    }
                    client.newCall(AuthApi.executeRequest(request) {
                        clientType = viewModel.accountType
                        clientId = currentTokenData.clientId
                        username = account.name
                        password = refreshToken
                    }).execute().use { response ->
                        AuthApi.parseTokenResponse(response)
                    }
                } catch (e: IOException) {
                    postResult(this, 3)
                    return
                } catch (e: UnauthorizedException) {
                    postResult(this, 5)
                    return
                } catch (e: WebException) {
                    postResult(this, 4)
                    return
                }
            } catch (e: WebException) {
                postResult(this, 4)
                return
            }
            // Fields left empty in the response keep their stored values; for example, a response
            // with no refresh token keeps the saved one.
            val updatedTokenData: TokenData = currentTokenData.merge(newTokenData)
            val accessToken: String = updatedTokenData.accessToken
            // setAuthToken caches the token in AccountManager, so later token lookups for this
            // account and type return it.
            viewModel.accountManager.setAuthToken(account, authTokenType, accessToken)
            viewModel.saveTokenData(account, authTokenType, updatedTokenData)
            viewModel.mainHandler.post(DeliverAuthTokenRunnable(this, 0, accessToken))
        }

        companion object {

            // Result codes: 0 success, 2 credentials rejected, 3 I/O failure, 4 server error,
            // 5 client registration rejected.
            fun postResult(task: RefreshAccessTokenTask, result: Int) {
                task.viewModel.mainHandler.post(DeliverAuthTokenRunnable(task, result, ""))
            }
        }
    }
}
