/*
 * Converts IntegerIndex to and from a JSON integer, and uses JSON null for the no-index case in
 * both directions.
 */
package com.belrivia.web.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntegerIndexTypeAdapter : TypeAdapter<IntegerIndex>() {

    override fun read(`in`: JsonReader): IntegerIndex {
        return if (`in`.peek() != JsonToken.NULL) {
            IntegerIndex.asIndex(`in`.nextInt())
        } else {
            `in`.nextNull()
            IntegerIndex.NONE
        }
    }

    override fun write(out: JsonWriter, src: IntegerIndex?) {
        // Both null and NONE (value -1) are written as JSON null, and a negative number read back
        // also becomes NONE.
        if (src != null && src.value >= 0) {
            out.value(src.value)
        } else {
            out.nullValue()
        }
    }

}
