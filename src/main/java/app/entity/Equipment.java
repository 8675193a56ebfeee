/*
 * A crew member with equipment details: description, kind, make, model and two optional dates.
 * Each date is held as a boolean flag plus a long, and the long is written whether or not the flag
 * is set. writeFields appends these fields after CrewMember's, and the parcel constructor reads
 * them back in the same order. The creator and builder pass an organization map only on the paths
 * that have one.
 */
package app.entity;

import android.os.Parcel;

import com.belrivia.util.EntityType;

import java.util.Map;

import app.values.EntityIdentity;
import app.values.ParcelExtensionsKt;
import app.values.StringUtils;

/** @hide */
public final class Equipment extends CrewMember {

	public final String description;

	public final int kind;

	public final String make;

	public final String model;

	/**
	 * dateInService means something only when this flag is true. An unset date still carries a
	 * long, 0 by builder default.
	 */
	public final boolean hasDateInService;

	public final long dateInService;

	/**
	 * Same pairing as the in-service date: dateOfManufacture counts only when this flag is true.
	 */
	public final boolean hasDateOfManufacture;

	public final long dateOfManufacture;

	public Equipment(final Builder b, final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
		super(b, group, orgs);
		description = b.description;
		kind = b.kind;
		make = b.make;
		model = b.model;
		hasDateInService = b.hasDateInService;
		dateInService = b.dateInService;
		hasDateOfManufacture = b.hasDateOfManufacture;
		dateOfManufacture = b.dateOfManufacture;
	}

	/**
	 * The read order must match writeFields exactly: description, kind, make, model, then each
	 * flag and its long. If one field is missing or out of place, every later field is read
	 * shifted.
	 */
	public Equipment(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
		super(p, orgs);
		description = StringUtils.trim(p.readString());
		kind = p.readInt();
		make = StringUtils.trim(p.readString());
		model = StringUtils.trim(p.readString());
		// readBoolean must stay the counterpart of the writeBoolean used in writeFields, since
		// both sides have to agree on how a boolean is encoded.
		hasDateInService = ParcelExtensionsKt.readBoolean(p);
		dateInService = p.readLong();
		hasDateOfManufacture = ParcelExtensionsKt.readBoolean(p);
		dateOfManufacture = p.readLong();
	}

	@Override
	public void writeFields(final Parcel p, final int flags, final boolean omitOrgFields) {
		super.writeFields(p, flags, omitOrgFields);
		p.writeString(description);
		p.writeInt(kind);
		p.writeString(make);
		p.writeString(model);
		ParcelExtensionsKt.writeBoolean(p, hasDateInService);
		p.writeLong(dateInService);
		ParcelExtensionsKt.writeBoolean(p, hasDateOfManufacture);
		p.writeLong(dateOfManufacture);
	}

	public static final ParticipantCreator<Equipment> CREATOR = new ParticipantCreator<Equipment>() {

		@Override
		public Equipment createFromParcel(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
			return new Equipment(p, orgs);
		}

		@Override
		public Equipment createFromParcel(final Parcel p) {
			// There is no organization map when an item is read as a plain Parcelable, so null is
			// passed.
			return new Equipment(p, null);
		}

		@Override
		public Equipment[] newArray(final int c) {
			return new Equipment[c];
		}
	};

	/** @hide */
	public static final class Builder extends ParticipantBuilder<Equipment> {

		public String description = "";

		public int kind;

		public String make = "";

		public String model = "";

		public boolean hasDateInService;

		public long dateInService;

		public boolean hasDateOfManufacture;

		public long dateOfManufacture;

		public Builder() {
			super(EntityType.EQUIPMENT);
		}

		@Override
		public Equipment create() {
			// create has no parent group or organization map, while build passes on the ones it
			// receives.
			return new Equipment(this, null, null);
		}

		@Override
		public Equipment build(final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
			return new Equipment(this, group, orgs);
		}
	}
}
