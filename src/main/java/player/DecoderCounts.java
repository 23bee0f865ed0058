/*
 * Mutable counts of dropped and skipped buffers; both start at zero.
 */
package player;

public final class DecoderCounts {
    public int droppedBuffers;
    public int skippedBuffers;
}
