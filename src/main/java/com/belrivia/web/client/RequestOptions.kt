package com.belrivia.web.client

/**
 * Configuration options for HTTP [request]s.
 * @constructor Creates a new instance with the specified configuration values.
 * @param connectTimeout used for the HttpURLConnection
 * [connectTimeout][HttpURLConnection.setConnectTimeout].
 * @param readTimeout used for the HttpURLConnection
 * [readTimeout][HttpURLConnection.setReadTimeout].
 */
class RequestOptions(val connectTimeout: Int, val readTimeout: Int) {
    /**
     * Validates configuration values.
     */
    init {
        // Zero is allowed, and HttpURLConnection treats 0 as no timeout. Negative values are
        // rejected here, before they reach the connection.
        if (connectTimeout < 0) {
            throw IllegalArgumentException("connectTimeout must not be less than 0.")
        }
        if (readTimeout < 0) {
            throw IllegalArgumentException("readTimeout must not be less than 0.")
        }
    }

    companion object {
        /**
         * 60,000 ms is 60 seconds, used for both the connect and read timeouts.
         */
        private const val DEFAULT_TIMEOUT = 60_000

        @JvmField
        val DEFAULTS = RequestOptions(
            connectTimeout = DEFAULT_TIMEOUT,
            readTimeout = DEFAULT_TIMEOUT
        )
    }
}
