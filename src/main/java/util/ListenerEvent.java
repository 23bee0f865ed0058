/*
 * One-method action, applied with each listener passed in as an Object.
 */
package util;

/** An event that is applied to each listener in turn. */
public interface ListenerEvent {
    void applyTo(Object listener);
}
