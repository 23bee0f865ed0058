/*
 * Immutable fmt-chunk values; for PCM, blockSize is normally channelCount * bitsPerSample / 8, so
 * 2 * 16 / 8 = 4, though nothing here checks it.
 */
package wavheader;

/** The fmt chunk of a WAV file. */
public final class WavHeader {
    public final int channelCount;
    public final int sampleRate;
    public final int bitsPerSample;
    public final int blockSize;

    public WavHeader(int channelCount, int sampleRate, int bitsPerSample, int blockSize) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.blockSize = blockSize;
    }
}
