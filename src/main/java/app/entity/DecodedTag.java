package app.entity;

import android.os.Parcelable;

/**
 * Base of every record read from or written to a tag.
 */
public abstract class DecodedTag implements Parcelable {

	public DecodedTag() {
	}

	/**
	 * Used by the parcel constructors of the subclasses.
	 */
	public DecodedTag(final int flags) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Collects the fields of one record and creates it.
	 */
	public static abstract class RecordBuilder<T extends DecodedTag> {

		public abstract T create();
	}
}
