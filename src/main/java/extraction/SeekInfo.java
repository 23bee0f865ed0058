/*
 * Reports whether a stream is seekable, its duration, and the positions for a time.
 */
package extraction;

/** Maps times in a stream to byte positions. */
public interface SeekInfo {
    boolean isSeekable();

    SeekPointPair getSeekPoints(long timeUs);

    long getDurationUs();
}
