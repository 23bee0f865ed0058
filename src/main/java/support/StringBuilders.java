/*
 * Starts a builder for further appends, so start("id", ":", 42) holds id42:.
 */
package support;

public final class StringBuilders {
    private StringBuilders() {
    }

    /** A builder holding prefix, number and separator, in that order. */
    public static StringBuilder start(String prefix, String separator, long number) {
        return new StringBuilder(prefix).append(number).append(separator);
    }
}
