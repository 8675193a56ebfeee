package com.belrivia.tags.io.v2;

import com.belrivia.tags.io.TagReadException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Reads entities and records from the tag one field at a time.
 */
public final class FieldReader {

	/**
	 * fieldList must be set before the first call, because the iterator is created from it lazily.
	 */
	public byte[] data;
	public int pos;
	public int end;
	public Collection<FieldDefinition> fieldList;
	public Iterator<FieldDefinition> iterator;
	/**
	 * This stays non-null between calls while a repeating field still has values to read.
	 */
	public FieldDefinition field;

	/**
	 * Starts reading the given fields from length bytes of data at pos.
	 */
	public final void reset (byte[] data, int pos, int length, ArrayList<FieldDefinition> fieldList) {
		this.data = data;
		this.pos = pos;
		this.end = pos + length;
		this.fieldList = fieldList;
		this.iterator = null;
		this.field = null;
	}

	/**
	 * Finds the next field in the buffer.
	 * @return The field and its value, or null when no fields are left.
	 */
	public final FieldValue nextField()
			throws TagReadException {

		FieldDefinition field = this.field;
		if (field == null) {
			// Finds the next field definition.
			if (iterator == null)
				iterator = fieldList.iterator();
			if (iterator.hasNext())
				field = iterator.next();
			else
				return null;
		}

		int t, p;
		byte b;
		String v;
		FieldValue fv;
		switch (t = field.getFieldType()) {
			case -1: // repeating field
				v = readUntil ((byte) 0x1E);
				fv = new FieldValue (field, 0, v);
				p = pos;
				// Another value follows unless the next byte ends the whole repetition, and that
				// terminator is skipped.
				if (p < end && (b = data[p]) != 0x1D && b != 0x04)
					// More values of the repeating field follow.
					this.field = field;
				else {
					// Last value of the repeating field has been read.
					this.field = null;
					pos = p + 1;
				}
				break;
			case 0: // variable-length field
				v = readUntil ((byte) 0x1D);
				// Repeating values carry type 0, while other fields carry -1.
				fv = new FieldValue (field, -1, v);
				break;
			default: // fixed-length field
				p = pos;
				// Check bounds.
				if (p + t > end)
					throw new TagReadException ("Field extends beyond tag.");
				// ISO-8859-1 maps each byte to one character, so t bytes give t characters.
				v = StandardCharsets.ISO_8859_1.decode (ByteBuffer.wrap (data, p, t)).toString();
				pos += t;
				fv = new FieldValue (field, -1, v);
		}
		return fv;
	}

	public final String readUntil (byte endOfField)
			throws TagReadException {
		String v;
		byte b;
		int p = pos;
		// A field stops at the given terminator or at 0x04.
		while (p < end && (b = data[p]) != endOfField && b != 0x04)
			++p;
		// For example, "AB" then 0x1D at pos 10 returns "AB" and sets pos to 13, past the
		// terminator. Running to end without a terminator throws.
		if (p < end) {
			v = StandardCharsets.ISO_8859_1.decode (ByteBuffer.wrap (data, pos, p - pos)).toString();
			pos = p + 1;
		}
		else
			throw new TagReadException ("Unterminated variable length entity.");
		return v;
	}

	public static final class FieldValue {
		public final FieldDefinition field;
		public final int type;
		public final String value;
		public FieldValue (FieldDefinition field, int type, String value) {
			this.field = field;
			this.type = type;
			this.value = value;
		}
	}

}
