package com.belrivia.tags.io.v2;

/**
 * Field definitions are read in collection order, so that order must match the tag layout.
 */
public interface FieldDefinition {

	/**
	 * Returns the type of the field for deserialization purposes. If the
	 * return value is zero, the field value is variable length and ends
	 * in 0x1D or 0x04. If the return value is negative, the field repeats:
	 * each value ends in 0x1E or 0x04, and the repetition ends at 0x1D,
	 * 0x04 or the end of the tag. Otherwise, the return value is the length
	 * of the fixed-length field.
	 */
	public int getFieldType ();

}
