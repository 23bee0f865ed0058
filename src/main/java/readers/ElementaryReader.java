/*
 * Holds the array of track sinks it writes to; the constructor keeps the array itself.
 */
package readers;

import extraction.TrackSink;

/** An elementary stream reader; its caption tracks are the outputs. */
public final class ElementaryReader {
    public final TrackSink[] outputs;

    public ElementaryReader(TrackSink[] outputs) {
        this.outputs = outputs;
    }
}
