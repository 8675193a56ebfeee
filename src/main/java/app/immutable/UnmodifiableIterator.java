/*
 * Forwards hasNext and next to a wrapped iterator while remove always throws, so iteration cannot
 * remove elements from the source.
 */
package app.immutable;

import java.util.Iterator;

public final class UnmodifiableIterator<E> implements Iterator<E> {
    public final Iterator<E> iterator;

    public UnmodifiableIterator(Iterator<E> iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final E next() {
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
