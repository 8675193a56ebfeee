package triage;

/**
 * Triage levels 0 (black) to 4 (white), as counted by Triage0..Triage4 in the service's replies.
 */
public final class TriageLevels {

    private TriageLevels() {}

    /**
     * @throws IllegalArgumentException unless the level is 0..4.
     */
    public static void validate(final int level) {
        if (level < 0 || level > 4)
            throw new IllegalArgumentException("Invalid triage level: " + level + ".");
    }
}
