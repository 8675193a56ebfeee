/*
 * Converts identity codes between JSON strings and NormalizedString for Gson. JSON null reads as
 * NormalizedString.EMPTY instead of Java null. Other strings go through
 * NormalizedString.Factory.fromString.
 */
package com.belrivia.web.data;

import androidx.annotation.NonNull;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.values.NormalizedString;

public final class IdentityCodeTypeAdapter extends TypeAdapter< NormalizedString > {
    @NonNull
    @Override
    public NormalizedString read( @NonNull final JsonReader in ) throws IOException {
        if( in.peek() == JsonToken.NULL ) {
            in.nextNull();
            return NormalizedString.EMPTY;
        }
        return NormalizedString.Factory.fromString( in.nextString() );
    }
    @Override
    public void write( final JsonWriter out, final NormalizedString value ) throws IOException {
        // EMPTY is matched by identity, so requireNonEmpty is reached only for other values. Both
        // null and EMPTY are written as JSON null, which reads back as EMPTY.
        if( ( null != value ) && ( NormalizedString.EMPTY != value ) ) {
            out.value( value.requireNonEmpty() );
        } else {
            out.nullValue();
        }
    }
}
