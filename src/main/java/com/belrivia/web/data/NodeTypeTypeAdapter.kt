/*
 * Gson adapter that turns a JSON string into a NodeType through its String constructor, and JSON
 * null or an empty string into NodeType.UNKNOWN. Writing emits null for null or empty values, so
 * unrecognized names come back out as null.
 */
package com.belrivia.web.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class NodeTypeTypeAdapter : TypeAdapter<NodeType?>() {
    override fun read(reader: JsonReader): NodeType? =
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                NodeType.UNKNOWN
            } else reader.nextString().takeIf { it.isNotEmpty() }?.let { NodeType(it) } ?: NodeType.UNKNOWN

    override fun write(writer: JsonWriter, nodeType: NodeType?) {
        if (nodeType == null || nodeType.value.isEmpty())
            writer.nullValue()
        else
            writer.value(nodeType.value)
    }
}
