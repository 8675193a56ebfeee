/*
 * Gives value semantics to any ReadableDuration through getMillis alone. Equality, hashing and
 * ordering all compare only the millisecond count, so two durations of different classes with
 * equal millis are equal. The isEqual, isLongerThan and isShorterThan helpers compare against zero
 * when given null. toString formats the count as seconds with a three-digit fraction, or as whole
 * seconds.
 */
package app.time;

import java.io.IOException;

import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.ReadableDuration;

public abstract class AbstractReadableDuration implements ReadableDuration {
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReadableDuration)) {
            return false;
        }
        ReadableDuration other = (ReadableDuration) obj;
        // Only the millis are compared; the concrete class of obj does not matter.
        return getMillis() == other.getMillis();
    }

    @Override
    public int hashCode() {
        long millis = getMillis();
        // XOR folds the high 32 bits into the low 32, matching Long.hashCode, so values that are
        // equal under equals hash alike.
        return (int) (millis ^ (millis >>> 32));
    }

    public boolean isEqual(ReadableDuration duration) {
        if (duration == null) {
            // Null stands for a zero-length duration, so isEqual(null) is true only when
            // getMillis() is 0.
            duration = Duration.ZERO;
        }
        return compareTo(duration) == 0;
    }

    public boolean isLongerThan(ReadableDuration duration) {
        if (duration == null) {
            duration = Duration.ZERO;
        }
        return compareTo(duration) > 0;
    }

    public boolean isShorterThan(ReadableDuration duration) {
        if (duration == null) {
            duration = Duration.ZERO;
        }
        return compareTo(duration) < 0;
    }

    public Duration toDuration() {
        return new Duration(getMillis());
    }

    public Period toPeriod() {
        return new Period(getMillis());
    }

    // ISO-8601 seconds form, e.g. "PT1.5S"
    @Override
    public String toString() {
        // Traces: 2000 ms gives "PT2S"; 5 ms is padded to "PT0005" and gives "PT0.005S"; -5 ms
        // gives "PT-0.005S".
        boolean z;
        long millis = getMillis();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("PT");
        if (millis < 0) {
            z = true;
        } else {
            z = false;
        }
        int intMillis = (int) millis;
        try {
            // Values that fit in an int go through Joda's FormatUtils; larger ones use
            // Long.toString.
            if (((long) intMillis) == millis) {
                org.joda.time.format.FormatUtils.appendUnpaddedInteger((Appendable) stringBuffer, intMillis);
            } else {
                stringBuffer.append((CharSequence) Long.toString(millis));
            }
        } catch (IOException unused) {
        }
        while (true) {
            int length = stringBuffer.length();
            // The minimum length is "PT" plus four digits, with one more character for a minus
            // sign. This guarantees at least one digit before the point.
            int minLength = z ? 7 : 6;
            if (length < minLength) {
                // Zeros go in just after "PT", or after the minus sign, which shifts the digits
                // right.
                stringBuffer.insert(z ? 3 : 2, "0");
            } else {
                long j = 1000;
                // Whole seconds drop the three millisecond digits entirely instead of printing
                // ".000".
                if ((millis / j) * j == millis) {
                    stringBuffer.setLength(stringBuffer.length() - 3);
                } else {
                    stringBuffer.insert(stringBuffer.length() - 3, ".");
                }
                stringBuffer.append('S');
                return stringBuffer.toString();
            }
        }
    }

    @Override
    public int compareTo(ReadableDuration other) {
        long millis = getMillis();
        long otherMillis = other.getMillis();
        if (millis < otherMillis) {
            return -1;
        }
        // Comparing instead of subtracting avoids long overflow when the two values are far apart.
        return millis > otherMillis ? 1 : 0;
    }
}
