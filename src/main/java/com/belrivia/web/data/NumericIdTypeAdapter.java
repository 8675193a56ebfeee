/*
 * Maps NumericId to and from JSON for Gson, reading JSON null as the absent id and writing a null
 * or absent id as JSON null.
 */
package com.belrivia.web.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@SuppressWarnings("unused")
public class NumericIdTypeAdapter extends TypeAdapter<NumericId> {
	
	@Override
	public NumericId read(final JsonReader r) throws IOException {
		if (r.peek() == JsonToken.NULL) {
			r.nextNull();
			return NumericId.empty();
		}
		
		// NumericId.of turns 0 or a negative number into the absent id, so 0 reads the same as
		// null.
		return NumericId.of(r.nextLong());
	}
	
	@Override
	public void write(final JsonWriter w, final NumericId id) throws IOException {
		if (id == null || !id.isPresent()) {
			w.nullValue();
		}
		else {
			w.value(id.getAsLong());
		}
	}
}
