/*
 * Turns decoded tag fields into a Medical record. readField is called once per field. Fields that
 * the parent OrganizationResourceBuilder recognises are handled there first. The rest are written
 * into the shared Medical.Builder or into two pending contact builders. build() must run after all
 * fields have been read, because only then does it attach the physician and emergency contact, and
 * only if each holds something. getFields lists every field this builder accepts, with the
 * parent's fields first.
 */
package com.belrivia.tags.io.v2;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.tags.BloodType;
import com.belrivia.tags.io.TagReadException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.entity.BloodPressure;
import app.entity.ContactInfo;
import app.entity.DecodedTag;
import app.entity.IdentifiedEntity;
import app.entity.Medical;

import app.values.PhoneNumber;
import app.values.StringUtils;

public final class MedicalBuilder extends OrganizationResourceBuilder {
	
	/**
	 * Pending contacts are created lazily by the first name or phone field for that contact, and
	 * are attached to the record only in build().
	 */
	public ContactInfo.Builder emergencyContact;
	public ContactInfo.Builder physician;
	
	@SuppressWarnings("unchecked")
	@Override
	public final ArrayList getFields() {
		// A raw list, because it mixes constants of two different enum types.
		final ArrayList fields = new ArrayList<>();
		TagBuilder.addEnumConstants(OrganizationResourceBuilder.Field.class, fields);
		TagBuilder.addEnumConstants(Field.class, fields);
		return fields;
	}
	
	
	@Override
	public final DecodedTag build() {
		// Empty contacts are skipped, so a tag that names no emergency contact adds nothing to the
		// list.
		if (emergencyContact != null && !emergencyContact.isEmpty()) {
			((Medical.Builder)builder).emergencyContacts.add(emergencyContact);
		}
		
		if (physician != null && !physician.isEmpty()) {
			((Medical.Builder)builder).physician = physician;
		}
		
		return ((Medical)builder.create());
	}
	
	@Override
	public final boolean readField(FieldDefinition fieldDefinition,
		int fieldIndex, String fieldValue) throws TagReadException {
		
		// A true result from the parent, or a definition from another enum, ends handling here and
		// returns the parent's answer unchanged.
		boolean result = super.readField(fieldDefinition, fieldIndex, fieldValue);
		
		if (result || !(fieldDefinition instanceof Field)) {
			return result;
		}
		
		switch ((Field)fieldDefinition) {
			case IDENTITY_CODE: {
				((Medical.Builder)builder).setIdentityCode(fieldValue);
				break;
			}
			
			case PHYSICIAN_NAME: {
				if (physician == null) {
					physician = new ContactInfo.Builder();
				}
				
				physician.name = StringUtils.trim(fieldValue);
				break;
			}
			
			case PHYSICIAN_PHONE: {
				if (physician == null) {
					physician = new ContactInfo.Builder();
				}

				// A number that parses to empty raises InvalidFieldException instead of storing an
				// empty entry; each parsed number is keyed in the contact's map with value 0.
				PhoneNumber phone = PhoneNumber.parseDigits(fieldValue);
				
				if (!phone.isEmpty()) {
					physician.numbers.put(phone, 0);
				} else {
					throw new InvalidFieldException(fieldDefinition.toString(), fieldValue);
				}
				
				break;
			}
			
			case INSURANCE_CARRIER: {
				((Medical.Builder)builder).insuranceCarrier = StringUtils.trim(fieldValue);
				break;
			}
			
			case INSURANCE_POLICY_NUMBER: {
				((Medical.Builder)builder).policyNumber = StringUtils.trim(fieldValue);
				break;
			}
			
			case EMERGENCY_CONTACT: {
				if (emergencyContact == null) {
					emergencyContact = new ContactInfo.Builder();
				}

				emergencyContact.name = StringUtils.trim(fieldValue);
				break;
			}
			
			case EMERGENCY_CONTACT_PHONE: {
				if (emergencyContact == null) {
					emergencyContact = new ContactInfo.Builder();
				}

				PhoneNumber phone = PhoneNumber.parseDigits(fieldValue);
				
				if (!phone.isEmpty()) {
					emergencyContact.numbers.put(phone, 0);
				} else {
					throw new InvalidFieldException(fieldDefinition.toString(), fieldValue);
				}

				break;
			}
			
			case ORGAN_DONOR: {
				// True only when the value is non-blank and starts with 1, T, Y, t or y. So "yes"
				// and "1" give true, while "no", "false" and blank give false.
				if (!(StringUtils.isBlank(fieldValue) ||
					((fieldValue.charAt(0) != '1') &&
					(fieldValue.charAt(0) != 'T') &&
					(fieldValue.charAt(0) != 'Y') &&
					(fieldValue.charAt(0) != 't') &&
					(fieldValue.charAt(0) != 'y')))) {
					((Medical.Builder)builder).organDonor = true;
				} else {
					((Medical.Builder)builder).organDonor = false;
				}

				break;
			}
			
			case RESTING_PULSE: {
				int pulse;

				try {
					// Non-numeric text such as "abc" is rejected with InvalidFieldException, and
					// negative values such as "-5" are clamped to 0 below.
					pulse = Integer.parseInt(fieldValue);
				} catch (NumberFormatException e) {
					throw new InvalidFieldException(fieldDefinition.toString(), fieldValue);
				}

				((Medical.Builder)builder).restingPulse = Math.max(pulse, 0);
				break;
			}
			
			case BLOOD_PRESSURE: {
				// Takes the first digits/digits pair. "120/80" gives systolic 120 and diastolic
				// 80. "0/80", or text without a slash, leaves null, and that null still overwrites
				// any earlier value.
				Matcher matcher = Pattern.compile("(\\d{1,3})/(\\d{1,3})").matcher(fieldValue);

				BloodPressure bloodPressure = null;

				if (matcher.find()) {
					String s;
					
					int systolic = ((s = matcher.group(1)) != null) ? Integer.parseInt(s) : -1;
					int diastolic = ((s = matcher.group(2)) != null) ? Integer.parseInt(s) : -1;
					
					if ((systolic > 0) && (diastolic > 0)) {
						bloodPressure = new BloodPressure(systolic, diastolic);
					}
				}

				((Medical.Builder)builder).bloodPressure = bloodPressure;
				break;
			}
			
			case BLOOD_TYPE: {
				((Medical.Builder)builder).bloodType = BloodType.getNonNull(BloodType.fromString(fieldValue));
				break;
			}
			
			case GENDER: {
				int gender = CodeTables.genderCode(fieldValue);
				CodeTables.checkGender(gender);
				((Medical.Builder)builder).gender = gender;
				break;
			}
				
			case RELIGION: {
				((Medical.Builder)builder).religion = StringUtils.trim(fieldValue);
				break;
			}
			
			// The list fields append raw values without trimming, so repeated MEDICATIONS or
			// ALLERGIES fields accumulate.
			case MEDICATIONS: {
				((Medical.Builder)builder).medications.add(fieldValue);
				break;
			}
			
			case ALLERGIES: {
				((Medical.Builder)builder).allergies.add(fieldValue);
				break;
			}
			
			// Returning false reports the field as not consumed by this builder.
			default: {
				return false;
			}
		}
		
		// Every handled case reaches here and reports the field as consumed.
		return true;
	}
	
	public MedicalBuilder(IdentifiedEntity.EntityBuilder entityBuilder) {
		super(entityBuilder);
	}
	
	public static enum Field implements FieldDefinition {
		IDENTITY_CODE,
		PHYSICIAN_NAME,
		PHYSICIAN_PHONE,
		INSURANCE_CARRIER,
		INSURANCE_POLICY_NUMBER,
		EMERGENCY_CONTACT,
		EMERGENCY_CONTACT_PHONE,
		ORGAN_DONOR,
		RESTING_PULSE,
		BLOOD_PRESSURE,
		BLOOD_TYPE,
		GENDER,
		RELIGION,
		
		MEDICATIONS(0),
		ALLERGIES(0),
		;
		
		private final int fieldType;
		
		private Field() {
			fieldType = 0;
		}
		
		private Field(int fieldType) {
			this.fieldType = -1;
		}
		
		@Override
		public int getFieldType() {
			return fieldType;
		}
	}
}
