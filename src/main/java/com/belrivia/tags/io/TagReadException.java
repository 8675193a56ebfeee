/*
 * Checked base exception for tag-reading failures, extended by InvalidTagHeaderException,
 * InvalidFieldException and InvalidTagFormatException; each constructor forwards directly to
 * Exception.
 */
package com.belrivia.tags.io;

public class TagReadException extends Exception {
	
	private static final long serialVersionUID = -1552938772960606919L;

	public TagReadException() {
		super();
	}

	public TagReadException(String message) {
		super(message);
	}

	public TagReadException(Throwable cause) {
		super(cause);
	}

	public TagReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
