/*
 * Holds a long that may be absent, with ordering, equality and text like OptionalInt but no Parcel
 * support. getValue and getAsLong throw NoSuchElementException when the value is absent, so check
 * isPresent or present first.
 */
package app.values;

import java.util.NoSuchElementException;

/**
 * A variation of {@link java.util.Optional java.util.Optional&lt;Long&gt;}.
 */
public final class OptionalLong implements Comparable {

    public static final OptionalLong EMPTY = new OptionalLong();
    public final long value;
    public final boolean present;

    public OptionalLong() {
        this.value = 0;
        this.present = false;
    }

    public OptionalLong(long value) {
        this.value = value;
        this.present = true;
    }

    /**
     * Returns the shared instance, though a new OptionalLong() equals it because equals compares
     * fields.
     */
    public static OptionalLong empty() {
        return EMPTY;
    }

    public boolean isPresent() {
        return present;
    }

    public long getAsLong() {
        return getValue();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object another) {
        OptionalLong that = (OptionalLong) another;

        if (that == null)
            throw new NullPointerException("another is null.");

        // Absent sorts first. Two present values compare with Long.compare, so even Long.MIN_VALUE
        // sorts after EMPTY.
        return present
                ? that.present
                ? Long.compare(value, that.value)
                : 1
                : that.present
                ? -1
                : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OptionalLong))
            return false;
        OptionalLong that = (OptionalLong) obj;
        return present == that.present && value == that.value;
    }

    public long getValue() {
        if (present) {
            return value;
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low halves with XOR, so 1L << 32 and 1 both hash to 1.
        return present ? Long.valueOf(value).hashCode() : 0;
    }

    @Override
    public String toString() {
        return present ? Long.toString(value) : "null";
    }
}
