/*
 * Holds a postal contact of city, country code, postal code, address and territory code, built
 * either from a ContactInfoBuilder or read back from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same five-string order, and only the read side trims each string.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.values.StringUtils;

public final class ContactInfo2 extends DecodedTag {

	public final String city;

	public final String countryCode;

	public final String postalCode;

	public final String address;

	public final String territoryCode;

	@Override
	public void writeToParcel(final Parcel p, final int flags) {

		// The five strings are written in the order the Parcel constructor reads them back;
		// reordering either side shifts every later field.
		p.writeString(city);
		p.writeString(countryCode);
		p.writeString(postalCode);
		p.writeString(address);
		p.writeString(territoryCode);
	}

	public ContactInfo2(final Parcel p) {
		super(0);
		city = StringUtils.trim(p.readString());
		// The country and territory codes are upper-cased on read; city, postal code and address keep
		// their case.
		countryCode = StringUtils.trimUpper(p.readString());
		postalCode = StringUtils.trim(p.readString());
		address = StringUtils.trim(p.readString());
		territoryCode = StringUtils.trimUpper(p.readString());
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
	 * Builder values are copied as they stand, without the trimming or upper-casing that the
	 * Parcel path applies.
	 */
	public ContactInfo2(final ContactInfoBuilder b) {
		this.city = b.city;
		this.countryCode = b.countryCode;
		this.postalCode = b.postalCode;
		this.address = b.address;
		this.territoryCode = b.territoryCode;
	}

	public static final class ContactInfoBuilder extends RecordBuilder<ContactInfo2> {

		public String city = "";

		public String countryCode = "";

		public String postalCode = "";

		public String address = "";

		public String territoryCode = "";

		public ContactInfoBuilder() {
		}

		@Override
		public final ContactInfo2 create() {

			return new ContactInfo2(this);
		}
	}
}
