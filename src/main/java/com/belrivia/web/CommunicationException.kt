package com.belrivia.web

import java.net.URL

/**
 * Represents an error concerning the act of transfering the data over HTTP.
 */
class CommunicationException @JvmOverloads constructor(
    url: URL,
    message: String,
    cause: Throwable? = null
) : WebException(url, message, cause)
