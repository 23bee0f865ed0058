/*
 * Marker class with no fields or behaviour of its own.
 */
package loading;

public final class LoadEvent {
}
