package com.belrivia.web

import java.net.URL

/**
 * Represents a NOT FOUND error, which indicates that the server
 * could not find the specific resource being requested by the client.
 */
class NotFoundException(url : URL) : WebException(url, "Resource not found.")
