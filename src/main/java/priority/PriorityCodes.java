/*
 * Enum whose ordinal is its stored value; fromValue indexes values() directly, so only 0 to 2 are
 * accepted.
 */
package priority;

/** Upload priorities; the value stored for each is its ordinal. */
public enum PriorityCodes {
    DEFAULT,
    VERY_LOW,
    HIGHEST;

    public static PriorityCodes fromValue(int value) {
        return values()[value];
    }
}
