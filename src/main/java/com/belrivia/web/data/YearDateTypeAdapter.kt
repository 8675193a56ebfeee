/*
 * Gson adapter that reads a JSON integer as a YearDate on January 1 of that year and writes back
 * only the year number. JSON null reads as null.
 */
package com.belrivia.web.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.IllegalFieldValueException
import org.joda.time.LocalDate

class YearDateTypeAdapter : TypeAdapter<YearDate?>() {
    override fun read(reader: JsonReader): YearDate? =
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                null
            } else {
                try {
                    // nextInt throws for a non-numeric token; only the year range error below is
                    // caught.
                    YearDate(LocalDate(reader.nextInt(), 1, 1))
                } catch (e: IllegalFieldValueException) {
                    null
                }
            }

    override fun write(writer: JsonWriter, yearDate: YearDate?) {
        // A null YearDate becomes JSON null; any other value keeps only its year.
        if (yearDate == null)
            writer.nullValue()
        else
            writer.value(yearDate.date.year)
    }
}
