package com.belrivia.web.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

import app.values.StringUtils;

/**
 * A {@code BigDecimal} adapter for GSON.
 */
public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {

    public BigDecimalAdapter() {
    }

    @Override
    public BigDecimal read(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Only StringUtils.trim of the text is parsed, and an empty result reads as null. Any
        // other non-numeric result makes the BigDecimal constructor throw NumberFormatException.
        final String s = StringUtils.trim(in.nextString());
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    @Override
    public void write(final JsonWriter out, final BigDecimal value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Written as a string via toString, which can use exponent notation, for example 1E+3.
            out.value(value.toString());
        }
    }

}
