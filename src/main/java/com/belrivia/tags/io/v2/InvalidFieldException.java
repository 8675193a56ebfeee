/*
 * Package-private read failure naming a field and its rejected value. For example, field
 * RESTING_PULSE with value "abc" gives "The field 'RESTING_PULSE' has invalid value 'abc'."
 */
package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

class InvalidFieldException extends TagReadException {
	
	private static final long serialVersionUID = -5833942096340630018L;

	public InvalidFieldException(String fieldName, String fieldValue) {
		this(fieldName, fieldValue, null);
	}
	
	public InvalidFieldException(String fieldName, String fieldValue, Throwable cause) {
		super(String.format("The field '%s' has invalid value '%s'.", fieldName, fieldValue), cause);
	}
}
