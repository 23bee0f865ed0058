/*
 * Plain public fields that playback code fills in, and that any holder of the object may read or
 * overwrite.
 */
package analytics;

import media.VideoSize;

/** Statistics gathered while playing. */
public final class PlaybackStats {
    public VideoSize videoSize;
    public long totalDroppedBuffers;
    public long totalSkippedBuffers;
    public int loadDataType;
}
