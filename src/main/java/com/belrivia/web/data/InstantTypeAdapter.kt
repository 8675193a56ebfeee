package com.belrivia.web.data

import android.util.Log
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import app.values.StringUtils
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.regex.Pattern

/**
 * JSON adapter for the [Instant] type.
 */
class InstantTypeAdapter : TypeAdapter<Instant?>() {

    companion object {
        const val TAG = "InstantTypeAdapter"

        // The minimum integer value, read as an absent date/time.
        @JvmField
        val INT_MIN_VAL: Pattern = Pattern.compile("-2147483648")
    }

    /**
     * Reads an Instant from a JSON object.
     *
     * @param in JSON object.
     * @return Instant from a JSON object.
     */
    override fun read(`in`: JsonReader): Instant? {
        // JSON null is consumed so the reader advances past it.
        val token = `in`.peek()
        if (token == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }

        // Blank text is treated as no value.
        val dateTime = `in`.nextString()
        if (StringUtils.isBlank(dateTime)) {
            return null
        }

        // Only ISO-8601 text with an offset parses. On failure a warning is logged and the value
        // falls through to the sentinel check.
        return try {
            OffsetDateTime.parse(dateTime) as OffsetDateTime?
        } catch (ignored: DateTimeParseException) {
            Log.w(TAG, "cannot parse date/time from JSON")
            null
        }?.toInstant()
            ?: when {
                // find() matches anywhere in the text, so any string containing -2147483648 reads
                // as an absent value.
                INT_MIN_VAL.matcher(dateTime).find() -> {
                    null
                }
                else -> {
                    // Any other unparseable text fails the whole read.
                    throw JsonParseException("Unsupported date or time format.")
                }
            }
    }

    /**
     * Writes an Instant to a JSON object.
     *
     * @param out JSON object.
     * @param src [Instant].
     */
    override fun write(out: JsonWriter, src: Instant?) {
        if (src != null) {
            // Instant.toString gives ISO-8601 in UTC with a Z offset, which read parses back.
            out.value(src.toString())
        } else {
            out.nullValue()
        }
    }
}
