/*
 * Sends a web request and reads its JSON response into a caller-chosen JsonResponse subclass using
 * the shared Gson instance. The final overrides fix the Accept header, the default response type
 * and the supported media type to JSON. parseResponse returns the wrapper when its Result flag is
 * true, and otherwise turns the listed errors into a typed exception.
 */
package com.belrivia.web.data

import com.google.gson.JsonParseException
import com.belrivia.web.AccessDeniedException
import com.belrivia.web.ContentType
import com.belrivia.web.GsonHolder
import com.belrivia.web.RecordNotFoundException
import com.belrivia.web.ResponseException
import com.belrivia.web.WebException
import com.belrivia.web.client.Request
import com.belrivia.web.client.RequestOptions
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

open class JsonRequest<TInput, TOutput, TOutputWrapper : JsonResponse<TOutput>> @JvmOverloads constructor(
    url: URL,
    input: TInput,
    private val wrapperClass: Class<out TOutputWrapper>,
    options: RequestOptions = RequestOptions.DEFAULTS
  ) : Request<TInput, TOutputWrapper>(url, input, options) {

  final override fun getAcceptHeader(): String {
    return "application/json"
  }

  final override fun getDefaultContentTypeForResponse(): String {
    return "application/json; charset=utf-8"
  }

  final override fun isContentTypeSupported(contentType: ContentType): Boolean {
    // Only the media type is compared, so a charset parameter in the response header does not
    // affect support.
    return "application/json" == contentType.mediaType
  }

  @Throws(IOException::class, WebException::class)
  final override fun parseResponse(connection: HttpURLConnection, contentType: ContentType): TOutputWrapper {
    // use closes the reader even when parsing throws, and JSON syntax errors become a
    // ResponseException naming the connection URL.
    val content: JsonResponse<TOutput> = connection.inputStream.buffered().reader(contentType.charset).use { reader ->
      try {
        GsonHolder.gson.fromJson(reader, wrapperClass)
      } catch (e: JsonParseException) {
        throw ResponseException(connection.url, "Unable to parse web service response.", e)
      }
    }

    if (content.isContentValid) {
      // The unchecked cast holds because Gson built the object from wrapperClass, a TOutputWrapper
      // subtype.
      return content as TOutputWrapper
    } else {
      val errors = content.errors
      // The first record-not-found or denied error wins, and generic errors are skipped so a later
      // specific one still gets its own exception type.
      for (error in errors) {
        if (error.isRecordNotFoundError) {
          throw RecordNotFoundException(connection.url, error)
        } else if (error.isContentDeniedError || error.isOperationDeniedError) {
          throw AccessDeniedException(connection.url, error)
        }
      }

      // With only generic errors, the first one is reported; with an empty list, a fixed message
      // is used instead.
      if (errors.count > 0) {
        throw ResponseException(connection.url, errors.get(0))
      }

      throw ResponseException(connection.url, "Request failed, but the response was invalid.")
    }
  }
}
