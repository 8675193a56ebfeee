/*
 * Builds the form body for a POST to the access-token URL, choosing between a refresh-token grant
 * and a username/password grant. clientId and clientSecret go through NonEmptyStringDelegate,
 * which starts empty and rejects empty assignments, so the isEmpty checks below only catch values
 * that were never assigned.
 */
package com.belrivia.auth

import okhttp3.FormBody

internal class AccessTokenRequest : BaseAuthRequest(AuthApi.accessTokenUrl) {
    var clientId: String by NonEmptyStringDelegate()
    var clientSecret: String by NonEmptyStringDelegate()
    var scope = ""
    var refreshToken = ""

    var username = ""
    var password = ""

    override fun buildFormBody(): FormBody.Builder {
        if (clientId.isEmpty()) {
            throw AuthRequestException("clientId has not been set.")
        }
        if (clientSecret.isEmpty()) {
            throw AuthRequestException("clientSecret has not been set.")
        }

        val builder = FormBody.Builder()
        // A non-empty refreshToken selects grant_type refresh_token and forbids username or
        // password. Otherwise both username and password must be non-empty for grant_type
        // password.
        if (refreshToken.isNotEmpty()) {
            if (username.isNotEmpty() || password.isNotEmpty()) {
                throw AuthRequestException("username and password must be empty when refreshToken is set.")
            }
            builder.add("refresh_token", refreshToken)
            builder.add("grant_type", "refresh_token")
        } else {
            if (username.isEmpty() || password.isEmpty()) {
                throw AuthRequestException("Either username and password, or refreshToken must be set.")
            }
            builder.add("username", username)
            builder.add("password", password)
            builder.add("grant_type", "password")
        }
        builder.add("client_id", clientId)
        builder.add("client_secret", clientSecret)
        if (scope.isNotEmpty()) {
            builder.add("scope", scope)
        }

        return builder
    }
}
