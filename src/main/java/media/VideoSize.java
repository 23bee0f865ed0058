/*
 * Empty value type with no fields or behaviour of its own.
 */
package media;

public final class VideoSize {
}
