package com.belrivia.web.client

import android.util.Log

const val TAG = "HttpClient"

/**
 * Logs a warning whose message is prefixed with the simple name of [T].
 */
inline fun <reified T> log_w(message: String?, exception: Exception? = null) {
    // For example, log_w<Foo>("x") logs "Foo: x" under the tag "HttpClient".
    Log.w(TAG, "${T::class.simpleName}: $message", exception)
}
