/*
 * Contract for the destination of one extracted track: its format and duration, sample bytes from
 * an input or a parsed buffer, and the metadata that closes each sample. Bytes are appended first,
 * then sampleMetadata marks the latest ones as one sample.
 */
package extraction;

import java.io.IOException;

import mediaformat.TrackFormat;

import util.ParsableBytes;

/** The caller's track, which receives a format, sample bytes and sample metadata. */
public interface TrackSink {
    void format(TrackFormat format);

    void setDurationUs(long durationUs);

    /** Appends up to length bytes from the input; -1 when the input has ended and allowEnd is set. */
    int sampleData(InputReader input, int length, boolean allowEnd) throws IOException;

    /** Appends length bytes from data, from its position. */
    void sampleData(ParsableBytes data, int length);

    /** Marks the last size bytes appended, less offset, as one sample at timeUs. */
    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
