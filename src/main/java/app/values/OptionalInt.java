/*
 * Holds an int that may be absent, comparable and passable through an Android Parcel. A parcel
 * holds a flag int, 1 or 0, followed by the value only when the flag is 1. CREATOR reads back that
 * layout and returns the shared EMPTY for an absent value.
 */
package app.values;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A variation of {@link java.util.Optional java.util.Optional&lt;Integer&gt;} that can be serialized as a {@link android.os.Parcelable}.
 */
public final class OptionalInt implements Comparable, Parcelable {

    public static final OptionalInt EMPTY = new OptionalInt();
    public static final Parcelable.Creator<OptionalInt> CREATOR = new Parcelable.Creator<OptionalInt>() {
        @Override
        public OptionalInt createFromParcel(Parcel source) {
            // The flag must be read before the value, matching the write order in writeToParcel.
            return source.readInt() != 0 ? new OptionalInt(source.readInt()) : EMPTY;
        }

        @Override
        public OptionalInt[] newArray(int size) {
            return new OptionalInt[size];
        }
    };
    public final int value;
    public final boolean present;

    public OptionalInt() {
        this.value = 0;
        this.present = false;
    }

    public OptionalInt(int value) {
        this.value = value;
        this.present = true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object another) {
        OptionalInt that = (OptionalInt) another;

        // Casting null succeeds, hence this explicit check. A non-OptionalInt argument fails
        // earlier with ClassCastException.
        if (that == null)
            throw new NullPointerException("another is null.");

        // Absent sorts before any present value. EMPTY against OptionalInt(-5) gives -1, and two
        // present values compare numerically.
        return present
                ? that.present
                ? Integer.compare(value, that.value)
                : 1
                : that.present
                ? -1
                : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OptionalInt))
            return false;
        OptionalInt that = (OptionalInt) obj;
        // Absent instances always hold value 0, so any two of them are equal.
        return present == that.present && value == that.value;
    }

    @Override
    public int hashCode() {
        return present ? Integer.valueOf(value).hashCode() : 0;
    }

    @Override
    public String toString() {
        return present ? Integer.toString(value) : "null";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        if (present) {
            out.writeInt(1);
            out.writeInt(value);
        } else {
            out.writeInt(0);
        }
    }
}
