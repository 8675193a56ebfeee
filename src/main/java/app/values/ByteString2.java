/*
 * Holds a byte array as a value that equals another by content, hashes lazily and can travel
 * through an Android Parcel. Empty input from copyFrom or from a parcel resolves to the shared
 * EMPTY instance, while the array constructor keeps the array it is given without copying.
 */
package app.values;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ByteString2 implements Parcelable {

    public static final ByteString2 EMPTY = new ByteString2();

    public static final Parcelable.Creator<ByteString2> CREATOR = new Parcelable.Creator<ByteString2>() {

        @Override
        public ByteString2 createFromParcel(Parcel p) {
            byte[] bytes = p.createByteArray();
            // Null or zero-length input yields the shared EMPTY rather than a new instance.
            return (bytes == null || bytes.length <= 0) ? EMPTY : new ByteString2(bytes);
        }

        @Override
        public ByteString2[] newArray(int length) {
            return new ByteString2[length];
        }
    };

    public final byte[] data;

    /**
     * Lazy cache for hashCode, where 0 means not yet computed.
     */
    public int hash;

    public ByteString2() {
        this(new byte[0]);
    }

    public ByteString2(byte[] bytes) {
        data = bytes;
    }

    public static ByteString2 copyFrom(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return EMPTY;
        byte[] data = Arrays.copyOf(bytes, bytes.length);
        return (data.length == 0) ? EMPTY : new ByteString2(data);
    }

    /**
     * Copies from offset 0 of data into dst at dstOffset. For example, 4 bytes of data, a dst of
     * length 10, dstOffset 8 and length 3 leave only 2 slots, so it throws
     * IllegalArgumentException.
     */
    public void copyTo(byte[] dst, int dstOffset, int length) {
        byte[] bytes = data;
        if (bytes.length <= 0) throw new IndexOutOfBoundsException("srcOffset is invalid.");
        if (dstOffset < 0 || dstOffset >= dst.length) throw new IndexOutOfBoundsException("dstOffset is invalid.");
        if (bytes.length < length) throw new IllegalArgumentException("length is too large.");
        if (dst.length - dstOffset < length) throw new IllegalArgumentException("array is too small.");
        System.arraycopy(bytes, 0, dst, dstOffset, length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ByteString2)) return false;
        byte[] another = ((ByteString2) obj).data;
        return Arrays.equals(data, another);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // An empty array never caches and always returns 0.
        if (hash == 0 && data.length > 0) this.hash = hash = Arrays.hashCode(data);
        return hash;
    }

    @Override
    public String toString() {
        return "ByteString(" + "length=" + data.length + ")";
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeByteArray(data);
    }
}
