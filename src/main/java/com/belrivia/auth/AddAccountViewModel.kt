/*
 * Runs an account login on a background Runnable and delivers one SalamanderUserEntry to
 * resultLiveData. LoginTask.run exchanges the account name and password for token data, checks
 * that the token data is complete, then fetches the current user's details and, when a responder
 * ID is present, the linked person record. Each of these is a blocking OkHttp call, and the later
 * two are authorized with the access token. A failing step ends the task through postResult with a
 * numeric code. The success path builds the result through the subclass's buildResult and stores
 * the access token in AccountManager. Both paths publish on mainHandler and clear loginTask there,
 * so a later login can start.
 */
package com.belrivia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.belrivia.web.AccessDeniedException
import com.belrivia.web.GsonHolder
import com.belrivia.web.OkHttpClientHolder
import com.belrivia.web.UnauthorizedException
import com.belrivia.web.WebException
import com.belrivia.web.authorize
import com.belrivia.web.data.CurrentUserRequest
import com.belrivia.web.serviceUrl
import com.belrivia.web.data.ResponderUpdateData
import com.belrivia.web.data.UpdatedResourceRequest
import com.belrivia.web.data.UpdatedResponderContent
import java.io.IOException
import app.values.Organization
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

abstract class AddAccountViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Passed as the auth token type when the access token is stored with setAuthToken.
     */
    val logTag = "TAG"
    /**
     * Written only inside mainHandler posts, because LiveData.value may only be set on the main
     * thread.
     */
    val resultLiveData: MutableLiveData<SalamanderUserEntry> = MutableLiveData()
    val accountManager: AccountManager = AccountManager.get(application)
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set to null on the main thread whenever a result is published.
     */
    var loginTask: LoginTask? = null

    abstract fun resetState()

    abstract fun onLoginStarted()

    /**
     * Called only on the success path, from the task's thread; responderUpdateData is null when no
     * valid linked person record was found.
     */
    abstract fun buildResult(account: Account, tokenData: TokenData, userDetail: CurrentUserRequest.UserDetail,
            responderUpdateData: ResponderUpdateData?,
            newAccount: Boolean): SalamanderUserEntry

    /**
     * Runnable that must run off the main thread, because every execute() call inside it blocks
     * until the response arrives.
     */
    class LoginTask(
            val viewModel: AddAccountViewModel,
            val account: Account,
            val password: String,
            val isNewAccount: Boolean) : Runnable {
        val httpClient: OkHttpClient = OkHttpClientHolder.client
        val gson: Gson = GsonHolder.gson
        val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Each exit path either posts a code, delegates to verifyCredentials, or posts the built
         * result, so the observer gets one value per run.
         */
        override fun run() {
            val request = AuthApi.executeRequest(ClientCredentialsRequest("newconsumer").apply {
                clientType = ""
                clientId = ""
            }) {
                username = account.name
                password = this@LoginTask.password
                viewModel.onLoginStarted()
                clientType = "com.example.android.consumer"
            }
            val tokenData: TokenData
            try {
                // IOException posts 3, a generic WebException posts 4, and UnauthorizedException
                // triggers a second credential check instead of posting directly.
                tokenData = httpClient.newCall(request).execute().use { response -> AuthApi.parseTokenResponse(response) }
            } catch (e: IOException) {
                Log.e("ExampleAuth", "[" + account.name + "] Login request failed.", e)
                postResult(3)
                return
            } catch (e2: UnauthorizedException) {
                verifyCredentials()
                return
            } catch (e3: WebException) {
                Log.w("ExampleAuth", "[" + account.name + "] Login request failed.", e3)
                postResult(4)
                return
            }
            val accessToken = tokenData.accessToken
            // The four fields are checked in order, and the first empty one posts 4; for example,
            // a response with a token but an empty client secret stops at the third check.
            if (accessToken.isEmpty()) {
                Log.w("ExampleAuth", "[" + account.name + "] Login response did not contain an access token.")
                postResult(4)
                return
            } else if (tokenData.clientId.isEmpty()) {
                Log.w("ExampleAuth", "[" + account.name + "] Login response did not contain a client ID.")
                postResult(4)
                return
            } else if (tokenData.clientSecret.isEmpty()) {
                Log.w("ExampleAuth", "[" + account.name + "] Login response did not contain a client secret.")
                postResult(4)
                return
            } else if (tokenData.refreshToken.isEmpty()) {
                Log.w("ExampleAuth", "[" + account.name + "] Login response did not contain a refresh token.")
                postResult(4)
                return
            } else {
                // POSTs an empty JSON object to the current-user endpoint; authorize adds the
                // access token to the builder before it is built.
                val request2 = Request.Builder().url(serviceUrl("https://app.service.example/resourcemgrsvc/Security/Users/Me/Mobile")).method("POST", "{}".toRequestBody(jsonMediaType))

                val authorizedBuilder = request2.authorize(accessToken)
                authorizedBuilder.addHeader("Accept", "application/json")

                val request3 = authorizedBuilder.build()
                // Stays 0 unless a catch branch overwrites it; it is posted only if no usable user
                // detail results.
                var resultCode = 0
                var parsedDetail: CurrentUserRequest.UserDetail? = null
                // The outer try covers IOException from execute() itself, while the inner try
                // covers reading and parsing the body.
                try { httpClient.newCall(request3).execute().use { response2 ->
                    try {
                        parsedDetail = com.google.android.gms.internal.mlkit_common.CodeTables.readResponse(
                                response2, gson, CurrentUserRequest.Response::class.java) as CurrentUserRequest.UserDetail
                    } catch (e4: IOException) {
                        Log.w("ExampleAuth", "[" + account.name + "] Failed to get user details.", e4)
                        resultCode = 3
                    } catch (e5: UnauthorizedException) {
                        Log.w("ExampleAuth", "[" + account.name + "] Not authorized to get user details.", e5)
                        resultCode = 5
                    } catch (e6: AccessDeniedException) {
                        Log.w("ExampleAuth", "[" + account.name + "] Access to user details was denied.", e6)
                        resultCode = 5
                    } catch (e7: WebException) {
                        Log.w("ExampleAuth", "[" + account.name + "] Failed to get user details.", e7)
                        resultCode = 4
                    }
                } } catch (e13: IOException) {
                    Log.w("ExampleAuth", "[" + account.name + "] Failed to get user details.", e13)
                    resultCode = 3
                }
                var userDetail: CurrentUserRequest.UserDetail? = null
                val detail = parsedDetail
                // When detail is null, the code set by whichever catch ran is posted below.
                if (detail != null) {
                    if (detail.organization == null) {
                        Log.w("ExampleAuth", "[" + account.name + "] User details did not contain a primary organization.")
                        resultCode = 4
                    } else {
                        try {
                            // The value is discarded: the read serves as validation, with
                            // IllegalArgumentException treated as an invalid organization key and
                            // posting 4.
                            detail.organization.descriptor
                            userDetail = detail
                        } catch (e8: IllegalArgumentException) {
                            Log.w("ExampleAuth", "[" + account.name + "] Invalid primary organization key.", e8)
                            resultCode = 4
                        }
                    }
                }
                val currentUser = userDetail
                if (currentUser == null) {
                    postResult(resultCode)
                    return
                }
                // Guest users are stopped with 7 before any responder lookup is attempted.
                if (currentUser.organization.descriptor == Organization.GUEST) {
                    postResult(7)
                    return
                }
                var responderData: ResponderUpdateData? = null
                // A missing responder ID is only logged: the login still succeeds, with null
                // responder data.
                if (!currentUser.responderId.isPresent) {
                    Log.w("ExampleAuth", "[" + account.name + "] does not have a linked person record.")
                } else {
                    // Filters by primary key equal to the responder ID, for example ID 42 gives
                    // {"Item":{"Filter":[{"Field":"PK","Operation":"EQ","Value":["42"]}]}}.
                    val str = "{\"Item\":{\"Filter\":[{\"Field\":\"PK\",\"Operation\":\"EQ\",\"Value\":[\"" +
                            currentUser.responderId.asLong + "\"]}]}}"
                    val builder = Request.Builder().url(serviceUrl("https://app.service.example/resourcemgrsvc/Responder/Updated")).method("POST", str.toRequestBody(jsonMediaType))

                    val authorizedResponderBuilder = builder.authorize(accessToken)
                    authorizedResponderBuilder.addHeader("Accept", "application/json")

                    val request4 = authorizedResponderBuilder.build()
                    // Every failure here yields null rather than a result code, so a failed person
                    // lookup never fails the login.
                    val content: UpdatedResponderContent? = try { httpClient.newCall(request4).execute().use { response3 ->
                        try {
                            com.google.android.gms.internal.mlkit_common.CodeTables.readResponse(
                                    response3, gson, UpdatedResourceRequest.ResponderResponse::class.java) as UpdatedResponderContent
                        } catch (e9: IOException) {
                            Log.w("ExampleAuth", "[" + account.name + "] Failed to get linked person record.", e9)
                            null
                        } catch (e10: UnauthorizedException) {
                            Log.w("ExampleAuth", "[" + account.name + "] Not authorized to get linked person record.", e10)
                            null
                        } catch (e11: AccessDeniedException) {
                            Log.w("ExampleAuth", "[" + account.name + "] Access to linked person record was denied.", e11)
                            null
                        } catch (e12: WebException) {
                            Log.w("ExampleAuth", "[" + account.name + "] Failed to get linked person record.", e12)
                            null
                        }
                    } } catch (e14: IOException) {
                        Log.w("ExampleAuth", "[" + account.name + "] Failed to get linked person record.", e14)
                        null
                    }
                    if (content != null) {
                        val count = content.resources.count
                        // Zero or several matches are only logged, and responderData stays null.
                        if (count != 1) {
                            Log.w("ExampleAuth", "[" + account.name + "] Expected 1 linked person, got " + count + ".")
                        } else {
                            val data = content.resources.get(0) as ResponderUpdateData
                            if (data.resource != null && data.personalData != null && data.resource.organization != null) {
                                try {
                                    // Read for validation only, as with the user's organization;
                                    // an invalid key leaves responderData null.
                                    data.resource.organization.descriptor
                                    responderData = data
                                } catch (exception: IllegalArgumentException) {
                                    Log.w("ExampleAuth", "[" + account.name + "] Linked person has an invalid organization.")
                                }
                            } else {
                                Log.w("ExampleAuth", "[" + account.name + "] Linked person is missing some required data.")
                            }
                        }
                    }
                }
                val result = viewModel.buildResult(account, tokenData, currentUser, responderData, isNewAccount)
                // The token is stored before the result is posted, so an observer reacting to the
                // result can already find it in AccountManager.
                viewModel.accountManager.setAuthToken(account, viewModel.logTag, accessToken)
                // LiveData values must be set on the main thread, and this runs on the task's
                // thread.
                // The task is done: a later submit may start another one.
                viewModel.mainHandler.post { viewModel.loginTask = null; viewModel.resultLiveData.value = result }
            }
        }

        // Called when the login was rejected; tells bad credentials apart from a rejected client.
        private fun verifyCredentials() {
            // UnauthorizedException on this second request posts 2; any other outcome, including a
            // successful parse or any other Throwable, falls through to post 5.
            try {
                val response = httpClient.newCall(AuthApi.executeRequest(AuthCallbackImpl("authenticate")) {
                    username = account.name
                    password = this@LoginTask.password
                }).execute()
                response.use { AuthApi.parseTokenResponse(it) }
            } catch (e: UnauthorizedException) {
                Log.w("ExampleAuth", "[${account.name}] User entered invalid credentials.")
                postResult(2)
                return
            }
            catch (t: Throwable) {
                Log.w("ExampleAuth", "[${account.name}] Failed to verify credentials.", t)
            }

            postResult(5)
        }

        /**
         * Wraps the code with the account and publishes it on the main thread, clearing loginTask
         * in the same post.
         */
        fun postResult(code: Int) {
            val result = SalamanderUserEntry(code, account)
            viewModel.mainHandler.post { viewModel.loginTask = null; viewModel.resultLiveData.value = result }
        }
    }
}
