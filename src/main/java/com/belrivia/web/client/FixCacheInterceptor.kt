/*
 * Network interceptor that lets image responses be cached: it detects requests whose path has an
 * "image" segment in any case and, when the server sent no max-age, rewrites Cache-Control before
 * the cache stores the response.
 */
package com.belrivia.web.client

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Request
import okhttp3.Response

class FixCacheInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {
        val request: Request = chain.request()
        // Matches a whole segment only, so .../Image/LK/... qualifies but a segment such as
        // "images" does not.
        val isImageRequest = request.url.pathSegments.find { segment: String ->
            "image".equals(segment, ignoreCase = true)
        } != null

        var response: Response = chain.proceed(request)
        // Give image responses without a usable max-age a one-hour cache lifetime.
        if (isImageRequest && response.cacheControl.maxAgeSeconds < 0) {
            val responseBuilder: Response.Builder = response.newBuilder()
            responseBuilder.header("Cache-Control", "max-age=3600")
            response = responseBuilder.build()
        }

        return response
    }
}
