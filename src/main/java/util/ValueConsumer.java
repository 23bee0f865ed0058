/*
 * One-method sink that takes any value as an Object.
 */
package util;

public interface ValueConsumer {
    void accept(Object value);
}
