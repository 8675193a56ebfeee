/*
 * Holds one application-wide OkHttpClient, which initialize must set up exactly once before client
 * is read. A second initialize, or a read before it, throws IllegalStateException. The client gets
 * an authenticator, which OkHttp asks for credentials on authentication challenges, and an
 * application interceptor that sees every call.
 */
package com.belrivia.web

import android.content.Context
import com.belrivia.web.client.AccountSource
import com.belrivia.web.client.SalamanderLiveAuthenticator
import com.belrivia.web.client.SalamanderLiveInterceptor
import okhttp3.OkHttpClient

object OkHttpClientHolder {

    private var _client: OkHttpClient? = null

    fun initialize(context: Context,
        authTokenType: String, accountSource: AccountSource) {

        if (_client != null) throw IllegalStateException("Already initialized")

        val builder = OkHttpClient.Builder()

        // Set up the authenticator
        val authenticator = SalamanderLiveAuthenticator(
            context,
            authTokenType, accountSource)
        builder.authenticator(authenticator)

        // Set up the interceptor.
        val interceptor = SalamanderLiveInterceptor(
            context,
            authTokenType, accountSource)
        // Adding it to interceptors() rather than networkInterceptors() makes it run once per
        // call, around OkHttp's own retry and redirect handling.
        builder.interceptors().add(interceptor)

        _client = builder.build()
    }

    val client: OkHttpClient
        get() = _client ?: throw IllegalStateException("Not initialized")
}
