/*
 * Models a patient with names, birth and expiration times, triage data, special needs, an optional
 * contact and a location, built from PatientBuilder or read from a Parcel. The builder constructor
 * drops an all-blank contact, copies the special needs into its own unmodifiable set, and refuses
 * a patient without triage time, identity code or triage level. Identity rests on key, made from
 * the patient type and identity code only, so equals and hashCode ignore every other field.
 * writeToParcel and the Parcel constructor share one fixed field order.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivia.util.EntityType;

import java.util.Collections;
import java.util.Set;

import app.values.EntityIdentity;
import app.values.NormalizedStringSet;
import app.values.ParcelExtensionsKt;
import app.values.ParcelUtils;
import app.values.StringUtils;

public final class Patient extends DecodedTag {

	public final long expirationTime;

	public final long birthDate;

	public final String firstName;

	public final String genderText;

	public final String identityCode;

	public final String lastName;

	public final String parentIdentityCode;

	public final int patientClass;

	public final ContactInfo2 contact;

	public final int gender;

	public final Set<String> specialNeeds;

	public final String complaint;

	public final long triageTime;

	public final int triageLevel;

	public final Location2 location;

	public final boolean hasBirthDate;

	public final boolean hasExpirationTime;

	public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
		@Override
		public Patient createFromParcel(final Parcel p) {
			return new Patient(p);
		}

		@Override
		public Patient[] newArray(final int c) {
			return new Patient[c];
		}
	};

	/**
	 * Uniquely identifies a patient.
	 */
	public final EntityIdentity key;

	@Override
	public boolean equals(final Object object) {

		// Two patients with the same identity code are equal even when names, triage or contact
		// differ.
		if (this != object) {
			if (object instanceof Patient) {
				return key.equals(((Patient) object).key);
			} // if
			return false;
		} // if

		return true;
	}

	@Override
	public int hashCode() {

		return key.cachedHash;
	}

	public Patient(final Parcel p) {
		super(0);

		// The contact is read through a nullable wrapper because the builder path can leave it
		// null.
		contact = ParcelExtensionsKt.readNullableParcelable(p, ContactInfo2.CREATOR);
		birthDate = p.readLong();
		// The key is read as written, not rebuilt from the identity code.
		key = EntityIdentity.CREATOR.createFromParcel(p);
		expirationTime = p.readLong();
		firstName = StringUtils.trim(p.readString());
		gender = p.readInt();
		genderText = StringUtils.trim(p.readString());
		hasBirthDate = ParcelExtensionsKt.readBoolean(p);
		hasExpirationTime = ParcelExtensionsKt.readBoolean(p);
		identityCode = StringUtils.trimUpper(p.readString());
		lastName = StringUtils.trim(p.readString());
		parentIdentityCode = StringUtils.trimUpper(p.readString());
		patientClass = p.readInt();
		specialNeeds = ParcelUtils.readImmutableSet(p);
		triageLevel = p.readInt();
		complaint = StringUtils.trim(p.readString());
		triageTime = p.readLong();
		location = Location2.CREATOR.createFromParcel(p);
	}

	@Override
	public void writeToParcel(final Parcel p, final int flags) {

		// Each field is written in the order the Parcel constructor reads it; adding a field means
		// changing both methods together.
		ParcelExtensionsKt.writeNullableParcelable(p, contact);
		p.writeLong(birthDate);
		key.writeToParcel(p, flags);
		p.writeLong(expirationTime);
		p.writeString(firstName);
		p.writeInt(gender);
		p.writeString(genderText);
		ParcelExtensionsKt.writeBoolean(p, hasBirthDate);
		ParcelExtensionsKt.writeBoolean(p, hasExpirationTime);
		p.writeString(identityCode);
		p.writeString(lastName);
		p.writeString(parentIdentityCode);
		p.writeInt(patientClass);
		ParcelUtils.writeStringCollection(p, specialNeeds);
		p.writeInt(triageLevel);
		p.writeString(complaint);
		p.writeLong(triageTime);
		location.writeToParcel(p, flags);
	}

	public Patient(final PatientBuilder b) {
		// no contact when every contact field is blank
		final ContactInfo2.ContactInfoBuilder cb = b.contactBuilder;
		// The contact is null when city, country, postal code, address and territory are all
		// blank; any one non-blank field keeps the whole contact.
		this.contact = StringUtils.isBlank(cb.city) && StringUtils.isBlank(cb.countryCode) && StringUtils.isBlank(cb.postalCode)
				&& StringUtils.isBlank(cb.address) && StringUtils.isBlank(cb.territoryCode) ? null : new ContactInfo2(cb);
		this.birthDate = b.birthDate;
		this.expirationTime = b.expirationTime;
		this.firstName = b.firstName;
		this.gender = b.gender;
		this.genderText = b.genderText;
		this.lastName = b.lastName;
		this.parentIdentityCode = b.parentIdentityCode;
		this.hasBirthDate = b.hasBirthDate;
		this.hasExpirationTime = b.hasExpirationTime;
		this.complaint = b.complaint;
		this.identityCode = b.identityCode;
		this.patientClass = b.patientClass;

		this.triageLevel = b.triageLevel;

		// The builder's set is copied into a new set, so later additions to the builder do not
		// reach this patient, and the unmodifiable wrapper rejects changes made through
		// specialNeeds.
		NormalizedStringSet tempTags = new NormalizedStringSet();
		tempTags.addAll(b.specialNeeds);
		this.specialNeeds = Collections.unmodifiableSet(tempTags);

		this.location = b.location;

		// --- error checking ---:
		if (b.hasTriageTime) {
			// triageTime is final and assigned only in this branch; the other branch throws, so no
			// patient is created without a triage time.
			triageTime = b.triageTime;
		} // if
		else {
			throw new IllegalArgumentException("The triage time has not been set.");
		} // else
		// The checks run in a fixed order, so a builder missing several values reports the triage
		// time first, then the identity code, then the triage level.
		if (StringUtils.isBlank(identityCode))
			throw new IllegalArgumentException("The identity code has not been set.");

		// -1 means the triage level was never set
		if (triageLevel == -1)
			throw new IllegalArgumentException("The triage level has not been set.");

		// Only the type and identity code enter the key; country, territory, category and parent
		// code stay out.
		key = EntityIdentity.create(EntityType.PATIENT, identityCode, null, null, 0, null);
	}

	public static final class PatientBuilder extends RecordBuilder<Patient> {

		public final ContactInfo2.ContactInfoBuilder contactBuilder = new ContactInfo2.ContactInfoBuilder();

		public long birthDate;

		public long expirationTime;

		public String firstName = "";

		public String genderText = "";

		public String identityCode = "";

		public String lastName = "";

		public String parentIdentityCode = "";

		public int patientClass = 0;

		/**
		 * -1 marks an unset level, so create() throws until a level is assigned; 0 counts as set.
		 */
		public int triageLevel = -1;

		public int gender = 0;

		public final NormalizedStringSet specialNeeds = new NormalizedStringSet();

		public String complaint = "";

		public long triageTime;

		/**
		 * create() throws unless this is true, since triageTime alone cannot show whether it was
		 * set.
		 */
		public boolean hasTriageTime;

		/**
		 * Location is not required.
		 */
		public final Location2 location = Location2.EMPTY;

		public boolean hasBirthDate;

		public boolean hasExpirationTime;

		public PatientBuilder() {
		}

		@Override
		public final Patient create() {

			return new Patient(this);
		}

		/**
		 * Only 0 through 5 are accepted and stored in patientClass. Any other value throws and
		 * leaves patientClass unchanged.
		 */
		public void setPatientClass(final int i) {
			switch (i) {

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				patientClass = i;
				break;
			default:

				throw new IllegalArgumentException("Invalid patient class.");

			}//switch
		}
	}
}
