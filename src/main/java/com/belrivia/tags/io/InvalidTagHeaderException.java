/*
 * A TagReadException for a bad tag header, so code catching TagReadException also catches it;
 * constructors that take no message fall back to a fixed default text.
 */
package com.belrivia.tags.io;

public final class InvalidTagHeaderException extends TagReadException {
	
	private static final long serialVersionUID = -4524737068746735290L;

	public InvalidTagHeaderException() {
		super("The tag header is invalid.");
	}
	
	public InvalidTagHeaderException(String message) {
		super(message);
	}
	
	public InvalidTagHeaderException(Throwable cause) {
		super("The tag header is invalid.", cause);
	}
	
	public InvalidTagHeaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
