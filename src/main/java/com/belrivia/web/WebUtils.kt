package com.belrivia.web

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import app.values.EntityIdentity2
import app.values.StringUtils
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.belrivia.util.EntityType
import com.belrivia.util.VerifyException
import com.belrivia.web.client.AccountSource
import com.belrivia.web.client.FixCacheInterceptor
import com.belrivia.web.client.SalamanderLiveAuthenticator
import com.belrivia.web.client.SalamanderLiveInterceptor
import java.io.File
import java.io.FileFilter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Initializes a new instance of an OkHttpClient for use with Picasso to load images in a server
 * authentication context.
 *
 * @param context used to build the client's components.
 * @param authTokenType the type of the auth tokens to request.
 * @param accountSource provides account info.
 * @return the new client.
 */
fun buildPicassoOkHttpClient(
    context: Context, authTokenType: String, accountSource: AccountSource
): OkHttpClient {
    // The authenticator retries requests that get 401. The interceptor adds the User-Agent and
    // token to each call. The cache stores image responses.
    val okHttpBuilder = OkHttpClient.Builder()
    okHttpBuilder.authenticator(SalamanderLiveAuthenticator(context, authTokenType, accountSource))
    okHttpBuilder.cache(buildDefaultImageCache(context))
    okHttpBuilder.addInterceptor(SalamanderLiveInterceptor(context, authTokenType, accountSource))
    // This is a network interceptor because the header it adds must reach the response before the
    // cache stores it. An application interceptor would only see the response after caching.
    okHttpBuilder.addNetworkInterceptor(FixCacheInterceptor())

    return okHttpBuilder.build()
}

/**
 * Creates the 50 MiB image cache in the app's image cache directory.
 */
@SuppressLint("UsableSpace")
fun buildDefaultImageCache(context: Context): Cache {
    // 50L * 1024 * 1024 = 52,428,800 bytes. The L keeps the product in Long.
    return Cache(getCacheDir(context), 50L * 1024 * 1024)
}

/**
 * Deletes image blobs and temporary image blobs from the image cache directory.
 */
fun deleteOldImageCache(context: Context) =
    getCacheDir(context).listFiles(FileFilter { file ->
        file.path.endsWith(".img") || file.path.endsWith(".tmp")
    })?.forEach { it.delete() }

/**
 * Image blobs end in ".img" and temporary image blobs in ".tmp", the same test as
 * deleteOldImageCache.
 */
fun isImageOrTempFile(file: File): Boolean =
    file.path.endsWith(".img") || file.path.endsWith(".tmp")

/**
 * An example path is
 * intertraxsvc/Responder/Image/LK/{identity}/{country}/{territory}/{category}/{org identity}.
 * Entity types other than EQUIPMENT and RESPONDER throw UnsupportedOperationException.
 */
fun createImageUri(entityKey: EntityIdentity2): Uri {
    var uriBuilder = Uri.parse(SERVICES_ROOT_URL).buildUpon()
        .appendPath(INTERTRAXSVC_NAME)
        .appendPath(
            when (entityKey.entityType) {
                EntityType.EQUIPMENT -> "Equipment"
                EntityType.RESPONDER -> "Responder"
                else -> throw UnsupportedOperationException(
                    "Unsupported: " + entityKey.entityType
                )
            }
        )
        .appendPath("Image")
        .appendPath("LK")
        .appendPath(entityKey.identityCode.value)
        .appendPath(entityKey.organizationCountry.value)
        .appendPath(entityKey.organizationTerritory.value)
        .appendPath(CodeTables.typeCodeOf(entityKey.organizationCategory))

    return uriBuilder.appendPath(entityKey.organizationIdentityCode.value).build()
}

/**
 * The base URL ends in '/', so the "intertraxsvc" segment is kept when a relative spec is
 * resolved. For example, "Items.ashx" gives ".../intertraxsvc/Items.ashx".
 */
fun buildInterTraxSvcUrl(spec: String): URL {
    return try {
        buildSvcUrl(URL(INTERTRAXSVC_URL), spec)
    } catch (e: MalformedURLException) {
        // Because we assume hard-coded URLs are correct, wrap this in runtime exception.
        throw VerifyException("Invalid hard-coded URL.", e)
    }
}

/**
 * Resolution works the same way as buildInterTraxSvcUrl, but against the resourcemgrsvc base.
 */
fun buildResourceMgrSvcUrl(spec: String): URL {
    return try {
        buildSvcUrl(URL(RESOURCEMGRSVC_URL), spec)
    } catch (e: MalformedURLException) {
        // Because we assume hard-coded URLs are correct, wrap this in runtime exception.
        throw VerifyException("Invalid hard-coded URL.", e)
    }
}

/**
 * Creates a service URL from the spec and base URL.
 *
 * @param baseURL the base URL.
 * @param spec use the spec trimmed and return the baseUrl if the spec is empty.
 *
 * @return the generated URL.
 * @throws IllegalArgumentException if the spec does not refer to a relative path or cannot be built
 * into a valid URL with a service's base URL.
 */
private fun buildSvcUrl(baseURL: URL, spec: String): URL {
    // If trim returns null, this throws NullPointerException.
    val trimmed = StringUtils.trim(spec)!!

    // An empty trimmed spec returns the service base URL unchanged.
    if (trimmed.isEmpty()) {
        return baseURL
    } else if (trimmed.isNotEmpty() && trimmed[0] == '/') {
        throw IllegalArgumentException("The spec should be a relative path.")
    }

    try {
        return URL(baseURL, trimmed)
    } catch (e: MalformedURLException) {
        throw IllegalArgumentException("The spec does not form a valid URL.", e)
    }
}

private fun getCacheDir(context: Context): File {
    return File(context.cacheDir, "portal_images")
}

/**
 * "civilian" maps to 2 and "military" to 1, ignoring case. Null, "responder" and anything else map
 * to 0.
 */
fun stringToVerticalType(verticalType: String?): Int {
    return when {
        VERTICAL_TYPE_CIVILIAN.equals(verticalType, ignoreCase = true) -> 2
        VERTICAL_TYPE_MILITARY.equals(verticalType, ignoreCase = true) -> 1
        else -> 0
    }
}

/**
 * This is the inverse of stringToVerticalType: 0, null and unknown values all give "responder".
 */
fun verticalTypeToString(verticalType: Int?): String {
    return when (verticalType) {
        1 -> VERTICAL_TYPE_MILITARY
        2 -> VERTICAL_TYPE_CIVILIAN
        else -> VERTICAL_TYPE_RESPONDER
    }
}

fun Request.Builder.authorize(token: String): Request.Builder {
    header("Authorization", bearer(token))
    return this
}

/**
 * setRequestProperty replaces any existing Authorization value. It must be called before the
 * connection connects.
 */
fun HttpURLConnection.authorize(token: String) {
    setRequestProperty("Authorization", bearer(token))
}

/**
 * For example, "abc" gives "Bearer abc".
 */
fun bearer(token: String): String {
    return "Bearer $token"
}

/**
 * The one setting that points every service root at another server, for example the replacement
 * service on this machine: the system property [SERVICE_ROOT_PROPERTY], such as
 * "http://127.0.0.1:8080/". When it is set, the scheme and host of [url] are replaced by it and
 * the path is kept; when it is not set, [url] is returned as given.
 */
fun serviceUrl(url: String): String {
    val root = System.getProperty(SERVICE_ROOT_PROPERTY)
    if (root.isNullOrEmpty()) {
        return url
    }
    val path = url.substringAfter("://").substringAfter('/', "")
    return root.trimEnd('/') + "/" + path
}

const val SERVICE_ROOT_PROPERTY = "com.belrivia.web.serviceRoot"

val SERVICES_ROOT_URL get() = serviceUrl("https://app.portal.example/")

val INTERTRAXSVC_URL get() = serviceUrl("https://app.portal.example/intertraxsvc/")

const val INTERTRAXSVC_NAME = "intertraxsvc"

val RESOURCEMGRSVC_URL get() = serviceUrl("https://app.portal.example/resourcemgrsvc/")

const val RESOURCEMGRSVC_NAME = "resourcemgrsvc"

private const val VERTICAL_TYPE_RESPONDER = "responder"

private const val VERTICAL_TYPE_MILITARY = "military"

private const val VERTICAL_TYPE_CIVILIAN = "civilian"
