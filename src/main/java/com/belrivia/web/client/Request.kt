package com.belrivia.web.client

import com.belrivia.web.ContentType
import com.belrivia.web.WebException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Represents an HTTP request.
 * @param TInput the data type for the request's content.
 * @param TOutput the data type for the response's content.
 * @param url the URL for the HTTP request.
 * @param content if not null, indicates an HTTP POST request; otherwise, an HTTP GET request.
 * @param options configuration options for the request.
 */
abstract class Request<TInput : Any?, TOutput : Any?> @JvmOverloads constructor(
    val url: URL,
    val content: TInput?,
    val options: RequestOptions = RequestOptions.DEFAULTS
) {
    /**
     * A null content makes the request a GET, and any non-null content makes it a POST. Subclasses
     * may override this.
     */
    open val httpMethod: String = if (content == null) "GET" else "POST"

    /**
     * Gets an Accept header value suitable for the request's response.
     */
    abstract fun getAcceptHeader(): String

    /**
     * Gets the default content type that the request uses when the response Content-Type header
     * is not found or recognized by the request's implementation.
     */
    abstract fun getDefaultContentTypeForResponse(): String

    /**
     * Determines if the specified contentType is supported by the request's implementation.
     */
    abstract fun isContentTypeSupported(contentType: ContentType): Boolean

    /**
     * Parses the response's input stream and returns the response content.
     *
     * @param response used to parse the response from.
     * @param contentType the content type of the response.
     *
     * @return the data representation of the response content.
     */
    @Throws(IOException::class, WebException::class)
    abstract fun parseResponse(
        response: HttpURLConnection,
        contentType: ContentType
    ): TOutput
}
