/*
 * Checked exception for tag-writing failures; its four constructors forward message and cause
 * unchanged to Exception and add no default text.
 */
package com.belrivia.tags.io;

public class TagWriteException extends Exception {
	
	private static final long serialVersionUID = 6568994840288964630L;

	public TagWriteException() {
		super();
	}

	public TagWriteException(String message) {
		super(message);
	}

	public TagWriteException(Throwable cause) {
		super(cause);
	}

	public TagWriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
