/*
 * Converts between date text and Date values in UTC and formats elapsed times for display.
 * parseIso8601 accepts only strict timestamps with valid fields and an optional offset.
 * parseFlexibleDate tries four looser patterns in turn on a lenient UTC calendar. formatIso8601
 * writes the strict form back in UTC with a Z suffix, zero-filling each field through
 * appendPadded.
 */
package app.values;

import android.content.res.Resources;

import com.belrivia.collector.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtil {

    public static final class DatePatterns {

        /**
         * The date part is required. When a time follows, it must end in Z or a numeric offset
         * with an optional colon, and the fraction may hold zero to three digits.
         */
        public static final Pattern ISO8601 = Pattern
                .compile("(\\d{4})-(\\d{2})-(\\d{2})(?:(?:[T ])(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{0,3}))?)?(?:Z|((?:[+-])\\d{2}:?\\d{2})))?");

        public static final Pattern BASIC_DATE = Pattern.compile("\\s*(\\d{2})(\\d{2})(\\d{2})\\s*");

        /**
         * One or two digits, a separator, one or two digits, a separator, then a two- or
         * four-digit year.
         */
        public static final Pattern SHORT_DATE = Pattern.compile("\\s*(\\d{1,2})(?:\\D+)(\\d{1,2})(?:\\D+)(\\d{2}|\\d{4})\\s*");

        public static final Pattern MS_JSON_DATE = Pattern.compile("\\/Date\\((-?\\d+)([+-]\\d{4})?\\)\\/");

        /**
         * A four-digit year, then up to five optional two-digit groups. Non-digit separators are
         * allowed only between year, month and day.
         */
        public static final Pattern PARTIAL_DATE = Pattern
                .compile("\\s*(\\d{4})(?:\\D*)(\\d{2})?(?:\\D*)(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?\\s*");

        public static final Pattern DATE_ONLY = Pattern.compile("\\s*(\\d{4})(?:\\D+)(\\d{1,2})(?:\\D+)(\\d{1,2})\\s*");
    }

    /**
     * Left-pads with zeros up to maxLength but never truncates, so (7, 2) gives "07" and (123, 2)
     * gives "123".
     */
    public static void appendPadded(StringBuilder builder, int digits, int maxLength) {
        String digitString = Integer.toString(digits);
        int padding = maxLength - digitString.length();
        for (int i = 0; i < padding; i++) builder.append('0');
        builder.append(digitString);
    }

    /**
     * Joins the non-zero day, hour and minute parts with spaces, and the seconds part appears only
     * when nothing else did. With zeroToSeconds false the minutes part always shows, so 30000 ms
     * gives '<' and the one-minute text. With zeroToSeconds true, the same span gives the seconds
     * text.
     */
    public static String formatTimeDelta(Resources resources, long delta, boolean zeroToSeconds) {
        if (delta < 0) delta = 0;
        // Each remainder strips the larger units first, so 90061000 ms is 1 day, 1 hour, 1 minute
        // and 1 second.
        long days = delta / 86400000;
        long hours = (delta % 86400000) / 3600000;
        long minutes = (delta % 3600000) / 60000;
        long seconds = (delta % 60000) / 1000;
        StringBuilder builder = new StringBuilder(25);
        if (days > 0) builder.append(resources.getString(R.string.timeDelta_days, days));
        if (hours > 0) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(resources.getString(R.string.timeDelta_hours, hours));
        }
        if (minutes > 0 || !zeroToSeconds) {
            if (builder.length() > 0) builder.append(' ');
            String template = resources.getString(R.string.timeDelta_minutes);
            if (minutes == 0 && seconds > 0) {
                builder.append('<');
                minutes = 1;
            }
            builder.append(String.format(template, minutes));
        }
        // Reached when every larger part was zero and skipped, including a delta of 0 with
        // zeroToSeconds true.
        if (builder.length() == 0) {
            builder.append(resources.getString(R.string.timeDelta_seconds, seconds));
        }
        return builder.toString();
    }

    /**
     * Returns 0 for a group that took no part in the match or matched empty text, so absent time
     * fields default to 0.
     */
    public static int parseGroup(Matcher matcher, int group) {
        String text = matcher.group(group);
        return (text == null || text.length() == 0) ? 0 : Integer.parseInt(text);
    }

    public static Date parseIso8601(String text) {
        if (text == null || text.length() == 0) return null;
        Matcher matcher = DatePatterns.ISO8601.matcher(text);
        if (!matcher.matches()) return null;
        int year = parseGroup(matcher, 1);
        int month = parseGroup(matcher, 2) - 1;
        // These checks bound each field but not the day against its month. With leniency off,
        // getTime throws IllegalArgumentException for such a day, which is returned as null.
        if (month < 0 || month > 11) return null;
        int date = parseGroup(matcher, 3);
        if (date < 1 || date > 31) return null;
        int hourOfDay = parseGroup(matcher, 4);
        if (hourOfDay > 23) return null;
        int minute = parseGroup(matcher, 5);
        if (minute > 59) return null;
        int second = parseGroup(matcher, 6);
        if (second > 59) return null;
        // The fraction is read as a decimal part of the second, so ".5" is 500 ms and ".05" is 50.
        String fraction = matcher.group(7);
        int millisecond = (fraction == null || fraction.length() == 0) ? 0 : Integer.parseInt((fraction + "00").substring(0, 3));
        String zone = matcher.group(8);
        // A null offset means UTC, whether only a date was given or the time ended in Z. An offset
        // such as +05:30 or +0530 becomes a GMT custom zone ID, and TimeZone accepts both forms.
        TimeZone timeZone = (zone == null) ? TimeZone.getTimeZone("GMT") : TimeZone.getTimeZone("GMT" + zone);
        Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
        // clear drops the current time that getInstance set, so any field not set below is zero
        // rather than now.
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, month, date, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static GregorianCalendar newUtcCalendar() {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.US);
        calendar.clear();
        return calendar;
    }

    public static Date parseFlexibleDate(String text) {
        if (text == null || text.length() < 4) return null;
        // Order matters. BASIC_DATE is tried first, so six digits are month, day, year. PARTIAL_DATE
        // accepts a four-digit year followed by up to five two-digit groups, so a run of eight
        // digits is read as year, month, day.
        Pattern[] patterns = {DatePatterns.BASIC_DATE, DatePatterns.PARTIAL_DATE, DatePatterns.DATE_ONLY, DatePatterns.SHORT_DATE};
        Matcher m = null;
        int which = -1;
        for (int i = 0; i < patterns.length; ++i) {
            m = patterns[i].matcher(text);
            if (m.matches()) {
                which = i;
                break;
            }
        }
        if (which < 0) return null;
        int year;
        int month;
        int date;
        int hour;
        int minute;
        int second;
        // Indexes 1 and 2 start with the year, while indexes 0 and 3 start with the month.
        if (which == 1 || which == 2) {
            year = Integer.parseInt(m.group(1));
            if (which == 2) {
                month = Integer.parseInt(m.group(2));
                date = Integer.parseInt(m.group(3));
                hour = minute = second = 0;
            } else {
                String s = m.group(2);
                // A missing month or day defaults to 1 and missing time fields default to 0, so a
                // bare four-digit year yields the first instant of that year in UTC.
                month = (s == null) ? 1 : Integer.parseInt(s);
                s = m.group(3);
                date = (s == null) ? 1 : Integer.parseInt(s);
                s = m.group(4);
                hour = (s == null) ? 0 : Integer.parseInt(s);
                s = m.group(5);
                minute = (s == null) ? 0 : Integer.parseInt(s);
                s = m.group(6);
                second = (s == null) ? 0 : Integer.parseInt(s);
            }
        } else {
            month = Integer.parseInt(m.group(1));
            date = Integer.parseInt(m.group(2));
            year = Integer.parseInt(m.group(3));
            hour = minute = second = 0;
        }
        // The calendar is lenient, so out-of-range values roll over instead of failing: month 13
        // becomes January of the next year.
        Calendar calendar = newUtcCalendar();
        calendar.set(year, month - 1, date, hour, minute, second);
        return calendar.getTime();
    }

    public static String formatIso8601(Date dateTime) {
        if (dateTime == null) throw new NullPointerException("dateTime must not be null.");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        calendar.setLenient(false);
        calendar.clear();
        // Converts the instant into UTC fields whatever the device zone is.
        calendar.setTime(dateTime);
        StringBuilder builder = new StringBuilder(24);
        appendPadded(builder, calendar.get(Calendar.YEAR), 4);
        builder.append('-');
        appendPadded(builder, calendar.get(Calendar.MONTH) + 1, 2);
        builder.append('-');
        appendPadded(builder, calendar.get(Calendar.DATE), 2);
        builder.append('T');
        appendPadded(builder, calendar.get(Calendar.HOUR_OF_DAY), 2);
        builder.append(':');
        appendPadded(builder, calendar.get(Calendar.MINUTE), 2);
        builder.append(':');
        appendPadded(builder, calendar.get(Calendar.SECOND), 2);
        int ms = calendar.get(Calendar.MILLISECOND);
        // Milliseconds are written only when non-zero and always as three digits, so 5 ms gives
        // .005 and 0 ms gives no fraction.
        if (ms > 0) {
            builder.append('.');
            appendPadded(builder, ms, 3);
        }
        builder.append('Z');
        return builder.toString();
    }
}
