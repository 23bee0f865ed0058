/*
 * Immutable snapshot of a FormatBuilder: the constructor copies every field once, so later changes
 * to the builder do not reach a format that is already built.
 */
package mediaformat;

/** The format of a track, as set on its builder. */
public final class TrackFormat {
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int averageBitrate;
    public final int peakBitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;

    /**
     * A null builder throws NullPointerException; unset builder values, null strings and zero
     * ints, are copied as they are.
     */
    public TrackFormat(FormatBuilder builder) {
        containerMimeType = builder.containerMimeType;
        sampleMimeType = builder.sampleMimeType;
        averageBitrate = builder.averageBitrate;
        peakBitrate = builder.peakBitrate;
        maxInputSize = builder.maxInputSize;
        channelCount = builder.channelCount;
        sampleRate = builder.sampleRate;
        pcmEncoding = builder.pcmEncoding;
    }
}
