/*
 * Prepares every outgoing OkHttp request: it sets a User-Agent of package name and version, and,
 * unless the request goes to a token endpoint or already has an Authorization header, adds a
 * bearer token for the current account. Failures to find an account or token are only logged, so
 * the request still goes out without a token and a 401 then reaches SalamanderLiveAuthenticator
 * when both are installed, as in buildPicassoOkHttpClient.
 */
package com.belrivia.web.client

import android.accounts.Account
import android.content.Context
import android.content.pm.PackageInfo
import app.values.getCurrentPackageInfo
import com.belrivia.web.AuthTokenException
import com.belrivia.web.authorize
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Request
import okhttp3.Response

class SalamanderLiveInterceptor(
    context: Context, private val authTokenType: String, private val accountSource: AccountSource
) : Interceptor {
    private val context: Context
    private val userAgentValue: String

    init {
        this.context = context.applicationContext

        val packageName = context.packageName
        val packageInfo: PackageInfo = context.getCurrentPackageInfo()
        val versionName: String? = packageInfo.versionName

        // For example, package a.b with versionName 2.1 gives "a.b/2.1"; a null versionName is
        // interpolated as "null".
        userAgentValue = "$packageName/$versionName"
    }

    private fun addAuthentication(requestBuilder: Request.Builder) {
        val account: Account?
        try {
            account = accountSource.currentAccount
        } catch (e: NoAccountSetException) {
            log_w<SalamanderLiveInterceptor>(e.message, e)
            return
        }

        val accessToken: String?
        try {
            accessToken = AuthTokenManager.getAuthToken(context, account, authTokenType, true)
        } catch (e: AuthTokenException) {
            log_w<SalamanderLiveInterceptor>(e.message, e)
            return
        }

        requestBuilder.authorize(accessToken!!)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {
        val originalRequest: Request = chain.request()

        val requestBuilder: Request.Builder = originalRequest.newBuilder()
        requestBuilder.header("User-Agent", userAgentValue)

        val pathSegments: List<String> = originalRequest.url.pathSegments
        // OkHttp always reports at least one path segment, an empty one for a bare "/", so this
        // index stays in range.
        val lastSegment: String = pathSegments[pathSegments.size - 1]

        // Prevent authorization during the authorization request itself, and keep a token the
        // caller set (sign-in reads a new account's details with that account's own token).
        if ("access-token.ashx" != lastSegment && "authenticate.ashx" != lastSegment
                && originalRequest.header("Authorization") == null) {
            addAuthentication(requestBuilder)
        }

        return chain.proceed(requestBuilder.build())
    }
}
