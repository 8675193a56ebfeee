/*
 * Personal details of a responder (birth date, email, id, postal address and phone numbers) read
 * from JSON and passed between components as a Parcelable. The no-arg constructor does not set the
 * address or the phone numbers, so their getters create empty defaults on first use. writeToParcel
 * goes through those getters. The nested AddressData joins two address lines into one cached
 * string, and that string is what it parcels.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.values.NormalizedString;
import app.values.ParcelExtensionsKt;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public final class ResourcePersonalData implements Parcelable
{
	/**
	 * Compared case-insensitively in AddressData.getAddressType; any other value, including null,
	 * counts as type 0.
	 */
	private static final String ADDRESS_TYPE_HOME = "home";
	private static final String ADDRESS_TYPE_OTHER = "other";
	private static final String ADDRESS_TYPE_WORK = "work";

	public static final Creator<ResourcePersonalData> CREATOR = new Creator<ResourcePersonalData>()
	{
		@Override
		public ResourcePersonalData createFromParcel(Parcel in)
		{
			return new ResourcePersonalData(in);
		}

		@Override
		public ResourcePersonalData[] newArray(int size)
		{
			return new ResourcePersonalData[size];
		}
	};

	private final Date birthDate;

	@SerializedName("EMail")
	private final String email;

	@SerializedName("ResponderPK")
	private final long responderId;

	/**
	 * Non-final and not set by the no-arg constructor; use getAddress and getPhoneNumbers, which
	 * create and keep an empty default on first access.
	 */
	private AddressData addressData;
	private PhoneNumbers phoneNumbers;

	public ResourcePersonalData()
	{
		birthDate = null;
		email = "";
		responderId = 0;
	}

	/**
	 * Reads in the order writeToParcel writes: address, birth date, email, responder id, phone
	 * numbers.
	 */
	private ResourcePersonalData(Parcel in)
	{
		addressData = AddressData.CREATOR.createFromParcel(in);
		birthDate = ParcelExtensionsKt.readDate(in);
		email = in.readString();
		responderId = in.readLong();
		phoneNumbers = PhoneNumbers.CREATOR.createFromParcel(in);
	}

	@Override
	public int describeContents() { return 0; }

	public final AddressData getAddress()
	{
		if (addressData == null)
			addressData = new AddressData();
		return addressData;
	}

	/**
	 * @return a copy of the birth date, or {@code null} if not set.
	 */
	public Date getBirthDate() { return birthDate != null ? (Date) birthDate.clone() : null; }

	/**
	 * Throws IllegalStateException when no birth date is set; check hasBirthDate first.
	 */
	public long getBirthDateAsMillis()
	{
		if (birthDate != null)
			return birthDate.getTime();
		throw new IllegalStateException("Birth date is not set.");
	}

	public final String getEmail() { return email; }

	public final PhoneNumbers getPhoneNumbers()
	{
		if (phoneNumbers == null)
			phoneNumbers = new PhoneNumbers();
		return phoneNumbers;
	}

	/**
	 * Primary identifier of this object.
	 *
	 * @return the ID entry (if listed).
	 */
	public final long getResponderId() { return responderId; }

	/**
	 * @return true if a {@linkplain #getBirthDateAsMillis() birth-date} is listed.
	 */
	public final boolean hasBirthDate() { return birthDate != null; }

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		// Going through the getters writes empty objects in place of null address or phone data,
		// keeping the layout the Parcel constructor expects.
		getAddress().writeToParcel(dest, flags);

		ParcelExtensionsKt.writeDate(dest, birthDate);

		dest.writeString(email);

		dest.writeLong(responderId);

		getPhoneNumbers().writeToParcel(dest, flags);
	}

	/**
	 * Postal address data.
	 */
	public static final class AddressData implements Parcelable
	{
		public static final Creator<AddressData> CREATOR = new Creator<AddressData>()
		{
			@Override
			public AddressData createFromParcel(Parcel in)
			{
				return new AddressData(in);
			}

			@Override
			public AddressData[] newArray(int size)
			{
				return new AddressData[size];
			}
		};

		/**
		 * Raw lines from JSON; they are not parcelled, only their joined form is.
		 */
		private final String addressLine1;

		private final String addressLine2;

		private final String addressType;
		private final String city;
		private final NormalizedString countryCode;
		private final NormalizedString postalCode;
		private final NormalizedString stateCode;

		/**
		 * Cached join of the two lines, where null means not yet computed; transient keeps Gson
		 * from mapping it.
		 */
		private transient String address;

		/**
		 * All three code fields share the single EMPTY instance, so isValid treats each as
		 * missing; address starts empty, so getAddress returns it without joining.
		 */
		public AddressData()
		{
			addressLine1 = "";
			addressLine2 = "";
			address = "";
			addressType = ADDRESS_TYPE_OTHER;
			city = "";
			countryCode = NormalizedString.EMPTY;
			postalCode = countryCode;
			stateCode = postalCode;
		}

		/**
		 * Restores the joined address straight into the cache and leaves both lines empty, so
		 * getAddress returns the parcelled string unchanged.
		 */
		private AddressData(Parcel in)
		{
			address = in.readString();
			addressLine1 = "";
			addressLine2 = "";
			addressType = in.readString();
			city = in.readString();
			countryCode = NormalizedString.CREATOR.createFromParcel(in);
			postalCode = NormalizedString.CREATOR.createFromParcel(in);
			stateCode = NormalizedString.CREATOR.createFromParcel(in);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 * The street address.
		 *
		 * @return the non-empty address lines joined by a newline.
		 */
		public final String getAddress()
		{
			// Example: lines "A" and "B" give "A\nB"; with line1 empty the result is "B", and with
			// both empty it is "".
			if (address == null)
			{
				String line1 = addressLine1 != null ? addressLine1 : "";
				String line2 = addressLine2 != null ? addressLine2 : "";

				if (line1.isEmpty())
					address = line2;
				else if (line2.isEmpty())
					address = line1;
				else
					address = line1 + '\n' + line2;
			}

			return address;
		}

		/**
		 * Home gives 1 and work gives 2, the same codes PhoneNumbers.toMap gives those numbers.
		 */
		public final int getAddressType()
		{
			if (ADDRESS_TYPE_HOME.equalsIgnoreCase(addressType))
			{
				return 1;
			}
			else if (ADDRESS_TYPE_WORK.equalsIgnoreCase(addressType))
			{
				return 2;
			}
			else
			{
				return 0;
			}
		}

		/**
		 * @return city
		 */
		public final String getCity() {return city;}

		/**
		 * @return country code
		 */
		public final String getCountryCode() {return countryCode.getValue();}

		/**
		 * @return postal code
		 */
		public final String getPostalCode() {return postalCode.getValue();}

		/**
		 * @return state or territory code
		 */
		public final String getTerritoryCode() { return stateCode.getValue(); }

		/**
		 * @return false if any part of the address is missing.
		 */
		public final boolean isValid()
		{
			// Each code must differ from the shared EMPTY instance, checked by reference, and the
			// city and joined address must be non-empty.
			return countryCode != NormalizedString.EMPTY
				&& stateCode != NormalizedString.EMPTY
				&& postalCode != NormalizedString.EMPTY
				&& !city.isEmpty()
				&& !getAddress().isEmpty()
				;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags)
		{
			// Writes the joined address first, matching the Parcel constructor; getAddress fills
			// the cache if needed.
			dest.writeString(getAddress());
			dest.writeString(addressType);
			dest.writeString(city);
			countryCode.writeToParcel(dest, flags);
			postalCode.writeToParcel(dest, flags);
			stateCode.writeToParcel(dest, flags);
		}
	}
}
