/*
 * Empty value type with no fields; it is passed through PlayerState and PlayerListener.
 */
package media;

public final class PlaybackParams {
}
