/*
 * Gson type adapter that reads and writes UUID values as their standard string form, and maps JSON
 * null to and from a null UUID.
 */
package com.belrivia.web.data;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

public final class UUIDAdapter extends TypeAdapter<UUID>
{
    private static final String TAG = "UUIDAdapter";

    @Override
    public UUID read(JsonReader reader) throws IOException
    {
        UUID result = null;

        // A JSON null must be consumed with nextNull so that the reader moves past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        }
        else {
            String string = reader.nextString();
            try {
                // Malformed text is logged and yields null, so one bad value does not fail the
                // whole parse.
                result = UUID.fromString(string);
            }
            catch (IllegalArgumentException exception) {
                Log.w(TAG, String.format("Invalid UUID: %s.", string));
            }
        }

        return result;
    }

    @Override
    public void write(JsonWriter writer, UUID value) throws IOException
    {
        if (value == null) {
            writer.nullValue();
        }
        else {
            writer.value(value.toString());
        }
    }
}
