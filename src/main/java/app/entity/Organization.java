/*
 * Describes an organization by resource category, country, territory and identity code plus a
 * name, location and rank, built from OrganizationBuilder or read from a Parcel. Both constructors
 * reject a zero category or any blank code. The key covers only the four codes, so equals and
 * hashCode ignore name, location and rank. The builder's setters normalize input and clear its
 * cached key whenever a keyed field changes, which IdentifiedEntity relies on when it caches and
 * reuses that key.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivia.util.EntityType;

import app.values.EntityIdentity;
import app.values.StringUtils;

/** @hide */
public final class Organization extends DecodedTag {

	public final int resourceCategory;

	public final String countryCode;

	public final String identityCode;

	public final String name;

	public final String territoryCode;

	public final Location2 location;

	public final int rank;

	public final EntityIdentity key;

	/**
	 * Organizations are identified by key, built from identity code, country, territory and
	 * resource category. Name, location and rank do not take part.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this != o) {
			if (o instanceof Organization) {
				return key.equals(((Organization) o).key);
			} // if

			return false;
		} // if
		return true;
	}

	@Override
	public int hashCode() {

		return key.cachedHash;
	}

	public Organization(final OrganizationBuilder b) {

		resourceCategory = b.resourceCategory;
		countryCode = b.countryCode;
		identityCode = b.identityCode;
		name = b.name;
		territoryCode = b.territoryCode;
		location = b.location;
		rank = b.rank;

		// A fresh builder leaves category 0 and empty codes, so create() throws until category,
		// country, territory and identity code are all set.
		if (resourceCategory == 0)
			throw new IllegalArgumentException("The resource category is not set.");

		if (StringUtils.isBlank(countryCode))
			throw new IllegalArgumentException("The country code is not set.");

		if (StringUtils.isBlank(identityCode))
			throw new IllegalArgumentException("The identity code is not set.");

		if (StringUtils.isBlank(territoryCode))
			throw new IllegalArgumentException("The territory code is not set.");

		// The category enters the key along with the codes, so two organizations differing only in
		// category get different keys.
		key = EntityIdentity.create(EntityType.ORGANIZATION, identityCode, countryCode, territoryCode, resourceCategory, null);

	}

	@Override
	public void writeToParcel(final Parcel p, final int flags) {
		p.writeInt(resourceCategory);
		p.writeString(countryCode);
		// The key sits between the country code and the identity code in the parcel, and the
		// Parcel constructor reads it at the same position.
		key.writeToParcel(p, flags);
		p.writeString(identityCode);
		p.writeString(name);
		p.writeString(territoryCode);
		location.writeToParcel(p, flags);
		p.writeInt(rank);
	}

	public Organization(final Parcel p) {
		super(0);
		resourceCategory = p.readInt();
		countryCode = StringUtils.trimUpper(p.readString());
		// The key is taken from the parcel as written and is not recomputed from the codes read
		// around it.
		key = EntityIdentity.CREATOR.createFromParcel(p);
		identityCode = StringUtils.trimUpper(p.readString());
		// The name is trimmed but not upper-cased, and unlike the codes it may be
		// blank.
		name = StringUtils.trim(p.readString());
		territoryCode = StringUtils.trimUpper(p.readString());
		location = Location2.CREATOR.createFromParcel(p);
		rank = p.readInt();

		if (resourceCategory == 0)
			throw new IllegalArgumentException("The resource category is not set.");

		if (StringUtils.isBlank(countryCode))
			throw new IllegalArgumentException("The country code is not set.");

		if (StringUtils.isBlank(identityCode))
			throw new IllegalArgumentException("The identity code is not set.");

		if (StringUtils.isBlank(territoryCode))
			throw new IllegalArgumentException("The territory code is not set.");

	}

	public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
		@Override
		public Organization createFromParcel(final Parcel p) {
			return new Organization(p);
		}

		@Override
		public Organization[] newArray(final int c) {
			return new Organization[c];
		}
	};

	/** @hide */
	public static final class OrganizationBuilder extends RecordBuilder<Organization> {
		/**
		 * Cached identity of the organization; reset whenever a field it is
		 * built from changes.
		 */
		public EntityIdentity key;

		public int resourceCategory = 0;

		public String countryCode = "";

		public String identityCode = "";

		public String name = "";

		public String territoryCode = "";

		public final Location2 location = Location2.EMPTY;

		public int rank = 0;

		public OrganizationBuilder() {
		}

		@Override
		public final Organization create() {

			return new Organization(this);
		}

		public void setCountryCode(final String s) {

			String temp = StringUtils.trimUpper(s);
			// Input is trimmed and upper-cased before the length check, so " us " is stored as
			// "US" while "USA" or an empty string throws.
			if (temp.length() != 2) {

				throw new IllegalArgumentException("The country code is invalid.");
			} // if

			// Setting the same value again keeps the cached key; only a real change clears it.
			if (!countryCode.equals(temp)) {
				countryCode = temp;
				key = null;
			} // if
		}

		public void setIdentityCode(final String s) {

			String temp = StringUtils.trimUpper(s);
			// No length rule applies here, so an empty identity code is accepted and only rejected
			// when the organization is created.
			if (!identityCode.equals(temp)) {
				identityCode = StringUtils.trimUpper(temp);
				key = null;
			} // if
		}

		public void setTerritoryCode(final String s) {

			String temp = StringUtils.trimUpper(s);
			// The territory code follows the same two-character rule as the country code.
			if (temp.length() != 2) {

				throw new IllegalArgumentException("The country code is invalid.");
			} // if

			if (!territoryCode.equals(temp)) {
				territoryCode = temp;
				key = null;
			} // if
		}
	}
}
