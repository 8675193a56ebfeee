/*
 * Maps blood types between enum constants, integer codes and free text. Each type carries an
 * integer code and a short label such as "AB+". Both fromInt and fromString fall back to UNKNOWN
 * instead of failing, so callers always get a constant back.
 */
package com.belrivia.tags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum BloodType {
	
	UNKNOWN(null, 0),
	
	A_NEGATIVE    ("A-", 2),
	
	A_POSITIVE   ("A+", 1),
	
	AB_NEGATIVE   ("AB-", 4),
	
	AB_POSITIVE  ("AB+", 3),
	
	B_NEGATIVE    ("B-", 6),
	
	B_POSITIVE   ("B+", 5),
	
	O_NEGATIVE    ("O-", 8),
	
	O_POSITIVE   ("O+", 7);
	
	public final int intCode;
	
	private final String stringCode;

	private BloodType(String stringCode, int intCode) {
		this.intCode = intCode;
		this.stringCode = stringCode;
	}
	
	/**
	 * Inverse of intCode: for example 4 gives AB_NEGATIVE, while 0 and any other unlisted number
	 * give UNKNOWN.
	 */
	public static BloodType fromInt(int intCode) {
		switch (intCode) {
			case 7: return O_POSITIVE;
			case 8: return O_NEGATIVE;
			case 5: return B_POSITIVE;
			case 6: return B_NEGATIVE;
			case 3: return AB_POSITIVE;
			case 4: return AB_NEGATIVE;
			case 1: return A_POSITIVE;
			case 2: return A_NEGATIVE;
			default: return UNKNOWN;
		}
	}
	
	public static BloodType getNonNull(BloodType bloodType) {
		return (bloodType != null) ? bloodType : UNKNOWN;
	}
	
	public static BloodType fromString(String string) {
		// AB is tried before A, so "ab+" yields AB_POSITIVE rather than failing on A. Because
		// find() takes the first match anywhere in the text, "Type o- donor" gives O_NEGATIVE.
		// Text with no match leaves the result as UNKNOWN.
		final Pattern pattern = Pattern.compile("((?>AB|A|B|O)[-+])", Pattern.CASE_INSENSITIVE);
		final Matcher matcher = pattern.matcher(string);
		
		BloodType result = UNKNOWN;

		if (matcher.find()) {
			final String match = matcher.group(0);
			if ("A+".equalsIgnoreCase(match)) {
				result = BloodType.A_POSITIVE;

			} else if ("A-".equalsIgnoreCase(match)) {
				result = BloodType.A_NEGATIVE;

			} else if ("AB+".equalsIgnoreCase(match)) {
				result = BloodType.AB_POSITIVE;

			} else if ("AB-".equalsIgnoreCase(match)) {
				result = BloodType.AB_NEGATIVE;

			} else if ("B+".equalsIgnoreCase(match)) {
				result = BloodType.B_POSITIVE;

			} else if ("B-".equalsIgnoreCase(match)) {
				result = BloodType.B_NEGATIVE;

			} else if ("O+".equalsIgnoreCase(match)) {
				result = BloodType.O_POSITIVE;

			} else if ("O-".equalsIgnoreCase(match)) {
				result = BloodType.O_NEGATIVE;
			}
		}
		
		return result;
	}

	@Override
	public String toString() {
		// UNKNOWN has no label, so it prints its constant name instead.
		return (stringCode != null) ? stringCode : super.toString();
	}
}
