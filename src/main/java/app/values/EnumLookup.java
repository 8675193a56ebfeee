package app.values;

import com.belrivia.web.data.HistoryEventType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Optimizes the process of looking up {@link Enum enums} by their {@link StringConvertible string} representations.
 *
 * @param <To> An {@link StringConvertible enum} that represents a {@link HistoryEventType}.
 */
@SuppressWarnings("unused")
public final class EnumLookup<To extends Enum<To> & StringConvertible> {

    public final To defaultType;
    public final To fallbackType;
    public final Map<String, To> lookup;

    /**
     * @param defaultType The default (and fallback) result type.
     */
    public EnumLookup(HistoryEventType defaultType) {
        // Both fields hold the same argument; the casts to To are unchecked at runtime.
        this.defaultType = (To) defaultType;
        this.fallbackType = (To) defaultType;
        // Keys always come from HistoryEventType constants, whatever To is.
        Enum[] constants = (Enum[]) HistoryEventType.class.getEnumConstants();
        Map<String, To> map = new HashMap<>(constants.length);
        for (Enum c : constants) {
            // Keys are trimmed and upper-cased with Locale.US, so lookups must normalize the same
            // way; blank names are skipped, and a repeated name keeps the later constant.
            String name = StringUtils.trimUpper(((StringConvertible) c).convertToString());
            if (name.length() > 0) {
                map.put(name, (To) c);
            }
        }
        // The map is read-only after construction.
        this.lookup = Collections.unmodifiableMap(map);
    }
}
