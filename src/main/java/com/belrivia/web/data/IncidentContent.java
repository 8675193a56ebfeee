/*
 * Holds one incident that arrives by one of three paths: from JSON through the no-argument
 * constructor and the names in @SerializedName, from the Builder, or from a Parcel through
 * CREATOR. JSON supplies the organization as separate flat fields. The transient flag, left false
 * by the no-argument constructor, makes getOrganization, hasOrganization and writeToParcel fold
 * those fields into an OrganizationContent on first use. The Builder and Parcel paths set the flag
 * to true because they already carry the organization whole. writeToParcel and the Parcel
 * constructor must keep the same field order, and counts stored as OptionalInt are read back
 * through getCount.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_common.CodeTables;

import java.math.BigDecimal;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

import app.values.NormalizedString;
import app.values.OptionalInt;
import app.values.ParcelExtensionsKt;
import app.values.StringUtils;

import app.immutable.ImmutableList;

@SuppressWarnings({"ClassWithTooManyFields", "ParcelableWithoutWriteToParcel"})
public final class IncidentContent implements Parcelable
{
	// Android calls this to rebuild instances written by writeToParcel; createFromParcel hands the
	// Parcel to the private constructor, which reads the fields back in the written order.
	public static final Creator<IncidentContent> CREATOR = new Creator<IncidentContent>()
	{
		@Override
		public IncidentContent createFromParcel(@SuppressWarnings("NullableProblems") final Parcel source)
		{
			return new IncidentContent(source);
		}

		@Override
		public IncidentContent[] newArray(final int size)
		{
			return new IncidentContent[size];
		}
	};

	// These names are the ones given to the @SerializedName annotations on the fields below. Keep each
	// constant and its annotation in step.
	public static final String FLD_CIVILIAN_COUNT = "ResponderCivilian";
	public static final String FLD_END_DATE = "EndDate";
	public static final String FLD_EQUIPMENT_COUNT = "Equipment";
	public static final String FLD_ID = "PK";
	public static final String FLD_IN_PROGRESS = "InProgress";
	public static final String FLD_NAME = "Name";
	public static final String FLD_ORGANIZATION_PK = "OrganizationPK";
	public static final String FLD_PATIENT_COUNT = "Patient";
	public static final String FLD_PEOPLE_COUNT = "ResponderResponder";
	@SuppressWarnings("UnusedDeclaration")
	private static final String FLD_PLAN_ID = "ResourcePlanPK";
	public static final String FLD_START_DATE = "StartDate";
	public static final String FLD_TEAM_COUNT = "Company";
	public static final String FLD_UNIQUE_ID = "RowID";

	@SerializedName(FLD_CIVILIAN_COUNT)
	private final OptionalInt civilianCount;
	private final ImmutableList<IncidentDevice> devices;
	private final Date endDate;
	@SerializedName(FLD_EQUIPMENT_COUNT)
	private final OptionalInt equipmentCount;
	private final boolean inProgress;
	private final BigDecimal latitude;
	private final BigDecimal longitude;
	private final String name;
	private final NormalizedString organizationCountryCode;
	private final NormalizedString organizationIdentityCode;
	private final String organizationName;
	@SerializedName(FLD_ORGANIZATION_PK)
	private final NumericId organizationPk;
	private final NormalizedString organizationStateTerritoryCode;
	private final NormalizedString organizationTypeCode;
	@SerializedName(FLD_PATIENT_COUNT)
	private final OptionalInt patientCount;
	@SerializedName(FLD_PEOPLE_COUNT)
	private final OptionalInt peopleCount;
	@SerializedName(FLD_PLAN_ID)
	private NumericId planId;
	@SerializedName(FLD_ID)
	private final NumericId primaryKey;
	private final Date startDate;
	@SerializedName(FLD_TEAM_COUNT)
	private final OptionalInt teamCount;
	@SuppressWarnings("CanBeFinal")
	@SerializedName(FLD_UNIQUE_ID)
	private final UUID uniqueId;

	private OrganizationContent organization;
	// Transient, so Gson skips it by default; it stays false after the no-argument constructor and
	// turns true once normalizeOrganization has run, whether or not an organization could be
	// built.
	private transient boolean isOrganizationNormalized;

	// Gives every field an empty default; when Gson builds through this constructor, values
	// present in the JSON then replace them, and the flat organization fields wait here until
	// normalizeOrganization combines them.
	public IncidentContent()
	{
		this.civilianCount = OptionalInt.EMPTY;
		this.devices = (ImmutableList<IncidentDevice>) ImmutableList.EMPTY;
		this.endDate = null;
		this.equipmentCount = OptionalInt.EMPTY;
		this.inProgress = false;
		this.latitude = null;
		this.longitude = null;
		this.name = "";
		this.organizationCountryCode = NormalizedString.EMPTY;
		this.organizationIdentityCode = NormalizedString.EMPTY;
		this.organizationName = "";
		this.organizationPk = NumericId.empty();
		this.organizationStateTerritoryCode = NormalizedString.EMPTY;
		this.organizationTypeCode = NormalizedString.EMPTY;
		this.patientCount = OptionalInt.EMPTY;
		this.peopleCount = OptionalInt.EMPTY;
		this.planId = NumericId.empty();
		this.primaryKey = NumericId.empty();
		this.startDate = null;
		this.teamCount = OptionalInt.EMPTY;
		this.uniqueId = null;
	}

	// Copies only the ID, progress flag, location, trimmed name, start date and organization from
	// the builder; every count, the end date, the plan, the device list and the unique ID stay
	// empty. A start date of 0 or less, the builder's default, gives a null date.
	private IncidentContent(final Builder builder)
	{
		this.civilianCount = OptionalInt.EMPTY;
		this.devices = (ImmutableList<IncidentDevice>) ImmutableList.EMPTY;
		this.endDate = null;
		this.equipmentCount = OptionalInt.EMPTY;
		this.inProgress = builder.inProgress;
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.name = StringUtils.trim(builder.name);
		this.organizationCountryCode = NormalizedString.EMPTY;
		this.organizationIdentityCode = NormalizedString.EMPTY;
		this.organizationName = "";
		this.organizationPk = NumericId.empty();
		this.organizationStateTerritoryCode = NormalizedString.EMPTY;
		this.organizationTypeCode = NormalizedString.EMPTY;
		this.patientCount = OptionalInt.EMPTY;
		this.planId = NumericId.empty();
		this.peopleCount = OptionalInt.EMPTY;
		this.primaryKey = NumericId.of(builder.id);
		this.teamCount = OptionalInt.EMPTY;
		this.uniqueId = null;
		this.startDate = (builder.startDate > 0) ? new Date(builder.startDate) : null;

		// With no organization builder set, organization stays null, so hasOrganization returns
		// false and getOrganization throws.
		if (builder.organization != null)
			this.organization = builder.organization.build();

		// True already because the organization comes whole and the flat organization fields are
		// all empty, so there is nothing to combine later.
		this.isOrganizationNormalized = true;
	}

	private IncidentContent(final Parcel source)
	{
		// Reads in exactly the order writeToParcel writes; moving one read or write on only one
		// side shifts every later field.
		this.civilianCount = OptionalInt.CREATOR.createFromParcel(source);
		this.devices = ParcelExtensionsKt.readList(source, IncidentDevice.CREATOR);
		this.endDate = ParcelExtensionsKt.readDate(source);
		this.equipmentCount = OptionalInt.CREATOR.createFromParcel(source);
		this.inProgress = ParcelExtensionsKt.readBoolean(source);
		this.latitude = ParcelExtensionsKt.readBigDecimal(source);
		this.longitude = ParcelExtensionsKt.readBigDecimal(source);
		this.name = source.readString();
		this.organization = ParcelExtensionsKt.readNullableParcelable(source, OrganizationContent.CREATOR);
		this.patientCount = OptionalInt.CREATOR.createFromParcel(source);
		this.peopleCount = OptionalInt.CREATOR.createFromParcel(source);
		this.planId = NumericId.CREATOR.createFromParcel(source);
		this.primaryKey = NumericId.CREATOR.createFromParcel(source);

		// Convert a Java UUID to/from a Parcelable.
		final ParcelUuid parcel = ParcelExtensionsKt.readNullableParcelable(source, ParcelUuid.CREATOR);
		this.uniqueId = (parcel != null) ? parcel.getUuid() : null;
		this.startDate = ParcelExtensionsKt.readDate(source);
		this.teamCount = OptionalInt.CREATOR.createFromParcel(source);

		// The separate organization fields are not parceled; the organization itself is.
		this.organizationCountryCode = NormalizedString.EMPTY;
		this.organizationIdentityCode = NormalizedString.EMPTY;
		this.organizationName = "";
		this.organizationPk = NumericId.empty();
		this.organizationStateTerritoryCode = NormalizedString.EMPTY;
		this.organizationTypeCode = NormalizedString.EMPTY;
		this.isOrganizationNormalized = true;
	}

	// Turns a stored count into a plain int: an absent count gives 0 and a negative value is
	// clamped to 0, so a stored -3 reads as 0 while 5 reads as 5.
	private static int getCount(final OptionalInt optional)
	{
		if (!optional.present)
			return 0;

		if (!optional.present)
			throw new NoSuchElementException();

		return Math.max(optional.value, 0);
	}

	/**
	 * Builds the organization model object from the separate organization
	 * fields when it is first needed.
	 */
	private void normalizeOrganization()
	{
		// Set before any check so the work runs at most once, even when the method returns early
		// without building an organization.
		this.isOrganizationNormalized = true;

		// Don't override the organization if it was set. (The Builder does this.)
		if (this.organization != null)
			return;

		// All five flat fields are required; the codes are compared by identity against the EMPTY
		// instance, and any missing one leaves organization null. The organization name alone may
		// stay empty.
		if (!this.organizationPk.isPresent() ||
			this.organizationCountryCode == NormalizedString.EMPTY ||
			this.organizationStateTerritoryCode == NormalizedString.EMPTY ||
			this.organizationIdentityCode == NormalizedString.EMPTY ||
			this.organizationTypeCode == NormalizedString.EMPTY)
		{
			return;
		}

		// The category is looked up from the type code, and the ID comes from the organization PK
		// checked as present above.
		this.organization = new OrganizationContent.Builder()
			.setCategory(CodeTables.categoryOf(this.organizationTypeCode.requireNonEmpty()))
			.setCountryCode(this.organizationCountryCode)
			.setTerritoryCode(this.organizationStateTerritoryCode)
			.setName(this.organizationName)
			.setIdentityCode(this.organizationIdentityCode)
			.setId(this.organizationPk.getAsLong())
			.build();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getCivilianCount()
	{
		return getCount(this.civilianCount);
	}

	public ImmutableList<IncidentDevice> getDevices()
	{
		return this.devices;
	}

	public Date getEndDate()
	{
		// Returns a copy so callers cannot change the stored date; null when no end date is
		// stored.
		final Date endDate = this.endDate;
		return (endDate != null) ? (Date)endDate.clone() : null;
	}

	public long getEndDateAsMillis()
	{
		final Date endDate = this.endDate;
		// Gives 0 when no end date is stored, so 0 and a missing date look the same to callers.
		return (endDate != null) ? endDate.getTime() : 0;
	}

	public int getEquipmentCount()
	{
		return getCount(this.equipmentCount);
	}

	public NumericId getId()
	{
		return this.primaryKey;
	}

	// Returns the first device whose incident-device ID equals this incident's primary key, or
	// null when the key is absent, the list is empty or nothing matches.
	public IncidentDevice getIncidentDeviceByDeviceId()
	{
		if (!this.primaryKey.isPresent())
			return null;

		for (final IncidentDevice device : this.devices)
		{
			if (this.primaryKey.equals(device.getIncidentDeviceId()))
				return device;
		}

		return null;
	}

	// Same search as the method above, but matches the primary key against each device's incident
	// ID.
	public IncidentDevice getIncidentDeviceByIncidentId()
	{
		if (!this.primaryKey.isPresent())
			return null;

		for (final IncidentDevice device : this.devices)
		{
			if (this.primaryKey.equals(device.getIncidentId()))
				return device;
		}

		return null;
	}

	public String getName()
	{
		return this.name;
	}

	// Combines the flat fields on the first call; callers that may lack an organization should ask
	// hasOrganization first, since a null organization throws IllegalStateException.
	public OrganizationContent getOrganization()
	{
		if (!this.isOrganizationNormalized)
			normalizeOrganization();

		final OrganizationContent organization = this.organization;
		if (organization == null)
			throw new IllegalStateException("The organization has not been set.");

		return organization;
	}

	public int getPatientCount()
	{
		return getCount(this.patientCount);
	}

	public int getPeopleCount()
	{
		return getCount(this.peopleCount);
	}

	public NumericId getPlanId()
	{
		return this.planId;
	}

	public Date getStartDate()
	{
		final Date startDate = this.startDate;
		return (startDate != null) ? (Date)startDate.clone() : null;
	}

	public long getStartDateAsMillis()
	{
		final Date startDate = this.startDate;
		return (startDate != null) ? startDate.getTime() : 0;
	}

	public int getTeamCount()
	{
		return getCount(this.teamCount);
	}

	/**
	 * The unique ID may be null.
	 */
	public UUID getUniqueId()
	{
		return this.uniqueId;
	}

	// Runs the same one-time combining as getOrganization, so a true result here means
	// getOrganization will not throw.
	public boolean hasOrganization()
	{
		if (!this.isOrganizationNormalized)
			normalizeOrganization();

		return (this.organization != null);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Combining first is needed because the flat organization fields are not parceled; without
		// it, an incident read from JSON would lose its organization in the Parcel.
		if (!this.isOrganizationNormalized)
			normalizeOrganization();

		// The write order here is the read order of the Parcel constructor; add or move fields on
		// both sides together.
		this.civilianCount.writeToParcel(dest, flags);
		ParcelExtensionsKt.writeItems(dest, this.devices);
		ParcelExtensionsKt.writeDate(dest, this.endDate);
		this.equipmentCount.writeToParcel(dest, flags);
		ParcelExtensionsKt.writeBoolean(dest, this.inProgress);
		ParcelExtensionsKt.writeBigDecimal(dest, this.latitude);
		ParcelExtensionsKt.writeBigDecimal(dest, this.longitude);
		dest.writeString(this.name);
		ParcelExtensionsKt.writeNullableParcelable(dest, this.organization);
		this.patientCount.writeToParcel(dest, flags);
		this.peopleCount.writeToParcel(dest, flags);
		this.planId.writeToParcel(dest, flags);
		this.primaryKey.writeToParcel(dest, flags);

		// Convert a Java UUID to/from a Parcelable.
		ParcelExtensionsKt.writeNullableParcelable(dest, (this.uniqueId != null) ? new ParcelUuid(this.uniqueId) : null);

		ParcelExtensionsKt.writeDate(dest, this.startDate);
		this.teamCount.writeToParcel(dest, flags);
	}

	// Collects the values the private Builder constructor copies; each build call makes a new
	// incident and builds the organization builder again.
	public static final class Builder
	{
		private long id;
		private boolean inProgress;
		private BigDecimal latitude;
		private BigDecimal longitude;
		private String name;
		private OrganizationContent.Builder organization;
		private long startDate;

		public Builder() {}

		public IncidentContent build()
		{
			return new IncidentContent(this);
		}

		public Builder setGpsLocation(final BigDecimal latitude, final BigDecimal longitude)
		{
			// They have to set both latitude and longitude,
			// or leave them both blank to set them both to null.
			if (latitude != null && longitude != null)
			{
				this.latitude = latitude;
				this.longitude = longitude;
			}
			else
			{
				this.latitude = null;
				this.longitude = null;
			}

			return this;
		}

		public Builder setId(final long id)
		{
			// Negative IDs are stored as 0, so setId(-7) keeps 0 while setId(42) keeps 42.
			this.id = (id >= 0) ? id : 0;
			return this;
		}

		public Builder setInProgress(final boolean inProgress)
		{
			this.inProgress = inProgress;
			return this;
		}

		public Builder setName(final String name)
		{
			this.name = name;
			return this;
		}

		public Builder setOrganization(final OrganizationContent.Builder organization)
		{
			this.organization = organization;
			return this;
		}

		/**
		 * Milliseconds; a value of 0 or less leaves the built incident without a start date.
		 */
		public Builder setStartDate(final long startDate)
		{
			this.startDate = startDate;
			return this;
		}
	}
}
