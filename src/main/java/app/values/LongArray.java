/*
 * Wraps a long array so it can travel through an Android Parcel, with EMPTY standing for zero
 * elements. The array constructor rejects null or empty input, so CREATOR maps those cases read
 * from a parcel to EMPTY.
 */
package app.values;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable array of longs.
 */
public final class LongArray implements Parcelable {

    /**
     * EMPTY is declared after CREATOR but is read only when createFromParcel runs, by which time
     * class initialization has set it.
     */
    public static final Creator<LongArray> CREATOR = new Creator<LongArray>() {
        @Override
        public LongArray createFromParcel(Parcel source) {
            long[] values = source.createLongArray();
            return values != null && values.length != 0 ? new LongArray(values) : EMPTY;
        }

        @Override
        public LongArray[] newArray(int count) {
            return new LongArray[count];
        }
    };
    public static final LongArray EMPTY = new LongArray();
    public final  long[] values;

    /**
     * Constructs an empty array.
     */
    public LongArray() {
        values = new long[0];
    }

    public LongArray(long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("The source must be a non-null array reference with a length greater than 0.");
        }

        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLongArray(values);
    }
}
