/*
 * Maps a time in microseconds to its sample index.
 */
package extractor;

public interface SampleTimeConverter {
    long toSampleIndex(long timeUs);
}
