/*
 * Base for auth requests: a target URL plus a form body that each subclass builds.
 */
package com.belrivia.auth

import okhttp3.FormBody
import okhttp3.HttpUrl

abstract class BaseAuthRequest(val url: HttpUrl) {
    abstract fun buildFormBody(): FormBody.Builder
}
