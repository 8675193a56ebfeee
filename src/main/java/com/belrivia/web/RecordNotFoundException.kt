package com.belrivia.web

import com.belrivia.web.client.WebServiceError
import java.net.URL

/**
 * Represents a error resulting from a request for a type of record
 * where none of the records of that type were found.
 */
class RecordNotFoundException(url: URL, webServiceError: WebServiceError) :
    WebException(
        url,
        "The requested resource or resources were not found.",
        webServiceError = webServiceError)
