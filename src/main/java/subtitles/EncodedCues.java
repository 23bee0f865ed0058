/*
 * Immutable pairing of a start time in microseconds with encoded cue bytes, held by reference.
 */
package subtitles;

public final class EncodedCues {
    public final long startTimeUs;
    public final byte[] bytes;

    public EncodedCues(long startTimeUs, byte[] bytes) {
        this.startTimeUs = startTimeUs;
        this.bytes = bytes;
    }
}
