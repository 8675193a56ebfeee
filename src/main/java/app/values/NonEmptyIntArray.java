/*
 * Holds an int array whose constructor rejects zero elements, keeping the given array.
 */
package app.values;

/**
 * A non-empty int array.
 */
public final class NonEmptyIntArray {

    public final int[] values;

    public NonEmptyIntArray(int... source) {
        if (source.length == 0)
            throw new IllegalArgumentException("source is null or empty.");

        values = source;
    }
}
