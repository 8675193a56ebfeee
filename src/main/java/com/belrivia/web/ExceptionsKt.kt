/*
 * Builds exception messages as the URL in square brackets followed by the explicit message. Only
 * when that message is empty does it fall back to the service error's code in angle brackets and
 * its description; for example, URL u, an empty message, code "E1" and description "Bad" give "[u]
 * <E1> Bad".
 */
@file:JvmName("ExceptionsKt")

package com.belrivia.web

import com.belrivia.web.client.WebServiceError
import java.net.URL

internal fun makeMessage(
    url: URL,
    message: String,
    webServiceError: WebServiceError?
): String {
    val sb = StringBuilder()
    sb.append('[')
    sb.append(url)
    sb.append(']')
    if (message.isNotEmpty()) {
        sb.append(' ')
        sb.append(message)
    } else if (webServiceError != null) {
        if (webServiceError.code.isNotEmpty()) {
            sb.append(" <")
            sb.append(webServiceError.code)
            sb.append('>')
        }
        if (webServiceError.description.isNotEmpty()) {
            sb.append(' ')
            sb.append(webServiceError.description)
        }
    }
    return sb.toString()
}
