/*
 * Shares one PlatformRandom, created when the class loads, among all callers.
 */
package random;

public final class Randoms {
    public static final PlatformRandom DEFAULT = new PlatformRandom();

    private Randoms() {
    }
}
