/*
 * Read-only Map that forwards lookups to a wrapped map held by reference and throws
 * UnsupportedOperationException from every mutator. The entry, key and value views are created on
 * first request and cached in the view fields. MapBuilder gathers non-null entries into a HashMap.
 */
package app.immutable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableMap<K, V> implements Map<K, V> {
    /**
     * EMPTY wraps Collections.emptyMap, so every lookup on it finds nothing.
     */
    public static final ImmutableMap EMPTY = new ImmutableMap(Collections.emptyMap());

    public final Map<K, V> map;

    /**
     * Null until the matching view method first runs; after that, each view is built once and
     * reused.
     */
    public ImmutableSet<Entry<K, V>> entrySetView;
    public ImmutableSet<K> keySetView;
    public ImmutableCollectionView<V> valuesView;

    public ImmutableMap(Map<K, V> map) {
        this.map = map;
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean containsKey(Object object) {
        return this.map.containsKey(object);
    }

    @Override
    public final boolean containsValue(Object object) {
        return this.map.containsValue(object);
    }

    @Override
    public final Set<Entry<K, V>> entrySet() {
        if (this.entrySetView == null) {
            // Going through Collections.unmodifiableMap makes each entry's setValue throw, so
            // values cannot be replaced through the entry set.
            this.entrySetView = new ImmutableSet<>(Collections.unmodifiableMap(this.map).entrySet());
        }
        return this.entrySetView;
    }

    @Override
    public final V get(Object object) {
        return (V) this.map.get(object);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Set<K> keySet() {
        if (this.keySetView == null) {
            // The key set is wrapped as it is; ImmutableSet's iterator rejects remove.
            this.keySetView = new ImmutableSet<>(this.map.keySet());
        }
        return this.keySetView;
    }

    @Override
    public final V put(K key, V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> source) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final V remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final Collection<V> values() {
        if (this.valuesView == null) {
            // Values go through ImmutableCollectionView, whose iterator also rejects remove.
            this.valuesView = new ImmutableCollectionView<>(this.map.values());
        }
        return this.valuesView;
    }

    @SuppressWarnings("unchecked")
    public static <TKey, TValue> ImmutableMap<TKey, TValue> of(TKey k1, TValue v1) {
        if (k1 == null) {
            throw new NullPointerException("k1 is null.");
        }
        if (v1 == null) {
            throw new NullPointerException("v1 is null.");
        }
        // Null key and value are rejected first; singletonMap then holds the single entry.
        return new ImmutableMap<>(Collections.singletonMap(k1, v1));
    }

    /**
     * An {@link ImmutableMap} builder class.
     */
    public static final class MapBuilder<K, V> {
        /**
         * put allocates a new HashMap whenever this field is null.
         */
        public HashMap map;

        /**
         * Constructs a {@link MapBuilder}.
         *
         * @param size the number of entries {@code this} is initially sized to hold
         */
        public MapBuilder(int size) {
            this.map = new HashMap<>(size);
        }

        /**
         * Adds an entry to this map.
         *
         * @param k the key of the entry
         * @param v the value of the entry
         */
        public final void put(Object k, Object v) {
            // Null keys and values are rejected, as in the factories; a repeated key replaces the
            // earlier value, as HashMap.put does.
            if (k == null) {
                throw new NullPointerException("k is null.");
            }
            if (v == null) {
                throw new NullPointerException("v is null.");
            }
            if (this.map == null) {
                this.map = new HashMap<>();
            }
            this.map.put(k, v);
        }
    }
}
