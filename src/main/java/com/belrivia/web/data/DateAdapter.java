/*
 * Gson adapter that reads dates from several text formats and writes them either as ISO 8601 or as
 * MS JSON dates. Reading tries, in order, the MS JSON date pattern, ISO 8601, a check for the text
 * "-2147483648" that yields null, and then DateUtil.parseFlexibleDate. Text that none of these
 * accept raises JsonParseException, while JSON null and blank strings read as null.
 */
package com.belrivia.web.data;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.values.DateUtil;
import app.values.StringUtils;

/**
 * A date adapter that can be used in the GSON library.
 */
public final class DateAdapter extends TypeAdapter<Date> {

    /**
     * Matched with find, so the text anywhere in the string makes read return null.
     */
    private static final Pattern INT_MIN_VAL = Pattern.compile("-2147483648");

    private final boolean writeAsIso8601;

    public DateAdapter(final boolean writeAsIso8601) {
        this.writeAsIso8601 = writeAsIso8601;
    }

    @Override
    public Date read(final JsonReader in) throws IOException {

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final String s = in.nextString();

        if (StringUtils.isBlank(s)) {
            return null;
        }

        Date date;

        final String TAG = "GSON_DATE_ADAPTER";

        Matcher matcher;

        // Parses an MS JSON date, applying its optional timezone offset.
        if (s == null || s.length() == 0 || !(matcher = DateUtil.DatePatterns.MS_JSON_DATE.matcher(s)).matches()) {
            date = null;
        } else {

            long time = Long.parseLong(matcher.group(1));
            String offsetString = matcher.group(2);

            if (offsetString != null) {

                // Characters 1–2 of the offset are hours and 3–4 are minutes. "+0130" gives
                // 1×3600000 + 30×60000 = 5400000 ms, which is added to time, while a leading '-'
                // subtracts it. A zero offset leaves time unchanged and skips the log.
                long offset = (Long.parseLong(offsetString.substring(1, 3)) * 3600000L) + (Long.parseLong(offsetString.substring(3, 5)) * 60000L);

                if (offset > 0) {

                    Log.w("Dates", String.format("Non-standard MS JSON date has non-zero timezone offset: %s", s));

                    if (offsetString.charAt(0) == '-') {
                        time -= offset;
                    } else {
                        time += offset;
                    }

                }

            }

            date = new Date(time);

        }

        if (date != null) {
            return date;
        }

        if ((date = DateUtil.parseIso8601(s)) != null) {
            return date;
        }

        // Checked only after both standard parsers fail, so a date already parsed from MS JSON or
        // ISO text is returned before this check.
        if (INT_MIN_VAL.matcher(s).find()) {
            return null;
        }

        if ((date = DateUtil.parseFlexibleDate(s)) != null) {
            Log.w(TAG, String.format("JSON date matched a non-standard format: \"%s\".", s));
            return date;
        } else {
            throw new JsonParseException("Unsupported date format.");
        }

    }

    @Override
    public void write(final JsonWriter out, final Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (writeAsIso8601) {
            out.value(DateUtil.formatIso8601(value));
        } else {
            // Non-ISO output is "/Date(" + epoch millis + ")/" with no offset, e.g. 0 becomes
            // "/Date(0)/".
            out.value("/Date(" + value.getTime() + ")/");
        }
    }

}
