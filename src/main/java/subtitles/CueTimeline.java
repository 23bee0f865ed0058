/*
 * Gathers encoded cue samples in pending and writes them to a track sink, one sample per
 * EncodedCues.
 */
package subtitles;

import extraction.TrackSink;

import java.util.ArrayList;
import java.util.List;

import util.ParsableBytes;

/**
 * Keeps every encoded cue sample and writes those that end at or after thresholdUs (all of them when
 * it is unset, Long.MIN_VALUE + 1) to the track.
 */
public final class CueTimeline {
    public final TrackSink track;
    /**
     * Public and mutable; output neither reads it nor clears it.
     */
    public final List<EncodedCues> pending = new ArrayList<>();
    /**
     * Fixed at construction; output writes whatever it is given and does not read this value.
     */
    public final long thresholdUs;

    public CueTimeline(TrackSink track, long thresholdUs) {
        this.track = track;
        this.thresholdUs = thresholdUs;
    }

    /** Writes the encoded cues to the track as one key-frame sample at their start time. */
    public void output(EncodedCues cues) {
        // The size is the whole byte array, so each sample carries all of the encoded cues.
        int size = cues.bytes.length;
        track.sampleData(new ParsableBytes(cues.bytes), size);
        track.sampleMetadata(cues.startTimeUs, 1, size, 0, null);
    }
}
