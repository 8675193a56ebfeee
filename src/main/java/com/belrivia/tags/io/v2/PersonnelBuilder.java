/*
 * Maps tag fields onto a Responder.ResponderBuilder in the same way as the equipment reader. The
 * parent class tries each field first. The identity code then goes to its setter, the names, rank,
 * role and seat position are trimmed into fields, and the birth date sets a presence flag together
 * with its milliseconds.
 */
package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

import java.util.ArrayList;
import java.util.Date;

import app.entity.Responder;
import app.values.StringUtils;

/**
 * Reads personnel fields into a responder builder, after the organization fields.
 */
public final class PersonnelBuilder
		extends OrganizationResourceBuilder<Responder, Responder.ResponderBuilder> {

	public enum Field implements FieldDefinition {

		IDENTITY_CODE,
		FIRST_NAME,
		LAST_NAME,
		RANK,
		ROLE,
		SEAT_POSITION,
		BIRTH_DATE;

		/**
		 * Every personnel field reports type 0; unlike the equipment kind, none has a fixed
		 * one-character width.
		 */
		@Override
		public int getFieldType () {
			return 0;
		}

	}

	public PersonnelBuilder (Responder.ResponderBuilder builder) {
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
		// Fields the parent handled, or fields not of this enum, return the parent's answer
		// unchanged.
		if (result || !(f instanceof Field))
			return result;
		final Responder.ResponderBuilder b = this.builder;
		switch ((Field) f) {
			case IDENTITY_CODE:
				b.setIdentityCode (value);
				break;
			case FIRST_NAME:
				b.firstName = StringUtils.trim (value);
				break;
			case LAST_NAME:
				b.lastName = StringUtils.trim (value);
				break;
			case RANK:
				b.rank = StringUtils.trim (value);
				break;
			case ROLE:
				b.role = StringUtils.trim (value);
				break;
			case SEAT_POSITION:
				b.seatPosition = StringUtils.trim (value);
				break;
			case BIRTH_DATE:
				Date d = parseDate (f, value);
				b.hasBirthDate = d != null;
				if (d != null)
					b.birthDate = d.getTime();
				break;
			default:
				return false;
		}
		return true;
	}

}
