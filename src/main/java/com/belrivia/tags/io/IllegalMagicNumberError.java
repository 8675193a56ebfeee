/*
 * Unchecked Error whose message embeds the rejected magic number, joining fixed text around the
 * value.
 */
package com.belrivia.tags.io;

import text.MessageFormatter;

public class IllegalMagicNumberError extends Error {

	private static final long serialVersionUID = 6936205359176527359L;

	public IllegalMagicNumberError(int magicNumber) {
		super(MessageFormatter.concat("The magic number, ", magicNumber, ", is invalid."));
	}
}
