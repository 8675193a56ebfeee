package text;

/**
 * Builds exception messages from parts.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * Joins the text of each part; null parts give "null".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
