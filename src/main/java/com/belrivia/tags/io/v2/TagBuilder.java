package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

import java.util.ArrayList;
import java.util.Date;

import app.entity.DecodedTag;
import app.values.DateUtil;

/**
 * Subclasses map tag fields onto a record builder, and build() creates the record.
 */
public abstract class TagBuilder<T extends DecodedTag, B extends DecodedTag.RecordBuilder<T>> {

	public final B builder;

	public TagBuilder (B builder) {
		this.builder = builder;
	}

	abstract public ArrayList<FieldDefinition> getFields();

	/**
	 * Adds all the constants of an Enum field definition to a list.
	 */
	public static void addEnumConstants (
			Class fieldDefinitions,
			ArrayList list) {
		// Constants come back in declaration order, which sets the order fields are read.
		Enum[] constants =
			(Enum[]) fieldDefinitions.getEnumConstants();
		for (Enum constant : constants)
			list.add ((FieldDefinition) constant);
	}

	/**
	 * Invoked for each field read from the tag. Returns false if the field
	 * is not handled by this builder.
	 */
	abstract public boolean readField (
			FieldDefinition field,
			int type,
			String value)
		throws TagReadException;

	/**
	 * Returns null for an empty value; throws if a non-empty value is not
	 * a date.
	 */
	public static Date parseDate (
			FieldDefinition field,
			String value)
			throws InvalidFieldException {
		// Empty input returns null instead of throwing.
		Date d = DateUtil.parseFlexibleDate (value);
		if (d == null && value.length() > 0)
			throw new InvalidFieldException (field.toString(), value);
		return d;
	}

	/**
	 * Subclasses may override this to finish derived values before creating the record.
	 */
	public T build() {
		return builder.create();
	}

}
