/*
 * Holds a responder's medical record, built from a Builder or read from a Parcel. It has no parent
 * group or organization map. Allergies and medications are insertion-ordered string sets.
 * Emergency contacts and the physician are ContactInfo records created from their builders. Blood
 * pressure travels as two ints in which a systolic value of 0 stands for no reading. writeFields
 * appends the fields after the superclass fields in the same order the parcel constructor reads
 * them.
 */
package app.entity;

import android.os.Parcel;

import com.belrivia.tags.BloodType;
import com.belrivia.util.EntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.immutable.ImmutableSet;
import app.values.EntityIdentity;
import app.values.ParcelExtensionsKt;
import app.values.StringUtils;

/**
 * Medical information of a responder, identified like the responder within its organization.
 */
public final class Medical extends IdentifiedEntity {

	public final ImmutableSet<String> allergies;

	public final ImmutableSet<String> medications;

	public final BloodType bloodType;

	public final BloodPressure bloodPressure;

	public final int respirations;

	public final int restingPulse;

	public final List<ContactInfo> emergencyContacts;

	public final ContactInfo physician;

	public final int gender;

	public final String insuranceCarrier;

	public final String policyNumber;

	public final boolean organDonor;

	public final String religion;

	public Medical(final Builder b) {
		super(b, null, null, false);
		// The builder's sets are copied into fresh LinkedHashSets before wrapping. Later edits to
		// the builder are therefore not seen, and entry order is kept.
		allergies = new ImmutableSet<>(new LinkedHashSet<>(b.allergies));
		medications = new ImmutableSet<>(new LinkedHashSet<>(b.medications));
		bloodType = b.bloodType;
		bloodPressure = b.bloodPressure;
		respirations = b.respirations;
		restingPulse = b.restingPulse;
		// The contacts are created in the builder's list order. A null entry in that list would
		// throw at create().
		final ArrayList<ContactInfo> contacts = new ArrayList<>();
		for (final ContactInfo.Builder c : b.emergencyContacts) {
			contacts.add(c.create());
		}
		emergencyContacts = Collections.unmodifiableList(contacts);
		// The physician is optional: no builder gives null, and writeNullableParcelable later
		// writes that null.
		physician = b.physician == null ? null : b.physician.create();
		gender = b.gender;
		insuranceCarrier = b.insuranceCarrier;
		policyNumber = b.policyNumber;
		organDonor = b.organDonor;
		religion = b.religion;
	}

	public Medical(final Parcel p) {
		super(p, null);
		allergies = readSet(p);
		medications = readSet(p);
		// The value written was bloodType.intCode, so bloodType must be non-null when written. The
		// builder defaults it to UNKNOWN.
		bloodType = BloodType.fromInt(p.readInt());
		final int systolic = p.readInt();
		final int diastolic = p.readInt();
		// A systolic of 0 or less is read as no reading. A null pressure is written as 0/0 and
		// comes back as null, while 120/80 round-trips as 120/80. A reading whose systolic is 0
		// also comes back as null, and its diastolic is lost.
		bloodPressure = systolic > 0 ? new BloodPressure(systolic, diastolic) : null;
		respirations = p.readInt();
		restingPulse = p.readInt();
		final ArrayList<ContactInfo> contacts = new ArrayList<>();
		for (int i = p.readInt(); i > 0; --i) {
			contacts.add(ContactInfo.CREATOR.createFromParcel(p));
		}
		emergencyContacts = Collections.unmodifiableList(contacts);
		// This must stay paired with the writeNullableParcelable call in writeFields, which marks
		// whether a physician follows.
		physician = ParcelExtensionsKt.readNullableParcelable(p, ContactInfo.CREATOR);
		gender = p.readInt();
		insuranceCarrier = StringUtils.trim(p.readString());
		policyNumber = StringUtils.trim(p.readString());
		organDonor = ParcelExtensionsKt.readBoolean(p);
		religion = StringUtils.trim(p.readString());
	}

	/**
	 * Reads a count followed by that many strings. Duplicates collapse, and a count of zero or
	 * less gives an empty set. It is called twice, first for allergies and then for medications,
	 * mirroring writeFields.
	 */
	private static ImmutableSet<String> readSet(final Parcel p) {
		final LinkedHashSet<String> set = new LinkedHashSet<>();
		for (int i = p.readInt(); i > 0; --i) {
			set.add(p.readString());
		}
		return new ImmutableSet<>(set);
	}

	@Override
	public void writeFields(final Parcel p, final int flags, final boolean omitOrgFields) {
		super.writeFields(p, flags, omitOrgFields);
		p.writeInt(allergies.size());
		for (final String s : allergies) {
			p.writeString(s);
		}
		p.writeInt(medications.size());
		for (final String s : medications) {
			p.writeString(s);
		}
		p.writeInt(bloodType.intCode);
		// A missing pressure is written as 0/0, which the parcel constructor turns back into null.
		p.writeInt(bloodPressure == null ? 0 : bloodPressure.systolic);
		p.writeInt(bloodPressure == null ? 0 : bloodPressure.diastolic);
		p.writeInt(respirations);
		p.writeInt(restingPulse);
		p.writeInt(emergencyContacts.size());
		for (final ContactInfo c : emergencyContacts) {
			c.writeToParcel(p, flags);
		}
		ParcelExtensionsKt.writeNullableParcelable(p, physician);
		p.writeInt(gender);
		p.writeString(insuranceCarrier);
		p.writeString(policyNumber);
		ParcelExtensionsKt.writeBoolean(p, organDonor);
		p.writeString(religion);
	}

	public static final Creator<Medical> CREATOR = new Creator<Medical>() {
		@Override
		public Medical createFromParcel(final Parcel p) {
			return new Medical(p);
		}

		@Override
		public Medical[] newArray(final int c) {
			return new Medical[c];
		}
	};

	/** @hide */
	public static final class Builder extends EntityBuilder<Medical> {

		public final LinkedHashSet<String> allergies = new LinkedHashSet<>();

		public final LinkedHashSet<String> medications = new LinkedHashSet<>();

		public BloodType bloodType = BloodType.UNKNOWN;

		public BloodPressure bloodPressure;

		public int respirations;

		public int restingPulse;

		public final ArrayList<ContactInfo.Builder> emergencyContacts = new ArrayList<>();

		public ContactInfo.Builder physician;

		public int gender;

		public String insuranceCarrier = "";

		public String policyNumber = "";

		public boolean organDonor;

		public String religion = "";

		public Builder() {
			super(EntityType.RESPONDER);
		}

		@Override
		public Medical create() {
			return new Medical(this);
		}

		@Override
		public Medical build(final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
			// group and orgs are ignored, so build gives the same result as create.
			return new Medical(this);
		}
	}
}
