/*
 * Reads an assignment's fields into an Assignment.Builder. getFields lists the
 * OrganizationResourceBuilder fields first and then NAME. readField gives the superclass the first
 * chance at every field and handles NAME itself only when the superclass declines.
 */
package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

import java.util.ArrayList;

import app.entity.Assignment;
import app.values.StringUtils;

/**
 * Reads an assignment; its organization fields are consumed but not stored.
 */
public final class AssignmentBuilder extends OrganizationResourceBuilder {

	public enum Field implements FieldDefinition {

		NAME;

		@Override
		public int getFieldType () {
			return 0;
		}

	}

	public AssignmentBuilder (Assignment.Builder builder) {
		super (builder);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ArrayList getFields () {
		final ArrayList list = new ArrayList<>();
		// The superclass fields are listed ahead of this class's own constants, so they come first
		// in the returned list.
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
		// If the superclass handled the field, or the field is not one of this class's constants,
		// its answer is returned unchanged.
		boolean result = super.readField (f, type, value);
		if (result || !(f instanceof Field))
			return result;
		final Assignment.Builder b = (Assignment.Builder) this.builder;
		switch ((Field) f) {
			case NAME:
				// setName fills both the name and the identity code from the raw value.
				// displayName is set separately to the trimmed text, without normalization.
				b.setName (value);
				b.displayName = StringUtils.trim (value);
				break;
			default:
				return false;
		}
		return true;
	}

}
