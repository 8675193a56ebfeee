/*
 * Holds a responder's medical record and carries it across Android Parcels. The default
 * constructor fills each final field with an empty string, empty list, empty phone number, false
 * or zero, and leaves blood pressure null until getBloodPressure substitutes BloodPressure.EMPTY.
 * The private Parcel constructor reads fields in the same sequence writeToParcel writes them, so
 * the two must change together. The respiration and pulse getters clamp negatives to zero, and
 * writeToParcel writes through those getters.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.values.ParcelExtensionsKt;
import app.values.ParcelUtils;
import app.values.PhoneNumber;

import app.immutable.ImmutableList;

/**
 * Represents responder medical information.
 */
public final class MedicalData implements Parcelable {
	
	/**
	 * Android calls this to rebuild an instance from a Parcel; newArray only allocates, leaving
	 * every slot null.
	 */
	public static final Parcelable.Creator<MedicalData> CREATOR = new Parcelable.Creator<MedicalData>() {
		@Override public MedicalData createFromParcel(final Parcel p) { return new MedicalData(p); }
		@Override public MedicalData[] newArray(final int size) { return new MedicalData[size]; }
	};
	
	private final ImmutableList<String> allergies;
	/**
	 * Not final because getBloodPressure fills it on first use; the default constructor never sets
	 * it.
	 */
	private BloodPressure bloodPressure;
	private final String bloodType;
	private final ImmutableList<EmergencyContact> emergencyContacts;
	private final String gender;
	private final String insuranceCompany;
	private final String insurancePolicy;
	private final ImmutableList<String> medications;
	private final boolean organDonor;
	private final String physicianName;
	private final PhoneNumber physicianPhone;
	private final String religion;
	private final int respirations;
	private final int restingPulse;
	
	public MedicalData() {
		// Shares the single empty list instance, cast to this element type.
		allergies = (ImmutableList<String>) ImmutableList.EMPTY;
		bloodType = "";
		emergencyContacts = (ImmutableList<EmergencyContact>) ImmutableList.EMPTY;
		gender = "";
		insuranceCompany = "";
		insurancePolicy = "";
		medications = (ImmutableList<String>) ImmutableList.EMPTY;
		organDonor = false;
		physicianName = "";
		physicianPhone = PhoneNumber.EMPTY;
		religion = "";
		respirations = 0;
		restingPulse = 0;
	}
	
	/**
	 * Each read here consumes the next value writeToParcel wrote, so adding or reordering a read
	 * without the matching write shifts every later field.
	 */
	private MedicalData(final Parcel p) {
		allergies = ParcelUtils.readImmutableList(p);
		bloodPressure = BloodPressure.CREATOR.createFromParcel(p);
		bloodType = p.readString();
		emergencyContacts = ParcelExtensionsKt.readList(p, EmergencyContact.CREATOR);
		gender = p.readString();
		insuranceCompany = p.readString();
		insurancePolicy = p.readString();
		medications = ParcelUtils.readImmutableList(p);
		organDonor = ParcelExtensionsKt.readBoolean(p);
		physicianName = p.readString();
		physicianPhone = PhoneNumber.CREATOR.createFromParcel(p);
		religion = p.readString();
		respirations = p.readInt();
		restingPulse = p.readInt();
	}
	
	
	public ImmutableList<String> getAllergies() { return allergies; }
	
	/**
	 * Replaces null with BloodPressure.EMPTY on first call, so callers and writeToParcel never
	 * receive null.
	 */
	public BloodPressure getBloodPressure() {
		if (bloodPressure == null) {
			bloodPressure = BloodPressure.EMPTY;
		}
		return bloodPressure;
	}
	
	public String getBloodType() { return bloodType; }
	public ImmutableList<EmergencyContact> getEmergencyContacts() { return emergencyContacts; }
	public String getGender() { return gender; }
	public String getInsuranceCompany() { return insuranceCompany; }
	public String getInsurancePolicy() { return insurancePolicy; }
	public ImmutableList<String> getMedications() { return medications; }
	public String getPhysicianName() { return physicianName; }
	public PhoneNumber getPhysicianPhone() { return physicianPhone; }
	public String getReligion() { return religion; }
	/**
	 * A negative stored count reads as 0, e.g. -3 returns 0 while 16 stays 16.
	 */
	public int getRespirations() { return Math.max(respirations, 0); }
	public int getRestingPulse() { return Math.max(restingPulse, 0); }
	public boolean isOrganDonor() { return organDonor; }
	
	
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(final Parcel p, final int flags) {
		ParcelUtils.writeStringCollection(p, allergies);
		// Goes through the getter rather than the field, so a default-constructed instance writes
		// BloodPressure.EMPTY instead of null.
		getBloodPressure().writeToParcel(p, flags);
		p.writeString(bloodType);
		ParcelExtensionsKt.writeItems(p, emergencyContacts);
		p.writeString(gender);
		p.writeString(insuranceCompany);
		p.writeString(insurancePolicy);
		ParcelUtils.writeStringCollection(p, medications);
		ParcelExtensionsKt.writeBoolean(p, organDonor);
		p.writeString(physicianName);
		p.writeString(physicianPhone.number);
		p.writeString(religion);
		// Writes the clamped getter values, so a negative count comes back as 0 when read.
		p.writeInt(getRespirations());
		p.writeInt(getRestingPulse());
	}
}
