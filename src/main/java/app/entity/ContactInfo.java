/*
 * Holds a contact's name and an insertion-ordered map from each phone number to an int class. The
 * record is filled either from a Builder or from a Parcel. The parcel layout is the name, then the
 * count of numbers, then each number followed by its class. writeToParcel and the parcel
 * constructor must keep this same order.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.values.PhoneNumber;
import app.values.StringUtils;

/**
 * A named contact with phone numbers, each mapped to its number class.
 */
public final class ContactInfo extends DecodedTag {

	public final String name;

	public final Map<PhoneNumber, Integer> phoneNumbers;

	public ContactInfo(final Builder b) {
		name = b.name;
		// The builder's map is copied into a new LinkedHashMap before wrapping. Later edits to the
		// builder therefore don't reach this record, and the number order stays as it was added.
		phoneNumbers = Collections.unmodifiableMap(new LinkedHashMap<>(b.numbers));
	}

	public ContactInfo(final Parcel p) {
		super(0);
		name = StringUtils.trim(p.readString());
		final LinkedHashMap<PhoneNumber, Integer> numbers = new LinkedHashMap<>();
		// The count comes first, and a count of zero or less gives an empty map. A number equal to
		// an earlier one replaces that number's class, so the map can end up smaller than the
		// count.
		for (int i = p.readInt(); i > 0; --i) {
			final PhoneNumber n = PhoneNumber.CREATOR.createFromParcel(p);
			numbers.put(n, p.readInt());
		}
		phoneNumbers = Collections.unmodifiableMap(numbers);
	}

	@Override
	public void writeToParcel(final Parcel p, final int flags) {
		p.writeString(name);
		// The size is written before the pairs so that the reader knows how many number/class
		// pairs follow.
		p.writeInt(phoneNumbers.size());
		for (final Map.Entry<PhoneNumber, Integer> e : phoneNumbers.entrySet()) {
			e.getKey().writeToParcel(p, flags);
			p.writeInt(e.getValue());
		}
	}

	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
		@Override
		public ContactInfo createFromParcel(final Parcel p) {
			return new ContactInfo(p);
		}

		@Override
		public ContactInfo[] newArray(final int c) {
			return new ContactInfo[c];
		}
	};

	/** @hide */
	public static final class Builder extends RecordBuilder<ContactInfo> {

		public String name = "";

		public final LinkedHashMap<PhoneNumber, Integer> numbers = new LinkedHashMap<>();

		/**
		 * A builder that has only a name, or only numbers, is not empty.
		 */
		public boolean isEmpty() {
			return StringUtils.isBlank(name) && numbers.isEmpty();
		}

		@Override
		public ContactInfo create() {
			return new ContactInfo(this);
		}
	}
}
