/*
 * Extends the credentials form with a required clienttype field and an optional client_id field.
 */
package com.belrivia.auth

import okhttp3.FormBody

internal class ClientCredentialsRequest(
        requestContext: String,
) : CredentialsAuthRequest(requestContext) {
    lateinit var clientType: String
    lateinit var clientId: String

    override fun buildFormBody(): FormBody.Builder {
        // Both lateinit fields must be assigned before this call, because reading an unassigned
        // one throws. Assigning clientId an empty string omits client_id.
        val formBodyBuilder = super.buildFormBody()

        if (clientType.isEmpty()) {
            throw AuthRequestException("clientType has not been set.")
        }
        formBodyBuilder.add("clienttype", clientType)
        if (clientId.isNotEmpty()) {
            formBodyBuilder.add("client_id", clientId)
        }

        return formBodyBuilder
    }
}
