package triage;

/**
 * Triage levels 0 to 4, written on tags as one digit.
 */
public final class TriageLevels {

	private TriageLevels() {
	}

	/**
	 * Returns the level of a code, or -1 when the code is not a level.
	 */
	public static int fromCode(final String code) {
		if (code == null || code.length() != 1) {
			return -1;
		}
		final int level = code.charAt(0) - '0';
		return level >= 0 && level <= 4 ? level : -1;
	}

	public static void checkValid(final int level) {
		if (level < 0 || level > 4) {
			throw new IllegalArgumentException("Invalid triage level.");
		}
	}
}
