/*
 * TagReadException for tag content in the wrong format; unlike InvalidTagHeaderException it sets
 * no default message, so the no-argument form leaves the message null.
 */
package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

public final class InvalidTagFormatException extends TagReadException {
	
	private static final long serialVersionUID = 2200729400491125159L;

	public InvalidTagFormatException() {
		super();
	}
	
	public InvalidTagFormatException(String message) {
		super(message);
	}
	
	public InvalidTagFormatException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InvalidTagFormatException(Throwable cause) {
		super(cause);
	}
}
