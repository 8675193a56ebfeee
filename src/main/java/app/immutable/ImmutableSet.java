package app.immutable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps a set without copying, so changes to that set show through.
 */
public final class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    public static final ImmutableSet<?> EMPTY = new ImmutableSet<>(Collections.emptySet());
    public final Set<E> set;

    public ImmutableSet(Set<E> set) {
        this.set = set;
    }

    /**
     * Creates an {@link ImmutableSet} containing all elements from a source set.
     *
     * @param source the elements to initialize with
     */
    @SuppressWarnings("rawtypes")
    public static ImmutableSet copyOf(Set source) {
        // Already immutable, so returned as is; an empty source gets the shared EMPTY.
        if (source instanceof ImmutableSet) {
            return (ImmutableSet) source;
        }
        SetBuilder setBuilder;
        if (source instanceof Collection) {
            if (source.isEmpty()) {
                return EMPTY;
            }
            setBuilder = new SetBuilder<>(source.size());
        } else {
            setBuilder = new SetBuilder<>();
        }
        for (Object o : source) {
            setBuilder.add(o);
        }
        // The builder's set is handed over and the field cleared, so the builder cannot alter it
        // later.
        ImmutableSet result = new ImmutableSet<>(setBuilder.hashSet);
        setBuilder.hashSet = null;
        return result;
    }

    /**
     * Creates an {@link ImmutableSet} containing given elements.
     *
     * @param items the elements to initialize with
     */
    @SuppressWarnings("unchecked")
    public static <T> ImmutableSet<T> of(Object... items) {
        int length = items.length;
        if (length == 0) {
            return (ImmutableSet<T>) EMPTY;
        }
        Object item;
        if (length == 1) {
            item = items[0];
            if (item == null) {
                throw new NullPointerException("Item 1 is null.");
            }
            return new ImmutableSet<>((Set<T>) Collections.singleton(item));
        }
        // Duplicates collapse, so size can be smaller than items.length: (a, b, a) yields two
        // elements.
        HashSet set = new HashSet(length);
        for (int i = 0; i < length; i++) {
            item = items[i];
            if (item == null) {
                // Positions are 1-based: a null at items[1] is reported as item 2.
                throw new NullPointerException("Item " + (i + 1) + " is null.");
            }
            set.add(item);
        }
        return new ImmutableSet(set);
    }

    @Override
    public final boolean contains(Object object) {
        return this.set.contains(object);
    }

    @Override
    public final Iterator<E> iterator() {
        // Wrapped so remove cannot alter the backing set.
        return new UnmodifiableIterator<>(this.set.iterator());
    }

    @Override
    public final int size() {
        return this.set.size();
    }

    @Override
    public final Object[] toArray() {
        return this.set.toArray();
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        return this.set.toArray(array);
    }

    /**
     * An {@link ImmutableSet} builder class.
     */
    public static final class SetBuilder<E> extends Builder<E> {
        public HashSet hashSet;

        public SetBuilder() {
            this.hashSet = new HashSet();
        }

        /**
         * Constructs a {@link SetBuilder}.
         *
         * @param size the number of elements {@code this} is initially sized to hold
         */
        public SetBuilder(int size) {
            this.hashSet = new HashSet(size);
        }

        /**
         * Adds an element to this set.
         *
         * @param o the element to add
         * @return this
         */
        @Override
        public final Builder addItem(Object o) {
            this.add(o);
            return this;
        }

        /**
         * Builds and returns an {@link ImmutableSet}.
         *
         * @return the {@link ImmutableSet}
         */
        @Override
        public final ImmutableCollection build() {
            ImmutableSet set = new ImmutableSet<>(this.hashSet);
            // Cleared so a later add starts a new HashSet instead of changing the built set.
            this.hashSet = null;
            return set;
        }

        public final void add(Object o) {
            // Nulls are rejected; HashSet.add ignores duplicates.
            if (o == null) {
                throw new NullPointerException("element is null.");
            }
            if (this.hashSet == null) {
                this.hashSet = new HashSet<>();
            }
            this.hashSet.add(o);
        }
    }
}
