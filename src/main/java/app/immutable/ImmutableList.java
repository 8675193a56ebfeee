/*
 * Array-backed list where each instance reads a slice of an Object array given by offset and
 * count, so subList and the builder can hand out slices without copying. Instances come from the
 * static factories, which reject null elements and return the shared EMPTY list when there are
 * none, or from ListBuilder, which grows a buffer while adding and then gives it to the list whole
 * or trims a copy. Every mutator, here and in ListItr, throws UnsupportedOperationException.
 */
package app.immutable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class ImmutableList<E> extends ImmutableCollection<E> implements List<E> {
    /**
     * Shared result for empty input in copyOf, of, subList and build; its empty array with offset
     * 0 passes the constructor because the offset bound applies only to non-empty arrays.
     */
    public static final ImmutableList<?> EMPTY = new ImmutableList<>(new Object[0], 0, 0);

    /**
     * Index in elements of this list's first element; get(i) reads elements[offset + i].
     */
    public final int offset;
    /**
     * Number of elements in the list; slots past offset + count belong to other slices or are
     * unused.
     */
    public final int count;
    public final Object[] elements;

    /**
     * Constructs an {@link ImmutableList}.
     *
     * @param elements the elements
     * @param offset   the offset of the first element in {@code elements} to return
     * @param count    the number of elements in the list
     */
    public ImmutableList(Object[] elements, int offset, int count) {
        // An empty array allows offset 0, but a non-empty array rejects an offset equal to its
        // length even when count is 0.
        if (offset < 0 || (elements.length > 0 && offset >= elements.length)) {
            throw new IndexOutOfBoundsException("offset it outside the bounds of the array.");
        }
        if (count < 0) {
            throw new IllegalArgumentException("count is negative.");
        }
        // With offset 2 and count 3, the array needs at least 5 slots.
        if (offset + count > elements.length) {
            throw new IllegalArgumentException("offset + count is past the end of the array.");
        }
        this.elements = elements;
        this.offset = offset;
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    public static <T> ImmutableList<T> copyOf(Iterable<T> source) {
        // An existing ImmutableList is returned as is, without copying.
        if (source instanceof ImmutableList) {
            return (ImmutableList<T>) source;
        }
        ListBuilder<T> listBuilder;
        if (source instanceof Collection) {
            Collection<T> sourceCollection = (Collection<T>) source;
            // Empty collections map straight to EMPTY; a plain Iterable is known to be empty only
            // after iterating, and build then returns EMPTY.
            if (sourceCollection.isEmpty()) {
                return (ImmutableList<T>) EMPTY;
            }
            // Presizing lets build hand over the full buffer without a second copy: a
            // three-element collection gets a buffer of length 3, and size reaches 3.
            listBuilder = new ListBuilder<>(sourceCollection.size());
        } else {
            listBuilder = new ListBuilder<>(4);
        }
        Iterator<T> iterator = source.iterator();
        while (iterator.hasNext()) {
            // add rejects null elements, so copyOf fails with a NullPointerException at the first
            // null.
            listBuilder.add(iterator.next());
        }
        return listBuilder.build();
    }

    @SuppressWarnings("unchecked")
    public static <T> ImmutableList<T> of(T item) {
        // The one-element array selects the varargs overload below, so a null item is rejected
        // there as Item 1.
        return ImmutableList.of(new Object[] {item});
    }

    /**
     * Constructs an {@link ImmutableList} containing given elements. The backing buffer for the list
     * is the array <code>items</code>.
     *
     * @param items the elements
     */
    @SuppressWarnings("unchecked")
    public static <T> ImmutableList<T> of(Object... items) {
        int length = items.length;
        if (length == 0) {
            return (ImmutableList<T>) EMPTY;
        }
        // Positions in the message are 1-based: a null at items[2] reports Item 3.
        for (int i = 0; i < length; i++) {
            if (items[i] == null) {
                throw new NullPointerException("Item " + (i + 1) + " is null.");
            }
        }
        return new ImmutableList<>(items, 0, length);
    }

    public static ImmutableList ofMany(Serializable s1, Serializable s2, Serializable s3,
                                       Serializable s4, Serializable s5, Serializable s6,
                                       Serializable s7, Serializable s8, Serializable s9,
                                       Serializable s10, Serializable s11, Serializable s12,
                                       Object... additional) {
        // With no extra arguments, the twelve fixed ones go to the varargs factory directly.
        if (additional.length <= 0) {
            return of(
                    s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12
            );
        }
        // Keeps additional.length + 12 from overflowing int when the array below is sized.
        if (additional.length > Integer.MAX_VALUE - 12) {
            throw new IllegalArgumentException("Total number of elements must fit in an int.");
        }
        // Fixed arguments fill slots 0 to 11 and the extras follow from slot 12; three extras give
        // a 15-slot array.
        Object[] elements = new Object[additional.length + 12];
        elements[0] = s1;
        elements[1] = s2;
        elements[2] = s3;
        elements[3] = s4;
        elements[4] = s5;
        elements[5] = s6;
        elements[6] = s7;
        elements[7] = s8;
        elements[8] = s9;
        elements[9] = s10;
        elements[10] = s11;
        elements[11] = s12;
        System.arraycopy(additional, 0, elements, 12, additional.length);
        // of checks every slot for null, fixed and extra alike, and uses this new array as the
        // backing buffer.
        ImmutableList l2 = of(elements);
        return l2;
    }

    @Override
    public final void add(int index, E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int i, Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        // Goes through indexOf, so contains(null) throws NullPointerException instead of returning
        // false.
        return this.indexOf(object) >= 0;
    }

    @Override
    public final E get(int i) {
        // Bounds are checked against count, not the array, so a slice never reads its neighbours;
        // with offset 2, get(0) reads elements[2].
        if (i < 0 || i >= this.count) {
            throw new IndexOutOfBoundsException();
        }
        return (E) this.elements[this.offset + i];
    }

    @Override
    public final int indexOf(Object object) {
        // Null is refused up front; the factories and builder never store null elements.
        Objects.requireNonNull(object);
        for (int i = 0; i < this.count; i++) {
            // Returned indexes are relative to the slice, not to the backing array.
            if (Objects.equals(this.elements[this.offset + i], object)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator<E> iterator() {
        // Both iterator and listIterator start a ListItr at position 0 over this list.
        return new ListItr(0, this);
    }

    @Override
    public final int lastIndexOf(Object object) {
        Objects.requireNonNull(object);
        // Scans from the end, so the highest matching index is found first.
        for (int i = this.count - 1; i >= 0; i--) {
            if (Objects.equals(this.elements[this.offset + i], object)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator<E> listIterator() {
        return new ListItr(0, this);
    }

    @Override
    public final E remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final E set(int i, E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int size() {
        return this.count;
    }

    /**
     * Returns a view of the specified range within this list.
     *
     * @param fromIndex low endpoint (inclusive) of the sublist
     * @param toIndex   high endpoint (exclusive) of the sublist
     */
    @Override
    public final List<E> subList(int fromIndex, int toIndex) {
        // fromIndex may equal size only when toIndex matches, giving an empty list.
        if ((fromIndex < 0) || (fromIndex > this.count)) {
            throw new IndexOutOfBoundsException("fromIndex is outside the bounds of this list.");
        } else if ((toIndex < fromIndex) || (toIndex > this.count)) {
            throw new IndexOutOfBoundsException(
                    "toIndex is outside the bounds of fromIndex and this list."
            );
        }
        // Empty ranges skip the constructor, whose offset check would reject a range that ends at
        // the end of a non-empty array.
        if (toIndex == fromIndex) {
            return (List<E>) EMPTY;
        }
        // The sublist shares this array; with offset 1, subList(2, 5) becomes offset 3, count 3.
        return new ImmutableList<>(this.elements, this.offset + fromIndex, toIndex - fromIndex);
    }

    @Override
    public final Object[] toArray() {
        // An exact-size array takes the copying branch of toArray(T[]) rather than the
        // reallocating one.
        return this.toArray(new Object[this.count]);
    }

    @Override
    public final ListIterator<E> listIterator(int startIndex) {
        return new ListItr(startIndex, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <TItem> TItem[] toArray(TItem[] array) {
        // A too-small array is not filled; copyOfRange makes a new array of count slots with the
        // same runtime type as the argument.
        if (array.length < this.count) {
            Object[] newElements =
                    Arrays.copyOfRange(
                            this.elements,
                            this.offset,
                            this.offset + this.count,
                            array.getClass()
                    );
            return (TItem[]) newElements;
        }
        System.arraycopy(this.elements, this.offset, array, 0, this.count);
        // When the array is longer, the slot after the last element is set to null, as
        // List.toArray specifies: count 2 with length 5 nulls array[2].
        if (this.count < array.length) {
            array[this.count] = null;
        }
        return array;
    }

    /**
     * Cursor over an ImmutableList; index is the position of the element that next returns, from 0
     * up to size.
     */
    public final class ListItr implements ListIterator<E> {
        public final ImmutableList list;
        public int index;

        public ListItr(int i, ImmutableList immutableList) {
            this.list = immutableList;
            // The start may equal size, which gives an iterator whose hasNext is false and whose
            // previous returns the last element.
            if (i < 0 || i > this.list.size()) {
                throw new IndexOutOfBoundsException();
            }
            this.index = i;
        }

        @Override
        public final void add(E e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean hasNext() {
            return this.index < this.list.count;
        }

        @Override
        public final boolean hasPrevious() {
            return this.index > 0;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final E next() {
            if (this.hasNext()) {
                // next reads the current position and then advances, while previous steps back
                // first, so next followed by previous returns the same element.
                int indexOf = this.index++;
                return (E) list.get(indexOf);
            }
            throw new NoSuchElementException();
        }

        @Override
        public final int nextIndex() {
            return this.index;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final E previous() {
            if (this.hasPrevious()) {
                int indexOf = --this.index;
                return (E) this.list.get(indexOf);
            }
            throw new NoSuchElementException();
        }

        @Override
        public final int previousIndex() {
            return this.index - 1;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void set(E e) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Mutable accumulator for an ImmutableList; buffer is null after build has given it to a list,
     * and add and addAll then allocate a new one.
     */
    public static final class ListBuilder<E> extends Builder<E> {
        /**
         * Slots 0 to size - 1 hold the added elements; later slots are spare capacity.
         */
        public Object[] buffer;
        public int size;

        /**
         * Constructs a {@link ListBuilder}.
         *
         * @param capacity at least how many elements the backing buffer should have
         */
        public ListBuilder(int capacity) {
            this.buffer = new Object[capacity];
        }

        /**
         * Adds an element to the end of the list.
         *
         * @param item an element
         * @return this
         */
        @Override
        public final Builder addItem(Object item) {
            // Delegates to add so the null check and growth are shared, and returns this for
            // chaining.
            this.add(item);
            return this;
        }

        public final void add(Object e) {
            if (e == null) {
                throw new NullPointerException("Elements must not be null.");
            }
            // A null buffer means the previous array now backs a built list, so a new one is
            // allocated instead of writing into it.
            if (this.buffer == null) {
                this.buffer = new Object[4];
            } else if (this.buffer.length <= this.size) {
                Object[] buffer = this.buffer;
                // Grows by half, and by at least one slot: length 4 becomes 6, length 1 becomes 2,
                // and length 0 becomes 1.
                Object[] newBuffer =
                        new Object[Math.max(this.buffer.length + (this.buffer.length / 2), this.size + 1)];
                System.arraycopy(buffer, 0, newBuffer, 0, this.size);
                this.buffer = newBuffer;
            }
            this.buffer[this.size++] = e;
        }

        public final void addAll(Iterable it) {
            Collection collection;
            // The cast happens inside the condition; an empty collection or a plain Iterable skips
            // presizing and relies on add to grow.
            if (it instanceof Collection && !(collection = (Collection) it).isEmpty()) {
                // Presizes once to the combined size; elements still pass through add for null
                // checks.
                int capacity = collection.size() + this.size;
                // Example: size 3 in a buffer of length 4, plus a five-element collection, resizes
                // once to 8.
                if (this.buffer == null) {
                    this.buffer = new Object[capacity];
                } else if (capacity > this.buffer.length) {
                    Object[] buffer = this.buffer;
                    Object[] newBuffer = new Object[capacity];
                    System.arraycopy(buffer, 0, newBuffer, 0, this.size);
                    this.buffer = newBuffer;
                }
            }
            Iterator it2 = it.iterator();
            while (it2.hasNext()) {
                Object it3 = it2.next();
                this.add(it3);
            }
        }

        /**
         * Builds and returns an {@link ImmutableList}.
         *
         * @return the {@link ImmutableList}
         */
        @Override
        @SuppressWarnings("unchecked")
        public final ImmutableList<E> build() {
            ImmutableList<E> result;
            if (this.size == 0) {
                // With no elements, the buffer is left in place and the shared EMPTY is returned.
                return (ImmutableList<E>) ImmutableList.EMPTY;
            } else if (this.size == this.buffer.length) {
                // The buffer is full, so it becomes the list's backing array without copying.
                result = new ImmutableList<>(this.buffer, 0, this.size);
                // Dropping the reference keeps later adds from writing into the array the list now
                // owns.
                this.buffer = null;
            } else {
                // A partly filled buffer is trimmed into a new array, so the builder keeps its
                // buffer for reuse.
                Object[] buffer = new Object[this.size];
                System.arraycopy(this.buffer, 0, buffer, 0, this.size);
                result = new ImmutableList<>(buffer, 0, this.size);
            }
            // Resetting size lets the builder start a new list; lists already built own the
            // handed-over or copied array, so they are unaffected.
            this.size = 0;
            return result;
        }
    }
}
