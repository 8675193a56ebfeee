/*
 * Helpers that move dates and Gson payloads between content-provider data and model objects. Dates
 * travel as epoch milliseconds, readDate maps a null column to null, and fromGsonBytes treats null
 * or empty bytes as absent and otherwise decodes them as UTF-8 JSON.
 */
package com.belrivia.util.providers

import android.content.ContentProviderOperation
import android.database.Cursor
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.util.Date

internal fun readDate(index: Int, cursor: Cursor): Date? {
    return if (cursor.isNull(index))
        null
    else
        Date(cursor.getLong(index))
}

internal fun <T> ByteArray?.fromGsonBytes(gson: Gson, clazz: Class<T>): T? {
    return if (this == null || this.isEmpty())
        null
    else
        ByteArrayInputStream(this).reader(StandardCharsets.UTF_8).use {
            gson.fromJson(it, clazz)
        }
}

internal fun ContentProviderOperation.Builder.putDate(key: String, value: Date?) {
    // A null date stores a null value under the key rather than omitting it.
    withValue(key, value?.time)
}
