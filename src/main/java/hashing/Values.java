/*
 * Null-tolerant equality and hashing through java.util.Objects: two nulls are equal, and null
 * hashes to zero.
 */
package hashing;

import java.util.Objects;

public final class Values {
    private Values() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int hash(Object value) {
        return Objects.hashCode(value);
    }
}
