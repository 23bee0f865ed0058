/*
 * Wraps an array as an Iterable via Arrays.asList, a fixed-size view backed by the array, so later
 * writes to the array show through.
 */
package collections;

import java.util.Arrays;

public final class ArrayViews {
    private ArrayViews() {
    }

    public static <T> Iterable<T> asIterable(T[] array) {
        return Arrays.asList(array);
    }
}
