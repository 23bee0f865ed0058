/*
 * Immutable cue group with its timing; the end time is derived once, at construction.
 */
package subtitles;

import items.ItemStore;

/** Cues shown from startTimeUs for durationUs. */
public final class TimedCues {
    public final ItemStore cues;
    public final long startTimeUs;
    public final long durationUs;
    public final long endTimeUs;

    public TimedCues(ItemStore cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        // For example, a start of 1_000_000 and a duration of 500_000 give 1_500_000; long
        // addition wraps on overflow.
        this.endTimeUs = startTimeUs + durationUs;
    }
}
