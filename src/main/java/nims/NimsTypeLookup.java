package nims;

/**
 * Maps NIMS type text to its code, the inverse of the mapping in TeamContent: "Other" gives 1,
 * "Type I" to "Type VIII" give 2 to 9, and anything else gives 0.
 */
public final class NimsTypeLookup {

    private static final String[] TYPES = {
            "Other", "Type I", "Type II", "Type III", "Type IV", "Type V", "Type VI", "Type VII", "Type VIII"
    };

    private NimsTypeLookup() {}

    public static int codeOf(final String nimsType) {
        if (nimsType != null) {
            final String text = nimsType.trim();
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i].equalsIgnoreCase(text))
                    return i + 1;
            }
        }
        return 0;
    }

    public static int toTypeCode(final String nimsType) {
        return codeOf(nimsType);
    }
}
