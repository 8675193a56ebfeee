/*
 * Holds the auth service URLs and both ends of a token exchange. executeRequest turns a configured
 * BaseAuthRequest into an OkHttp POST request, and parseTokenResponse turns the reply into
 * TokenData. Nothing here sends the request: the caller executes it and passes the Response back.
 * parseTokenResponse maps HTTP status codes to the web exceptions, requires a form-urlencoded
 * UTF-8 body, and reads five known keys from it.
 */
package com.belrivia.auth

import com.belrivia.web.AccessDeniedException
import com.belrivia.web.CommunicationException
import com.belrivia.web.ContentTypeException
import com.belrivia.web.NotFoundException
import com.belrivia.web.ResponseException
import com.belrivia.web.UnauthorizedException
import com.belrivia.web.serviceUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

object AuthApi {
    /**
     * The URL of the access token service.
     */
    @JvmField
    val accessTokenUrl = serviceUrl("https://app.auth-service.example/resourcemgrsvc/access-token.ashx").toHttpUrl()
    /**
     * The URL of the authentication service.
     */
    @JvmField
    val authenticateUrl = serviceUrl("https://app.auth-service.example/resourcemgrsvc/authenticate.ashx").toHttpUrl()

    /**
     * Adds form fields to the body of the specified `authRequest` as specified by the
     * configuration `block`. Then, builds a POST request to the service application from it.
     *
     * @param authRequest The authentication request to build.
     * @param block Configures the authentication request.
     */
    @JvmStatic
    fun <T : BaseAuthRequest> executeRequest(
            authRequest: T,
            block: T.() -> Unit
    ): Request {
        // The block runs before buildFormBody, so every field it assigns is in place when the
        // subclass validates it. A missing field surfaces from this call as AuthRequestException.
        block(authRequest)

        val formBodyBuilder = authRequest.buildFormBody()
        val formBody = formBodyBuilder.build()
        val builder = Request.Builder()
                .url(authRequest.url)
                .method("POST", formBody)

        return builder.build()
    }

    @JvmStatic
    @Throws(AccessDeniedException::class, CommunicationException::class, NotFoundException::class,
            ResponseException::class, UnauthorizedException::class, IOException::class)
    fun parseTokenResponse(response: Response): TokenData {
        val url = response.request.url.toUrl()
        val code = response.code
        // 1xx and 3xx codes are rejected as unsupported; for example, 302 yields
        // CommunicationException. 401, 403 and 404 get dedicated exceptions, and any other code of
        // 400 or more gets a generic one, so only 2xx reaches the body.
        if (code < 200 || 300 <= code && code < 400) {
            throw CommunicationException(url, "Unsupported response code: $code.")
        }
        if (code == 401) {
            throw UnauthorizedException(url)
        }
        if (code == 403) {
            throw AccessDeniedException(url)
        }
        if (code == 404) {
            throw NotFoundException(url)
        }
        if (code >= 400) {
            throw CommunicationException(url, "HTTP error $code.")
        }

        // A missing header becomes an empty string, which fails to parse and, like any unparseable
        // value, is reported as missing or invalid.
        val contentTypeStr = response.header("Content-Type") ?: ""
        val contentType = try {
            contentTypeStr.toMediaType()
        } catch (ignored: IllegalArgumentException) {
            null
        }

        val expectedType = "application/x-www-form-urlencoded; charset=utf-8".toMediaType()
        when (contentType) {
            null -> throw ContentTypeException(url, "Content-Type is missing or invalid.", contentTypeStr)
            expectedType -> {/* No operation */}
            else -> throw ContentTypeException(url, "Unsupported content type.", contentTypeStr)
        }

        val responseStr = response.body?.string()

        if (responseStr.isNullOrEmpty()) {
            throw ResponseException(url,"Response is empty.")
        }

        // Splitting happens before URL decoding, so an encoded %26 or %3D inside a value stays
        // within its pair. Whitespace around each & is dropped.
        val values = responseStr.split(Regex("\\s*&\\s*"), 0)
        if (values.isEmpty()) {
            throw ResponseException(url, "Response did not contain any parameters.")
        }

        val encoding = contentType.charset() ?: StandardCharsets.UTF_8
        val charset = encoding.name()
        var accessToken = ""
        var clientId = ""
        var clientSecret = ""
        var refreshToken = ""
        var scope = ""

        for (value in values) {
            // Limit 2 keeps any further = in the value: scope=a=b gives key scope and value a=b.
            // Pairs with no = are skipped and unknown keys are ignored. A repeated key keeps its
            // last value, and an absent key stays empty.
            val parts = value.split(Regex("\\s*=\\s*"), 2)
            if (parts.size != 2) {
                continue
            }
            val key = URLDecoder.decode(parts[0], charset)
            val param = URLDecoder.decode(parts[1], charset)
            when (key) {
                "access_token" -> accessToken = param
                "client_id" -> clientId = param
                "client_secret" -> clientSecret = param
                "refresh_token" -> refreshToken = param
                "scope" -> scope = param
            }
        }

        return TokenData(accessToken, clientId, clientSecret, refreshToken, scope)
    }
}
