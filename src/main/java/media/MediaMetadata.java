/*
 * Empty value type with no fields; PlayerListener receives it as metadata.
 */
package media;

public final class MediaMetadata {
}
