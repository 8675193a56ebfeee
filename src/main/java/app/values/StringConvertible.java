package app.values;

/**
 * EnumLookup casts each HistoryEventType constant to this to build its keys.
 */
public interface StringConvertible {

    /**
     * Converts this object to a {@link String}.  Do not include whitespace at the beginning or end of this string.
     */
    String convertToString();
}
