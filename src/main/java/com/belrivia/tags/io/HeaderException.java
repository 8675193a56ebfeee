/*
 * Checked exception for header problems; the no-argument and cause-only constructors supply a
 * fixed default message, while the others pass the caller's message through.
 */
package com.belrivia.tags.io;

public class HeaderException extends Exception {

	private static final long serialVersionUID = -4382751728918960516L;

	public HeaderException() {
		super("There was a problem with the header.");
	}
	
	public HeaderException(String message) {
		super(message);
	}
	
	public HeaderException(Throwable cause) {
		super("There was a problem with the header.", cause);
	}
	
	public HeaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
