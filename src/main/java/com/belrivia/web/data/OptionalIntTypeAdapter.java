/*
 * Maps OptionalInt to and from JSON for Gson, reading JSON null as OptionalInt.EMPTY and writing a
 * null or empty value as JSON null.
 */
package com.belrivia.web.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.NoSuchElementException;

import app.values.OptionalInt;

/**
 * Serializes and deserializes {@link OptionalInt} objects to and from JSON.
 */
@SuppressWarnings("unused")
public class OptionalIntTypeAdapter extends TypeAdapter<OptionalInt> {
	
	@Override
	public OptionalInt read(final JsonReader r) throws IOException {
		if (r.peek() == JsonToken.NULL) {
			r.nextNull();
			return OptionalInt.EMPTY;
		}
		
		// Unlike NumericId, 0 and negative numbers stay present here, e.g. -5 reads as a present
		// -5.
		return new OptionalInt(r.nextInt());
	}
	
	@Override
	public void write(final JsonWriter w, final OptionalInt value) throws IOException {
		if (value == null || !value.present) {
			w.nullValue();
		}
		else {
			if (!value.present) {
				throw new NoSuchElementException();
			}
			w.value(value.value);
		}
	}
}
