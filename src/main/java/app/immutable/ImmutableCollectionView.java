/*
 * Exposes a collection through the ImmutableCollection type: contains, size and both toArray forms
 * forward to the wrapped collection, and its iterator is wrapped so remove throws. The collection
 * is held by reference, so changes made to it elsewhere show through.
 */
package app.immutable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only view over a backing collection.
 */
public final class ImmutableCollectionView<E> extends ImmutableCollection<E> {
    public final Collection<E> collection;

    public ImmutableCollectionView(Collection<E> collection) {
        this.collection = collection;
    }

    @Override
    public final boolean contains(Object object) {
        return this.collection.contains(object);
    }

    @Override
    public final Iterator<E> iterator() {
        return new UnmodifiableIterator<>(this.collection.iterator());
    }

    @Override
    public final int size() {
        return this.collection.size();
    }

    @Override
    public final Object[] toArray() {
        return this.collection.toArray();
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        return this.collection.toArray(array);
    }
}
