/*
 * Both fields are final, so a pair never changes after construction; callers choose either point
 * to seek from.
 */
package extraction;

/** The seek points at or before (first) and after (second) a time; the same point when exact. */
public final class SeekPointPair {
    public final SeekPosition first;
    public final SeekPosition second;

    public SeekPointPair(SeekPosition first, SeekPosition second) {
        this.first = first;
        this.second = second;
    }
}
