/*
 * Converts JsonCount to and from JSON for Gson: a JSON null or a negative number reads as zero,
 * and zero is written as JSON null.
 */
package com.belrivia.web.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class JsonCountTypeAdapter : TypeAdapter<JsonCount>() {

  override fun read(reader: JsonReader): JsonCount {
    val result: JsonCount
    if (reader.peek() === JsonToken.NULL) {
      reader.nextNull()
      result = JsonCount.ZERO
    } else {
      result = JsonCount.of(reader.nextInt())
    }

    return result
  }

  override fun write(writer: JsonWriter, value: JsonCount?) {
    // A null JsonCount is written as null, just like zero.
    val intValue = value?.value ?: 0
    if (intValue > 0) {
      writer.value(intValue)
    } else {
      writer.nullValue()
    }
  }
}
