package com.belrivia.collector.viewmodel

import app.immutable.ImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Generates a new list that contains the elements of two
 * existing lists.
 *
 * @param T The type of items contained in the lists.
 * @param c1 A list.
 * @param c2 Another list.
 *
 * @return An immutable list that contains the values of the
 * two existing lists.
 */
internal suspend fun <T> merge(c1: ImmutableList<T>,
    c2: ImmutableList<T>): ImmutableList<T> {

    val count1 = c1.size
    val count2 = c2.size

    // One of the lists might be empty. Return the other.
    if (count1 <= 0 && count2 <= 0) {
        // These early returns copy on the caller's dispatcher; only the two-list case moves to
        // Dispatchers.Default.
        return ImmutableList.of()
    }
    if (count1 <= 0) {
        return ImmutableList.copyOf(c2)
    }
    if (count2 <= 0) {
        return ImmutableList.copyOf(c1)
    }

    // Merge the two lists.
    return withContext(Dispatchers.Default) {

        // The result holds every element of both lists, with c2's elements first. For example, c1
        // = [a, b] and c2 = [c] give [c, a, b].
        val result = arrayOfNulls<Any>(count1 + count2)
        var i = 0

        // Add the elements from the second list.
        for (j in 0 until count2) {
            // The second list is copied first, so its elements come before those of c1.
            result[i++] = c2[j]
        }

        // Add the elements from the first list.
        for (j in 0 until count1) {
            result[i++] = c1[j]
        }

        ImmutableList<T>(result, 0, result.size)
    }
}
