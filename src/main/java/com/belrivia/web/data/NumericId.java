package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.NoSuchElementException;

import app.values.OptionalLong;

/**
 * A long ID that may be absent. Every absent value is the shared ABSENT instance, with value 0.
 */
@SuppressWarnings("unused")
public final class NumericId implements Comparable<NumericId>, Parcelable {
	
	public static final Parcelable.Creator<NumericId> CREATOR = new Parcelable.Creator<NumericId>() {
		@Override
		public NumericId createFromParcel(final Parcel p) {
			// An int flag comes first, then the long only when the flag is non-zero. A 0 flag
			// reads no long and returns ABSENT.
			return p.readInt() != 0 ? new NumericId(p.readLong()) : ABSENT;
		}
		
		@Override
		public NumericId[] newArray(final int size) {
			return new NumericId[size];
		}
	};
	
	private NumericId() {
		isPresent = false;
		value = 0L;
	}
	
	private NumericId(final long value) {
		isPresent = true;
		this.value = value;
	}
	
	
	public static NumericId empty() { return ABSENT; }
	
	public static NumericId of(final long id) {
		// Only positive IDs are present. For example, of(0) and of(-5) both return ABSENT.
		return id > 0 ? new NumericId(id) : ABSENT;
	}
	
	
	/**
	 * Gets whether or not a numeric ID is present and valid.
	 *
	 * @return Whether or not the ID exists.
	 */
	public boolean isPresent() { return isPresent; }
	
	
	/**
	 * If a numeric ID exists, the full numeric value.
	 *
	 * @throws java.util.NoSuchElementException
	 * 	If {@link #isPresent()} is {@code false}.
	 */
	public long getAsLong() {
		if (!isPresent) {
			throw new NoSuchElementException();
		}
		
		return value;
	}
	
	/**
	 * If a numeric ID exists, the full numeric value.
	 * Otherwise {@code id}.
	 */
	public long orElse(final long id) {
		return isPresent ? value : id;
	}
	
	
	public Long toNullable() { return isPresent ? Long.valueOf(value) : null; }
	
	/**
	 * A copy of the {@code NumericId} object as an {@link OptionalLong} object.
	 *
	 * @return The copy of the {@code NumericId} object as a {@link OptionalLong}.
	 */
	public OptionalLong toOptionalLong() {
		return isPresent ? new OptionalLong(value) : OptionalLong.EMPTY;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(final Parcel p, final int flags) {
		if (isPresent) {
			p.writeInt(1);
			p.writeLong(value);
		}
		else {
			p.writeInt(0);
		}
	}
	
	
	@Override
	public int compareTo(final NumericId o) {
		// Two absent IDs compare equal.
		if (isPresent == o.isPresent) {
			return isPresent ? Long.compare(value, o.value) : 0;
		}
		
		// An absent ID sorts before any present ID.
		return isPresent ? 1 : -1;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) { return true; }
		if (!(o instanceof NumericId)) { return false; }
		
		final NumericId id = (NumericId)o;
		// Absent IDs all carry value 0, so any two absent IDs are equal.
		return isPresent == id.isPresent && value == id.value;
	}
	
	@Override
	public int hashCode() {
		// A present ID hashes like Long.hashCode(value). An absent ID hashes to 0.
		return isPresent ? ((int)(value ^ (value >>> 32))) : 0;
	}
	
	@Override
	public String toString() {
		return isPresent ? Long.toString(value) : "absent";
	}
	
	
	private final boolean isPresent;
	private final long value;
	
	
	private static final NumericId ABSENT = new NumericId();
}
