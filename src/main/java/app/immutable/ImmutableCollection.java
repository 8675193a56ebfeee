package app.immutable;

import java.util.AbstractCollection;

/**
 * Base of the immutable collections; the mutators of {@link AbstractCollection} throw.
 */
public abstract class ImmutableCollection<E> extends AbstractCollection<E> {

    /**
     * Base of the collection builders.
     */
    public abstract static class Builder<E> {
        public abstract Builder addItem(Object item);

        public abstract ImmutableCollection build();

        public void add(E e) {
            addItem(e);
        }
    }
}
