/*
 * Checks DateUtil against the fixed instant BASE: ISO-8601 parsing with fractions, offsets and
 * date-only text, null results for out-of-range or unreadable input, formatting that parses back
 * to the same instant, the looser forms accepted by parseFlexibleDate, and the resource-based
 * texts of formatTimeDelta.
 */
package app.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private static final long BASE = 1709634030000L; // 2024-03-05T10:20:30Z

    @Test
    public void iso8601FractionIsAPartOfTheSecond() {
        // The fraction is read as a decimal part of a second: ".5" adds 500 ms and ".05" adds 50
        // ms, not 5, while a dot with no digits adds nothing.
        assertEquals(BASE + 500, DateUtil.parseIso8601("2024-03-05T10:20:30.5Z").getTime());
        assertEquals(BASE + 50, DateUtil.parseIso8601("2024-03-05T10:20:30.05Z").getTime());
        assertEquals(BASE + 123, DateUtil.parseIso8601("2024-03-05T10:20:30.123Z").getTime());
        assertEquals(BASE, DateUtil.parseIso8601("2024-03-05T10:20:30.Z").getTime());
    }

    @Test
    public void iso8601ZonesRangesAndRoundTrip() {
        assertEquals(BASE, DateUtil.parseIso8601("2024-03-05T12:20:30+02:00").getTime());
        // An offset without a colon also works: 04:50:30 at -05:30 is 10:20:30 UTC.
        assertEquals(BASE, DateUtil.parseIso8601("2024-03-05T04:50:30-0530").getTime());
        // A date alone means midnight UTC, that is BASE minus 10 h 20 min 30 s.
        assertEquals(BASE - (10 * 3600 + 20 * 60 + 30) * 1000L, DateUtil.parseIso8601("2024-03-05").getTime());
        // Month 13, hour 24 and 30 February all give null rather than rolling over into the next
        // unit.
        assertNull(DateUtil.parseIso8601("2024-13-05T10:20:30Z"));
        assertNull(DateUtil.parseIso8601("2024-03-05T24:00:00Z"));
        assertNull(DateUtil.parseIso8601("2023-02-30"));
        assertNull(DateUtil.parseIso8601("yesterday"));
        assertNull(DateUtil.parseIso8601(""));

        assertEquals("2024-03-05T10:20:30Z", DateUtil.formatIso8601(new Date(BASE)));
        // BASE formats with no fraction, while 7 ms formats as ".007".
        assertEquals("2024-03-05T10:20:30.007Z", DateUtil.formatIso8601(new Date(BASE + 7)));
        Date date = new Date(BASE + 450);
        assertEquals(date, DateUtil.parseIso8601(DateUtil.formatIso8601(date)));
    }

    @Test
    public void flexibleDatesInEachAcceptedForm() {
        long day = DateUtil.parseIso8601("2024-03-05").getTime();
        assertEquals(day, DateUtil.parseFlexibleDate("20240305").getTime());
        assertEquals(day, DateUtil.parseFlexibleDate("2024-3-5").getTime());
        assertEquals(day, DateUtil.parseFlexibleDate("03/05/2024").getTime());
        java.util.Calendar basic = DateUtil.newUtcCalendar();
        // The six-digit form keeps its two-digit year as year 24, not 2024, which is why the
        // expected calendar is set to year 24.
        basic.set(24, java.util.Calendar.MARCH, 5);
        assertEquals(basic.getTime(), DateUtil.parseFlexibleDate("030524"));
        assertEquals(DateUtil.parseIso8601("2024-03-05T10:20:30Z"), DateUtil.parseFlexibleDate("20240305102030"));
        // A bare year means 1 January of that year; "abc" and "12" are refused with null.
        assertEquals(DateUtil.parseIso8601("2024-01-01"), DateUtil.parseFlexibleDate("2024"));
        assertNull(DateUtil.parseFlexibleDate("abc"));
        assertNull(DateUtil.parseFlexibleDate("12"));
    }

    @Test
    public void timeDeltaTexts() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // 90061000 ms is 1 d 1 h 1 min 1 s; without seconds enabled, the final second is dropped.
        assertEquals("1 d 1 h 1 min", DateUtil.formatTimeDelta(res, 90061000L, false));
        // Under a minute reads "<1 min" unless seconds are enabled, and a negative delta reads "0
        // min".
        assertEquals("<1 min", DateUtil.formatTimeDelta(res, 30000L, false));
        assertEquals("30 s", DateUtil.formatTimeDelta(res, 30000L, true));
        assertEquals("2 h", DateUtil.formatTimeDelta(res, 7200000L, true));
        assertEquals("0 min", DateUtil.formatTimeDelta(res, -5L, false));
    }
}
