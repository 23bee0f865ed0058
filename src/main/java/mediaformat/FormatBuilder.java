/*
 * Mutable field bag that the TrackFormat constructor reads once; unset ints stay zero and unset
 * strings stay null.
 */
package mediaformat;

public final class FormatBuilder {
    public String containerMimeType;
    public String sampleMimeType;
    public int averageBitrate;
    public int peakBitrate;
    public int maxInputSize;
    public int channelCount;
    public int sampleRate;
    public int pcmEncoding;
}
