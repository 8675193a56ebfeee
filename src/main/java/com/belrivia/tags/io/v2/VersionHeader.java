/*
 * Reads and writes a three-byte header: a kind byte followed by two decimal digits of version.
 * parse fills both fields, write emits the same layout, and reset restores the defaults.
 */
package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.HeaderException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import header.TagHeader;

public final class VersionHeader extends TagHeader {

	public byte kind;
	public int version;

	public VersionHeader (int head, int tail) {
		super (head, tail);
	}

	@Override
	public final boolean isValid() {
		// After reset, kind is zero, so the header is not valid until a known kind is set or
		// parsed.
		return code == expectedCode && kind != 0 && version == 2;
	}

	@Override
	public final void parse (byte[] buffer, int pos)
			throws HeaderException {
		byte b = buffer[pos];
		// Unknown kinds are stored as zero.
		switch (b) {
			case 80:
			case -15:
			case -14:
			case -13:
			case -12:
				kind = b;
				break;
			default:
				kind = 0;
		}
		try {
			// Parse as a 2-digit integer.
			CharBuffer charBuffer = StandardCharsets.UTF_8.decode (ByteBuffer.wrap (buffer, pos + 1, 2));
			version = Integer.parseInt (charBuffer.toString());
		}
		catch (NumberFormatException e) {
			throw new HeaderException ("Invalid version field.", e);
		}
	}

	@Override
	public final void reset() {
		code = expectedCode;
		kind = 0;
		version = 2;
	}

	@Override
	public final void write (
			final byte[] buffer,
			final int pos) {
		buffer[pos] = kind;
		// The version is zero-padded to two digits, so 2 is written as "02", which is the form
		// parse reads back.
		CharBuffer charBuffer =
			CharBuffer.wrap (String.format (Locale.US, "%02d", version));
		ByteBuffer byteBuffer =
			ByteBuffer.wrap (buffer, pos + 1, 2);
		StandardCharsets.UTF_8.newEncoder().encode (charBuffer, byteBuffer, true);
	}

}
