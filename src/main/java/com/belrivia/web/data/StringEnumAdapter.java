/*
 * Gson TypeAdapter that maps JSON strings to enum constants through an EnumLookup. read trims and
 * upper-cases the string, then returns defaultType for an empty key, the looked-up constant when
 * one is found, or fallbackType for an unknown key. write emits JSON null for null, defaultType or
 * fallbackType, and the constant's convertToString text otherwise. As a result, those two
 * constants never round-trip as strings.
 */
package com.belrivia.web.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.values.EnumLookup;
import app.values.StringConvertible;
import app.values.StringUtils;

public final class StringEnumAdapter<T extends Enum<T> & StringConvertible> extends TypeAdapter<T>
{

    public StringEnumAdapter(EnumLookup<T> enumlookup)
    {
        if(enumlookup == null)
        {
            throw new NullPointerException("converter must not be null.");
        } else
        {
            converter = enumlookup;
            return;
        }
    }

    public static <T extends Enum<T> & StringConvertible> StringEnumAdapter<T> create(EnumLookup<T> enumlookup)
    {
        return new StringEnumAdapter<>(enumlookup);
    }

    public T read(JsonReader jsonreader)
        throws IOException
    {
        if(jsonreader.peek() != JsonToken.NULL)
        {
            // Example: " active " becomes "ACTIVE" before the lookup. Matching therefore ignores
            // case and surrounding spaces, and the lookup keys must be upper-case to match.
            String key = StringUtils.trimUpper(jsonreader.nextString());
            T value;
            if(key.length() == 0)
            {
                value = converter.defaultType;
            } else
            {
                value = converter.lookup.get(key);
                if(value == null)
                {
                    value = converter.fallbackType;
                }
            }
            return value;
        }
        // The JSON null is consumed first so the reader moves past it before a value is chosen.
        jsonreader.nextNull();
        String key = StringUtils.trimUpper(null);
        T value;
        if(key.length() == 0)
        {
            value = converter.defaultType;
        } else
        {
            value = converter.lookup.get(key);
            if(value == null)
            {
                value = converter.fallbackType;
            }
        }
        return value;
    }

    public void write(JsonWriter jsonwriter, T value)
        throws IOException
    {
        // Returning null for the default and fallback constants means that reading the output back
        // yields defaultType, because the null branch passes through the same empty-key check.
        if(value == null || value.equals(converter.defaultType) || value.equals(converter.fallbackType))
        {
            jsonwriter.nullValue();
            return;
        } else
        {
            jsonwriter.value(((StringConvertible)value).convertToString());
            return;
        }
    }

    private final EnumLookup<T> converter;
}
