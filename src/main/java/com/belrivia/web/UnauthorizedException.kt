/*
 * Web error carrying a fixed "not authorized" message after the URL.
 */
package com.belrivia.web

import java.net.URL

class UnauthorizedException(url: URL) : WebException(url, "The user is not authorized.")
