package app.values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains {@link String}-related utilities.
 */
public final class StringUtils {

    /**
     * Matches the text between any leading and trailing whitespace.
     */
    public static final Pattern WORD_PATTERN = Pattern.compile("(\\S++(?:\\s++\\S++)*+)");

    /**
     * Never returns null; non-String and blank elements are dropped, e.g. [" a ", 3, "  "] gives
     * ["a"].
     */
    public static ArrayList<String> nonBlankList(Collection<?> c) {

        ArrayList<String> result;

        if (c == null || c.isEmpty()) {
            result = new ArrayList<>(0);
        } else {

            result = new ArrayList<>(c.size());

            for (Object obj : c) {

                if (obj instanceof String) {

                    String s = trim((String) obj);

                    if (s.length() > 0) {
                        result.add(s);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Joins two words with a space as long as each is not null or empty or blank (whitespace-only).
     */
    public static String join(String a, String b) {

        // Both sides are trimmed first, e.g. join(" a ", "b ") gives "a b", join(null, " x") gives
        // "x", and two blanks give "".
        a = trim(a);
        b = trim(b);
        // Counts the space whenever either side is non-empty, so this can exceed the result by
        // one; it is only a builder capacity.
        final int
                aLength = a.length(),
                spaceWhenBLength = aLength > 0 || b.length() > 0 ? 1 : 0,
                bLength = b.length(),
                length = aLength + spaceWhenBLength + bLength;

        String result;

        if (aLength == 0) {
            result = b;
        } else if (bLength == 0) {
            result = a;
        } else {

            StringBuilder sb = new StringBuilder(length);

            if (aLength > 0)
                sb.append(a);

            if (bLength > 0) {

                if (aLength > 0)
                    sb.append(' ');

                sb.append(b);
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * @return true if {@code seq} is null or has a length of zero or consists only of whitespace.
     * @see #trim(CharSequence)
     */
    public static boolean isBlank(CharSequence seq) {
        // Null and empty count as blank; whitespace follows Character.isWhitespace.
        boolean result = true;

        if (seq != null) {
            for (int i = 0, n = seq.length(); i < n; i++) {
                final char ch = seq.charAt(i);

                if (!Character.isWhitespace(ch)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Strips leading and trailing whitespace from a {@link CharSequence}.
     *
     * @return the text of {@code seq} without leading and trailing whitespace, or the text of a
     * {@link NormalizedString} unchanged.  If {@code seq} is null or empty or consists of nothing
     * but whitespace, an empty {@link String} is returned.
     */
    public static String trim(CharSequence seq) {

        String result;

        // NormalizedString text is returned without matching or trimming.
        if (seq instanceof NormalizedString) {
            result = seq.toString();
        } else if (seq == null) {
            result = "";
        } else {

            // find() starts at the first non-whitespace run and extends through inner whitespace
            // to the last one, so "  a  b  " gives "a  b". Here \s covers only ASCII whitespace,
            // unlike isBlank.
            Matcher matcher = WORD_PATTERN.matcher(seq);

            if (!matcher.find()) {
                result = "";
            } else
                result = matcher.group(1);
        }

        return result;
    }

    /**
     * Strips leading and trailing whitespace from a {@link CharSequence} and converts it to upper case.
     *
     * @return {@code trim(seq).toUpperCase(Locale.US)}, or the text of a {@link NormalizedString} unchanged.
     * @see #trim(CharSequence)
     */
    public static String trimUpper(CharSequence seq) {
        // Locale.US keeps upper-casing independent of the device locale; NormalizedString text is
        // not upper-cased.
        return seq instanceof NormalizedString ? seq.toString() : trim(seq).toUpperCase(Locale.US);
    }
}
