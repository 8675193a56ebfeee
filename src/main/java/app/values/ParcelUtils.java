/*
 * Moves string collections through an Android Parcel as a count followed by that many strings.
 * writeStringCollection produces that layout, and readImmutableList reads it back in order and
 * rejects null elements. readImmutableSet trims each element and drops blanks.
 */
package app.values;

import android.os.Parcel;

import app.immutable.ImmutableList;
import app.immutable.ImmutableSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper methods for reading/writing collections from/to a {@link Parcel}.
 */
public final class ParcelUtils {

    public static ImmutableList<String> readImmutableList(Parcel source) {

        // The count comes first, as written by writeStringCollection. Zero or a negative count
        // gives the shared empty list.
        int size = source.readInt();

        if (size < 1)
            return (ImmutableList<String>) ImmutableList.EMPTY;

        if (size == 1)
            return ImmutableList.of(source.readString());

        Object[] elements = new Object[size];
        int count = 0;

        for (int i = 0; i < size; i++) {
            String element = source.readString();

            // A null element aborts the read with the parcel positioned just after that element.
            if (element == null)
                throw new NullPointerException("Elements must not be null.");

            // Grows the buffer by half when it is full.
            if (elements.length <= count) {
                Object[] grown = new Object[elements.length / 2 + elements.length];
                System.arraycopy(elements, 0, grown, 0, count);
                elements = grown;
            }

            elements[count++] = element;
        }

        ImmutableList<String> result;

        if (count == 0) {
            result = (ImmutableList<String>) ImmutableList.EMPTY;
        } else if (count == elements.length) {
            result = new ImmutableList<>(elements, 0, count);
        } else {
            Object[] trimmed = new Object[count];
            System.arraycopy(elements, 0, trimmed, 0, count);
            result = new ImmutableList<>(trimmed, 0, count);
        }

        return result;
    }

    public static ImmutableSet<String> readImmutableSet(Parcel source) {

        int size = source.readInt();

        // Only zero is special here. A negative count reaches the HashSet constructor, which
        // throws IllegalArgumentException.
        if (size == 0) {
            return (ImmutableSet<String>) ImmutableSet.EMPTY;
        } else {
            Set<String> words = new HashSet<>(size);

            for (int i = 0; i < size; i++) {
                // Null or blank entries trim to empty and are skipped, and duplicates merge, so ["
                // a", "a ", " "] yields {"a"}.
                String trimmed = StringUtils.trim(source.readString());

                if (!trimmed.isEmpty()) {
                    words.add(trimmed);
                }
            }

            return new ImmutableSet<>(words);
        }
    }

    public static void writeStringCollection(Parcel target, Collection<String> source) {

        // A null source is written as a count of 0, which both readers turn into their empty
        // instance.
        int size = source != null ? source.size() : 0;
        target.writeInt(size);

        if (size > 0) {
            for (String e : source)
                target.writeString(e);
        }
    }
}
