package com.belrivia.web

import android.accounts.OperationCanceledException
import com.belrivia.web.client.WebServiceError
import java.net.URL

/**
 * Represents the root of web exception types.
 */
open class WebException @JvmOverloads constructor(
    url: URL,
    message: String? = null,
    cause: Throwable? = null,
    val webServiceError: WebServiceError? = null
) :
    Exception(
        makeMessage(url, message ?: "", webServiceError),
        cause) {

    /** The URL of the service call. */
    val url: String = url.toString()

    /**
     * Returns `true` if this exception was caused by a failure
     * to acquire an auth token, `false` otherwise.
     */
    val isAuthTokenError: Boolean get() = cause is AuthTokenException

    /**
     * Returns `true` if this exception was caused by the cancellation
     * of an operation to acquire an auth token, `false` otherwise.
     */
    fun wasAuthTokenCancelled(): Boolean =
        cause.let {
            (it is AuthTokenException && it.cause is OperationCanceledException)
        }
}
