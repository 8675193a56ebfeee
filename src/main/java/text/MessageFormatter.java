package text;

/**
 * Builds messages from parts.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String concat(final Object... parts) {
		final StringBuilder sb = new StringBuilder();
		for (final Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
