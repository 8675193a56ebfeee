package com.belrivia.web.client

import com.belrivia.web.WebException

/**
 * Represents a response from a service accessed with web/HTTP APIs.
 * @param content the response content or null if the response has an [error].
 * @param lastModified see [lastModified].
 * @param date see [date].
 * @param error describes an error that occurred during the request, if any.
 *
 * @property lastModified the last-modified time of the content, in milliseconds since the epoch.
 * Negative values are stored as zero.
 * @property date the date of the response, in milliseconds since the epoch. Negative values are
 * stored as zero.
 */
class Response<TContent> private constructor(
    val content: TContent?,
    lastModified: Long,
    date: Long,
    val error: WebException?
) {
    /**
     * This builds a successful response; error is always null.
     */
    constructor(
        content: TContent?,
        lastModified: Long,
        date: Long
    ) : this(
        content = content,
        lastModified = lastModified,
        date = date,
        error = null
    )

    /**
     * This builds an error response: content is null and both timestamps are 0.
     */
    constructor(error: WebException) : this(
        content = null,
        lastModified = 0,
        date = 0,
        error = error
    )

    /**
     * These initializers read the constructor parameters, so -5 is stored as 0. A value of 0 also
     * marks error responses.
     */
    val lastModified: Long = if (lastModified < 0) 0 else lastModified
    val date: Long = if (date < 0) 0 else date
}
