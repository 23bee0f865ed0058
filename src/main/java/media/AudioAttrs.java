/*
 * Empty value type with no fields; PlayerListener receives it when attributes change.
 */
package media;

public final class AudioAttrs {
}
