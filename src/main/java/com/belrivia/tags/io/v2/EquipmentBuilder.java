/*
 * Maps tag fields onto an Equipment.Builder. getFields lists the organization fields and then the
 * equipment ones. readField lets the parent class try each field first and stores only the
 * equipment fields it declines. Text fields are trimmed, the kind is a single checked digit, and
 * each of the two dates sets a presence flag and a millisecond value.
 */
package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

import java.util.ArrayList;
import java.util.Date;

import app.entity.Equipment;
import app.values.StringUtils;

/**
 * Reads equipment fields into an equipment builder, after the organization fields.
 */
public final class EquipmentBuilder
		extends OrganizationResourceBuilder<Equipment, Equipment.Builder> {

	public enum Field implements FieldDefinition {

		IDENTITY_CODE,
		DESCRIPTION,
		MAKE,
		MODEL,
		/**
		 * One-character fixed field; all others are variable length.
		 */
		KIND (1),
		DATE_IN_SERVICE,
		DATE_OF_MANUFACTURE;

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

	public EquipmentBuilder (Equipment.Builder builder) {
		super (builder);
	}

	@Override
	public final ArrayList<FieldDefinition> getFields () {
		ArrayList<FieldDefinition> list = new ArrayList<>();
		addEnumConstants (OrganizationResourceBuilder.Field.class, list);
		addEnumConstants (Field.class, list);
		return list;
	}

	@Override
	public final boolean readField (
				FieldDefinition f,
				int type,
				String value)
			throws TagReadException {
		boolean result = super.readField (f, type, value);
		// A field the parent stored, or one from another enum, ends here, so the switch below only
		// sees this class's constants.
		if (result || !(f instanceof Field))
			return result;
		final Equipment.Builder b = this.builder;
		// Declared outside the switch so both date cases can share it.
		Date d;
		switch ((Field) f) {
			case IDENTITY_CODE:
				b.setIdentityCode (value);
				break;
			case DESCRIPTION:
				b.description = StringUtils.trim (value);
				break;
			case MAKE:
				b.make = StringUtils.trim (value);
				break;
			case MODEL:
				b.model = StringUtils.trim (value);
				break;
			case KIND:
				// Only the first character is read, as a digit: "4" gives 4, and "45" also gives
				// 4.
				int kind = value.charAt (0) - '0';
				// Kinds 0 to 6 are accepted, as in the v4 reader.
				if (kind < 0 || kind > 6)
					throw new InvalidFieldException (f.toString(), value);
				b.kind = kind;
				break;
			case DATE_IN_SERVICE:
				d = parseDate (f, value);
				// A null date clears the flag and leaves the stored time as it was.
				b.hasDateInService = d != null;
				if (d != null)
					b.dateInService = d.getTime();
				break;
			case DATE_OF_MANUFACTURE:
				d = parseDate (f, value);
				b.hasDateOfManufacture = d != null;
				if (d != null)
					b.dateOfManufacture = d.getTime();
				break;
			default:
				return false;
		}
		return true;
	}

}
