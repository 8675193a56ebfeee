/*
 * Lets Gson store a phone number as a JSON string: reading parses the string's digits, and JSON
 * null becomes PhoneNumber.EMPTY.
 */
package com.belrivia.web.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.values.PhoneNumber;

/**
 * A custom type adapter that reads and writes phone values as strings.
 */
public final class PhoneNumberAdapter extends TypeAdapter<PhoneNumber> {

    @Override
    public PhoneNumber read(JsonReader in) throws IOException {

        if (in.peek() != JsonToken.NULL) {

            return PhoneNumber.parseDigits(in.nextString());

        } else {

            // Consumes the null token so the reader moves past it.
            in.nextNull();
            return PhoneNumber.EMPTY;
        }
    }

    @Override
    public void write(JsonWriter out, PhoneNumber value) throws IOException {

        // Null and empty numbers both become JSON null, which read maps back to PhoneNumber.EMPTY.
        if (value != null && !value.isEmpty())
            out.value(value.number);
        else
            out.nullValue();
    }
}
