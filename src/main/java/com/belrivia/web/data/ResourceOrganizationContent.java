/*
 * Organization record read from JSON, with the id taken from the PK key, and passed between
 * components as a Parcelable. Its category is computed lazily from the organization type code and
 * cached. A parcel carries the category instead of the type code, and the receiving side rebuilds
 * the type code from that category through CodeTables.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.values.NormalizedString;

import com.google.android.gms.internal.mlkit_common.CodeTables;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public final class ResourceOrganizationContent implements Parcelable
{
	public static final Creator<ResourceOrganizationContent> CREATOR = new Creator<ResourceOrganizationContent>()
	{
		@Override
		public ResourceOrganizationContent createFromParcel(Parcel in)
		{
			return new ResourceOrganizationContent(in);
		}

		@Override
		public ResourceOrganizationContent[] newArray(int size)
		{
			return new ResourceOrganizationContent[size];
		}
	};

	private final NormalizedString countryCode;

	@SerializedName("PK") private final long id;

	private final NormalizedString identityCode;

	private final String name;

	private final NormalizedString organizationTypeCode;

	private final NormalizedString stateTerritoryCode;

	/**
	 * Transient, so Gson skips it; -1 marks the category as not computed yet.
	 */
	private transient int resourceCategory = -1;

	public ResourceOrganizationContent()
	{
		this.countryCode = NormalizedString.EMPTY;
		this.id = 0;
		this.identityCode = NormalizedString.EMPTY;
		this.name = "";
		this.organizationTypeCode = NormalizedString.EMPTY;
		this.stateTerritoryCode = NormalizedString.EMPTY;
	}

	/**
	 * Reads fields in the order writeToParcel writes them; the category comes first because the
	 * type code is derived from it on the last line.
	 */
	private ResourceOrganizationContent(Parcel in)
	{
		this.resourceCategory = in.readInt();
		this.countryCode = NormalizedString.CREATOR.createFromParcel(in);
		this.id = in.readLong();
		this.identityCode = NormalizedString.CREATOR.createFromParcel(in);
		this.name = in.readString();
		this.stateTerritoryCode = NormalizedString.CREATOR.createFromParcel(in);
		this.organizationTypeCode = NormalizedString.Factory.fromString(CodeTables.typeCodeOf(resourceCategory));
	}

	/**
	 * Derives the category on the first call and caches it; later calls return the stored value.
	 */
	public final int getCategory()
	{
		if (resourceCategory == -1)
			resourceCategory = CodeTables.categoryOf(organizationTypeCode.requireNonEmpty());
		return resourceCategory;
	}
	public final String getCountryCode() { return countryCode.getValue(); }
	public final long getId() { return id; }
	public final String getIdentityCode() { return identityCode.getValue(); }
	public final String getName() { return name; }
	public final String getTerritoryCode() { return stateTerritoryCode.getValue(); }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Calling getCategory instead of reading the field writes a derived category even when the
		// field was still -1.
		dest.writeInt(getCategory());
		countryCode.writeToParcel(dest, flags);
		dest.writeLong(id);
		identityCode.writeToParcel(dest, flags);
		dest.writeString(name);
		stateTerritoryCode.writeToParcel(dest, flags);
	}
}
