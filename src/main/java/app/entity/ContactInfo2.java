package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.values.StringUtils;

/**
 * The builder values are stored as given; only the parcel path normalises them.
 */
public final class ContactInfo2 extends DecodedTag {

	public final String street;

	public final String city;

	public final String state;

	public final String zip;

	public final String phone;

	@Override
	public void writeToParcel(final Parcel p, final int flags) {

		// The write order must match the parcel constructor.
		p.writeString(street);
		p.writeString(city);
		p.writeString(state);
		p.writeString(zip);
		p.writeString(phone);
	}

	public ContactInfo2(final Parcel p) {
		super(0);
		street = StringUtils.firstWord(p.readString());
		// City and phone are upper-cased on read; street, state and zip keep their case.
		city = StringUtils.firstWordUpper(p.readString());
		state = StringUtils.firstWord(p.readString());
		zip = StringUtils.firstWord(p.readString());
		phone = StringUtils.firstWordUpper(p.readString());
	}

	public static final Parcelable.Creator<ContactInfo2> CREATOR = new Parcelable.Creator<ContactInfo2>() {
		@Override
		public ContactInfo2 createFromParcel(final Parcel p) {
			return new ContactInfo2(p);
		}

		@Override
		public ContactInfo2[] newArray(final int c) {
			return new ContactInfo2[c];
		}
	};

	/**
	 * There is no validation here; Patient decides whether an all-blank contact becomes null.
	 */
	public ContactInfo2(final ContactInfoBuilder b) {
		this.street = b.street;
		this.city = b.city;
		this.state = b.state;
		this.zip = b.zip;
		this.phone = b.phone;
	}

	public static final class ContactInfoBuilder extends RecordBuilder {

		public String street = "";

		public String city = "";

		public String state = "";

		public String zip = "";

		public String phone = "";

		public ContactInfoBuilder() {
		}

		@Override
		public final DecodedTag create() {

			return new ContactInfo2(this);
		}
	}
}
