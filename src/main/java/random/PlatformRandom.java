/*
 * Holds one Random created at construction; impl returns that same instance on every call.
 */
package random;

import java.util.Random;

/** A random source backed by the platform's java.util.Random. */
public final class PlatformRandom {
    private final Random impl = new Random();

    public Random impl() {
        return impl;
    }
}
