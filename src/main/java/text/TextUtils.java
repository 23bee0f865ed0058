/*
 * String helpers over Java 11 methods; strip and isBlank treat all Unicode whitespace as blank,
 * unlike trim.
 */
package text;

public final class TextUtils {
    private TextUtils() {
    }

    public static CharSequence trim(String text) {
        return text.strip();
    }

    public static boolean isBlank(String text) {
        return text.isBlank();
    }

    /** The first count characters, or the whole text when it is shorter. */
    public static String take(int count, String text) {
        // take(3, "hello") gives hel, and take(9, "hi") gives hi; a negative count throws.
        return text.substring(0, Math.min(count, text.length()));
    }
}
