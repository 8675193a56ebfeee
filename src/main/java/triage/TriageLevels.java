package triage;

/**
 * Patient triage levels, 0 (none) to 4. In tags and JSON a level is written as its decimal text.
 */
public final class TriageLevels {

    private TriageLevels() {
    }

    /**
     * Reads a triage code written as decimal text; blank text gives 0.
     *
     * @throws IllegalArgumentException when the text is not a number
     */
    public static int fromCode(String code) {
        String text = code == null ? "" : code.trim();
        if (text.isEmpty()) return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid triage code.", e);
        }
    }

    /**
     * @throws IllegalArgumentException unless the level is 0..4
     */
    public static void checkValid(int level) {
        if (level < 0 || level > 4) throw new IllegalArgumentException("Invalid triage level.");
    }

    /**
     * @throws IllegalArgumentException unless the level is 0..4
     */
    public static void validate(int level) {
        checkValid(level);
    }
}
