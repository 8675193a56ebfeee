package com.belrivia.web

import com.belrivia.web.client.WebServiceError
import java.net.URL

/**
 * Represents an access denied error.
 */
class AccessDeniedException @JvmOverloads constructor(
    url: URL,
    webServiceError: WebServiceError? = null
) : WebException(url, webServiceError = webServiceError)
