/*
 * Unchecked Error whose message embeds the rejected header size, joining fixed text around the
 * number.
 */
package com.belrivia.tags.io;

import text.MessageFormatter;

public class IllegalHeaderSizeError extends Error {

	private static final long serialVersionUID = 4681557878147732157L;

	public IllegalHeaderSizeError(int headerSize) {
		super(MessageFormatter.concat("The header size, ", headerSize, ", is invalid."));
	}
}
