/*
 * Receives the stream's SeekInfo from an extractor.
 */
package extraction;

/** The caller's extractor output, which receives the seek map. */
public interface OutputSink {
    void seekMap(SeekInfo seekInfo);
}
