package com.belrivia.web.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A custom type adapter that reads a JSON null string as "" and writes strings as they are.
 */
public final class NonNullStringAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader in) throws IOException {

        if (in.peek() != JsonToken.NULL) {

            return in.nextString();

        } else {

            in.nextNull();
            return "";
        }
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {

        out.value(value);
    }
}
