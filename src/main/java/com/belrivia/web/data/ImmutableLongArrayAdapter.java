/*
 * Reads and writes a LongArray as a JSON array of numbers. JSON null and an empty array both read
 * as LongArray.EMPTY, and a null or empty value is written as JSON null.
 */
package com.belrivia.web.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.values.LongArray;

public final class ImmutableLongArrayAdapter extends TypeAdapter< LongArray > {
    private static final int DEFAULT_ARRAY_SIZE = 16;
    @Override
    public LongArray read( @NonNull final JsonReader in ) throws IOException {
        if( in.peek() == JsonToken.NULL ) {
            in.nextNull();
            return LongArray.EMPTY;
        }
        long[] arr = new long[ DEFAULT_ARRAY_SIZE ];
        in.beginArray();
        int arrIdx = 0, arrLen;
        while( in.hasNext() ) {
            arrLen = arr.length;
            if( arrIdx >= arrLen ) {
                // The buffer grows by half each time, from 16 to 24, 36, 54 and so on. A
                // 20-element array therefore reallocates once, at index 16.
                long[] newArr = new long[ arrLen / 2 + arrLen ];
                System.arraycopy( arr, 0, newArr, 0, arrLen );
                arr = newArr;
            }
            arr[ arrIdx++ ] = in.nextLong();
        }
        in.endArray();
        arrLen = arr.length;
        // Trims the buffer to the exact count. For 20 values the 24-slot buffer is copied to 20
        // slots; for an empty array it becomes length 0, which is returned as EMPTY.
        if( arrIdx < arrLen ) {
            long[] newArr = new long[ arrIdx ];
            System.arraycopy( arr, 0, newArr, 0, arrIdx );
            arr = newArr;
        }
        return ( 0 == arr.length ) ? LongArray.EMPTY : new LongArray( arr );
    }
    @Override
    public void write( final JsonWriter out, @Nullable final LongArray value ) throws IOException {
        if( ( null != value ) && ( 0 != value.values.length ) ) {
            final long[] arr = value.values;
            out.beginArray();
            for( int i = 0, l = arr.length; i < l; out.value( arr[ i++ ] ) );
            out.endArray();
        } else {
            out.nullValue();
        }
    }
}
