/*
 * Answers 401 challenges for OkHttp: it gives up on a repeated challenge or one from the token
 * endpoints, invalidates the bearer token the failed request carried, fetches a fresh token for
 * the current account and returns the request with that token for OkHttp to resend. Returning null
 * makes OkHttp hand the 401 response to the caller.
 */
package com.belrivia.web.client

import android.accounts.Account
import android.content.Context
import com.belrivia.web.AuthTokenException
import com.belrivia.web.authorize
import java.util.regex.Matcher
import java.util.regex.Pattern
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class SalamanderLiveAuthenticator(
    context: Context, private val authTokenType: String, private val accountSource: AccountSource
) : Authenticator {
    private val context: Context

    init {
        this.context = context.applicationContext
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val failedRequest: Request = response.request
        val endpointName: String = failedRequest.url.pathSegments.last()

        // Prevent re-authorization during the re-authorization request itself or repetitive attempts.
        if (response.priorResponse != null || "access-token.ashx" == endpointName
            || "authenticate.ashx" == endpointName
        ) {
            return null
        }

        // A missing account surfaces here as NoAccountSetException, which is not caught and
        // propagates out of authenticate.
        val account: Account = accountSource.currentAccount

        val failedRequestAuthorization: String? = failedRequest.header("Authorization")
        if (failedRequestAuthorization != null) {
            // matches() needs the whole header to fit, and the pattern only accepts tokens of
            // letters, digits and hyphens; any other token is not invalidated, but a new one is
            // still requested below.
            val matcher: Matcher = BEARER_PATTERN.matcher(failedRequestAuthorization)

            // If possible, invalidate the current token and try to get another one.
            if (matcher.matches()) {
                AuthTokenManager.invalidateAuthToken(
                    context, account, authTokenType, matcher.group(1))
            }
        }

        val accessToken: String?
        try {
            accessToken = AuthTokenManager.getAuthToken(
                context, account, authTokenType, true)
        } catch (e: AuthTokenException) {
            return null
        }

        // Retry the failed request with the new token.
        return failedRequest.newBuilder().authorize(accessToken!!).build()
    }

    companion object {
        private val BEARER_PATTERN: Pattern = Pattern.compile(
            "^Bearer\\s+([a-z0-9\\-]+)",
            Pattern.CASE_INSENSITIVE
        )
    }
}
