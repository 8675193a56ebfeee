/*
 * An immutable 128-bit identifier made of two longs, with equality over both halves. In a parcel
 * it is the most significant long followed by the least significant. EMPTY and INVALID are fixed
 * sentinel values, and ConverterBase.readId returns null instead of INVALID.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A 128-bit identifier held as two longs.
 */
public final class Location2 implements Parcelable {

	/** No identifier given; written to tags as sixteen zero bytes. */
	public static final Location2 EMPTY = new Location2(0L, 0L);

	/** Marks an identifier that must not be written. */
	public static final Location2 INVALID = new Location2(-1L, -1L);

	public final long mostSigBits;

	public final long leastSigBits;

	public Location2(final long mostSigBits, final long leastSigBits) {
		this.mostSigBits = mostSigBits;
		this.leastSigBits = leastSigBits;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Location2)) {
			return false;
		}
		final Location2 l = (Location2) o;
		return mostSigBits == l.mostSigBits && leastSigBits == l.leastSigBits;
	}

	@Override
	public int hashCode() {
		// The hash combines both halves, so identifiers that are equal under equals always hash
		// alike.
		return Long.hashCode(mostSigBits) * 31 + Long.hashCode(leastSigBits);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel p, final int flags) {
		// The most significant half is written first because CREATOR reads the first long into
		// mostSigBits.
		p.writeLong(mostSigBits);
		p.writeLong(leastSigBits);
	}

	public static final Parcelable.Creator<Location2> CREATOR = new Parcelable.Creator<Location2>() {
		@Override
		public Location2 createFromParcel(final Parcel p) {
			// Java evaluates arguments left to right, so the first long read becomes mostSigBits,
			// matching writeToParcel.
			return new Location2(p.readLong(), p.readLong());
		}

		@Override
		public Location2[] newArray(final int c) {
			return new Location2[c];
		}
	};
}
