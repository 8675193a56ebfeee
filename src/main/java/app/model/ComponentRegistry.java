/*
 * Builds a map from each entry's type to its ComponentProvider. Every Entry's type is
 * RegisteredModel.class, so all entries share one key and the last one iterated replaces the rest.
 */
package app.model;

import java.util.HashMap;
import java.util.Set;

import app.components.ComponentProvider;

public final class ComponentRegistry {
    public final HashMap entries = new HashMap<>();

    public ComponentRegistry(Set<Entry> set) {
        for (Entry entry : set) {
            entries.put(entry.type, entry.options);
        }
    }

    public static final class Entry {
        public final Class type;
        public final ComponentProvider options;

        public Entry(ComponentProvider provider) {
            type = RegisteredModel.class;
            options = provider;
        }
    }
}
