/*
 * Turns a Content-Type header value into its lower-cased media type and a Charset through
 * asContentType, which is the only way to build an instance because the constructor is private.
 * Empty input, input the pattern cannot find, and unknown or malformed charset names all end in
 * ContentTypeException, which carries the URL and the raw value.
 */
package com.belrivia.web

import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.IllegalCharsetNameException
import java.nio.charset.UnsupportedCharsetException
import java.util.Locale
import java.util.regex.Pattern

/**
 * Represents information about content type.
 */
class ContentType private constructor(
    val contentType: String,
    val mediaType: String,
    val charset: Charset
) {

    companion object {

        private const val DEFAULT_CHARSET_NAME = "iso-8859-1"

        /**
         * Group 1 is the media type and group 3 is the charset value, with optional quotes, found
         * after any number of other parameters; for example "Text/HTML; q=1; Charset=\"UTF-8\""
         * yields "Text/HTML" and "UTF-8".
         */
        private val CONTENT_TYPE_RE = Pattern.compile(
            "([a-zA-Z0-9-+/]+)(\\s*;(?:[^;]*;)*?\\s*(?i:charset)\\s*=\\s*\"?([a-zA-Z0-9-]+)\"?)?"
        )

        @JvmStatic
        @Throws(ContentTypeException::class)
        fun asContentType(
            contentType: String?,
            url: URL
        ): ContentType {
            if (contentType == null || contentType.isEmpty()) {
                throw ContentTypeException(url, "Content type is empty.", "")
            }
            val m = CONTENT_TYPE_RE.matcher(contentType)
            if (!m.find()) {
                throw ContentTypeException(url, "Content type is invalid.", contentType)
            }
            val mt = m.group(1) ?: throw ContentTypeException(
                url,
                "Content type is invalid.",
                contentType)
            val charset = try {
                // With no charset parameter, group 3 is null and the default applies, so
                // "application/json" gets ISO-8859-1.
                Charset.forName(m.group(3) ?: DEFAULT_CHARSET_NAME)
            } catch (e: UnsupportedCharsetException) {
                throw ContentTypeException(url, "The character set is unsupported.", contentType)
            } catch (e: IllegalCharsetNameException) {
                throw ContentTypeException(url, "The character set name is illegal.", contentType)
            }
            return ContentType(contentType, mt.lowercase(Locale.US), charset)
        }
    }
}
