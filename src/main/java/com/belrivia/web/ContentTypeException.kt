/*
 * Response error whose message ends with the rejected content-type string in parentheses.
 */
package com.belrivia.web

import java.net.URL

class ContentTypeException(
    url: URL,
    message: String,
    contentType: String
) : ResponseException(url, message + " (" + contentType + ")")
