package audio.wav;

import extraction.InputReader;

import java.io.IOException;

/** Writes audio samples for a single track. */
public interface TrackWriter {
  /**
   * Reads up to the given number of bytes from the input and outputs the complete frames read.
   * Returns whether all of the given bytes have been read.
   */
  boolean readSamples(InputReader input, long trackDataEndPosition) throws IOException;

  /** Outputs the seek map and format for the data between the given positions. */
  void start(long dataEndPosition, int dataStartPosition);

  /**
   * Resets read state so that later samples are timed from the given position, in microseconds.
   */
  void seek(long seekTimeUs);
}
