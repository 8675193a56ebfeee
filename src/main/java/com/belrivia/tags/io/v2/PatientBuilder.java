/*
 * Turns the patient fields of a tag into a Patient. The reader passes each field to readField,
 * which normalizes and validates it onto the patient builder, and build then finishes the contact
 * address before creating the record. Address lines are held in notes rather than in the builder,
 * so build must run after every field has been read.
 */
package com.belrivia.tags.io.v2;

import triage.TriageLevels;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.tags.io.TagReadException;

import java.util.ArrayList;
import java.util.Date;

import app.entity.ContactInfo2;
import app.entity.Patient;
import app.values.DateUtil;
import app.values.StringUtils;

public final class PatientBuilder
		extends TagBuilder<Patient, Patient.PatientBuilder> {

	/**
	 * getFields lists these constants in declaration order, which is the order they are read from
	 * the tag, so reordering them changes the expected layout. The no-argument constructor makes a
	 * field variable length.
	 */
	public enum Field implements FieldDefinition {

		BARCODE_EXPIRATION,
		IDENTITY_CODE,
		TRIAGE_PRIORITY_CODE (1),
		TRIAGE_PRIORITY,
		TRIAGE_TIME,
		FIRST_NAME,
		LAST_NAME,
		GENDER_CODE (1),
		GENDER,
		BIRTH_DATE,
		CLASS,
		ADDRESS_LINE,
		ADDRESS_CITY,
		STATE_TERRITORY_CODE,
		POSTAL_CODE,
		PARENT_IDENTITY_CODE,
		SPECIAL_NEEDS (-1);

		private final int fieldType;

		private Field () {
			fieldType = 0;
		}

		private Field (int fieldType) {
			this.fieldType = fieldType;
		}

		@Override
		public int getFieldType () {
			return fieldType;
		}

	}

	/**
	 * Collects ADDRESS_LINE values joined by newlines until build trims the result into the
	 * address. For example, "12 Main" then "Apt 3" give "12 Main\nApt 3".
	 */
	public final StringBuilder notes;

	public PatientBuilder () {
		super (new Patient.PatientBuilder());
		notes = new StringBuilder();
	}

	@Override
	public final ArrayList<FieldDefinition> getFields () {
		ArrayList<FieldDefinition> list = new ArrayList<>();
		addEnumConstants (Field.class, list);
		return list;
	}

	@Override
	public final Patient build () {
		final Patient.PatientBuilder pb = this.builder;
		// The collected address lines become the contact address.
		ContactInfo2.ContactInfoBuilder cb = pb.contactBuilder;
		String n = notes.toString();
		cb.address = StringUtils.trim (n);
		return pb.create();
	}

	@Override
	public final boolean readField (
				FieldDefinition f,
				int type,
				String value)
			throws TagReadException {
		// Definitions of any other type return false and are reported as not handled.
		if (!(f instanceof Field))
			return false;
		final Patient.PatientBuilder b = this.builder;
		switch ((Field) f) {
			case BARCODE_EXPIRATION:
				Date d = null;
				// A value of "0" means no expiration and clears the flag. Any other value must
				// parse as a date, or the field is rejected.
				if (! "0".equals (value)) {
					d = DateUtil.parseFlexibleDate (value);
					if (d == null)
						throw new InvalidFieldException (f.toString(), value);
				}
				if (d == null)
					b.hasExpirationTime = false;
				else {
					b.hasExpirationTime = true;
					b.expirationTime = d.getTime();
				}
				break;
			case FIRST_NAME:
				b.firstName = StringUtils.trim (value);
				break;
			case LAST_NAME:
				b.lastName = StringUtils.trim (value);
				break;
			case IDENTITY_CODE:
				String code = StringUtils.trimUpper (value);
				// b.identityCode must be non-null here, since equals is called on it.
				if (! b.identityCode.equals (code))
					b.identityCode = code;
				break;
			case BIRTH_DATE:
				d = parseDate (f, value);
				if (d == null)
					b.hasBirthDate = false;
				else {
					b.hasBirthDate = true;
					b.birthDate = d.getTime();
				}
				break;
			case GENDER:
			// These values are read and dropped but still count as handled. Gender and triage
			// level come only from their code fields.
			case TRIAGE_PRIORITY:
				break;
			case GENDER_CODE:
				int gender = CodeTables.genderCode (value);
				CodeTables.checkGender (gender);
				b.gender = gender;
				break;
			case CLASS:
				b.setPatientClass (CodeTables.patientClassCode (value));
				break;
			case SPECIAL_NEEDS:
				b.specialNeeds.add (value);
				break;
			case ADDRESS_LINE:
				final StringBuilder n = this.notes;
				if (n.length() > 0)
					n.append ('\n');
				n.append (value);
				break;
			case ADDRESS_CITY:
				b.contactBuilder.city = StringUtils.trim (value);
				break;
			case STATE_TERRITORY_CODE:
				code = StringUtils.trimUpper (value);
				int length = code.length();
				// After normalizing, only an empty or two-character code is accepted. Any other
				// length throws IllegalArgumentException, not InvalidFieldException.
				if (length != 0 && length != 2)
					throw new IllegalArgumentException ("Invalid territory code.");
				b.contactBuilder.territoryCode = code;
				break;
			case POSTAL_CODE:
				b.contactBuilder.postalCode = StringUtils.trim (value);
				break;
			case TRIAGE_PRIORITY_CODE:
				int level = TriageLevels.fromCode (value);
				TriageLevels.checkValid (level);
				b.triageLevel = level;
				break;
			case TRIAGE_TIME:
				d = parseDate (f, value);
				if (d == null)
					b.hasTriageTime = false;
				else {
					b.hasTriageTime = true;
					b.triageTime = d.getTime();
				}
				break;
			case PARENT_IDENTITY_CODE:
				b.parentIdentityCode = StringUtils.trimUpper (value);
				break;
			default:
				return false;
		}
		return true;
	}

}
