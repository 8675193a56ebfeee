/*
 * Builds the base form for the authenticate URL from username, password and the constructor's
 * requestcontext value. Subclasses such as ClientCredentialsRequest append their own fields to the
 * returned builder.
 */
package com.belrivia.auth

import okhttp3.FormBody

internal abstract class CredentialsAuthRequest(
        internal val requestContext: String,
) : BaseAuthRequest(AuthApi.authenticateUrl) {
    var username: String by NonEmptyStringDelegate()
    var password: String by NonEmptyStringDelegate()

    override fun buildFormBody(): FormBody.Builder {
        // An empty value here means the field was never assigned.
        if (username.isEmpty()) {
            throw AuthRequestException("username has not been set.")
        }
        if (password.isEmpty()) {
            throw AuthRequestException("password has not been set.")
        }

        return FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .add("requestcontext", requestContext)
    }
}
