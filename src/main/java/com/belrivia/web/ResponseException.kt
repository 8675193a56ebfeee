package com.belrivia.web

import com.belrivia.web.client.WebServiceError
import java.net.URL

/**
 * Represents an error with the HTTP response.
 */
open class ResponseException : WebException {

    /**
     * Constructs a new [ResponseException] instance with a
     * [URL] and an arbitrary [message] and an optional [cause].
     */
    @JvmOverloads
    constructor(url: URL, message: String, cause: Throwable? = null) : this(url, message, cause, null)

    /**
     * Constructs a new [ResponseException] instance with a
     * [URL] and a non-null [WebServiceError].
     */
    constructor(url: URL, webServiceError: WebServiceError) : this(url, null, null, webServiceError)

    /** Internal constructor. */
    private constructor(
        url: URL,
        message: String?,
        cause: Throwable?,
        webServiceError: WebServiceError?
    ) : super(url, message, cause, webServiceError)
}
