/*
 * Holds the array of sinks it outputs to, kept by reference from the constructor.
 */
package streams;

import extraction.TrackSink;

/** A payload reader; its caption tracks are the outputs. */
public final class PayloadReader {
    public final TrackSink[] outputs;

    public PayloadReader(TrackSink[] outputs) {
        this.outputs = outputs;
    }
}
