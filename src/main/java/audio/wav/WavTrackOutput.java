package audio.wav;

import extraction.InputReader;
import extraction.OutputSink;
import extraction.TrackSink;

import java.io.IOException;
import java.math.RoundingMode;

import mathutil.MathUtil;

import mediaformat.FormatBuilder;
import mediaformat.MimeTypeNormalizer;
import mediaformat.ParsingException;
import mediaformat.TrackFormat;

import wavheader.WavHeader;

/**
 * Emits whole frames of the data chunk to a single track, in samples of at most bufferSize bytes.
 */
public final class WavTrackOutput implements TrackWriter {
  /** The {@link OutputSink} to which this sample reader outputs the seek map. */
  public final OutputSink extractorOutput;
  /** The {@link TrackSink} to which this sample reader outputs the {@link TrackFormat} and samples. */
  public final TrackSink trackOutput;
  /** The {@link TrackFormat} of the data being read. */
  public final TrackFormat format;
  /** The wav header for the audio file. */
  public final WavHeader wavHeader;
  /** The maximum input size of a sample in the stream. */
  public final int bufferSize;
  /** The number of bytes which have been appended to the buffer but not output. */
  public int bytesBuffered;
  /** The number of frames which have been output. */
  public long framesWritten;
  public long seekTimeUs;

  /**
   * Creates a new instance.
   *
   * @param extractorOutput The {@link OutputSink} to which this sample reader outputs the seek map.
   * @param trackOutput The {@link TrackSink} to which this sample reader outputs the {@link
   *     TrackFormat} and samples.
   * @param wavHeader The {@link WavHeader} with metadata for the file.
   * @param mimeType The mime type to use for the outputted {@link TrackFormat}.
   * @param sampleEncoding Sample encoding of data used in {@link TrackSink}
   * @throws ParsingException If the block size in {@code wavHeader} doesn't match its channel
   *     count and bits per sample.
   */
  public WavTrackOutput(
      OutputSink extractorOutput,
      TrackSink trackOutput,
      WavHeader wavHeader,
      String mimeType,
      int sampleEncoding)
      throws ParsingException {
    this.extractorOutput = extractorOutput;
    this.trackOutput = trackOutput;
    this.wavHeader = wavHeader;
    int channels = wavHeader.channelCount;
    int sampleRate = wavHeader.sampleRate;
    int bitsPerSample = wavHeader.bitsPerSample;
    // Bytes per frame across all channels, using integer division: 2 channels of 16 bits give 4,
    // and 1 channel of 12 bits gives 1.
    int expectedBlockSize = channels * bitsPerSample / 8;
    int blockAlignment = wavHeader.blockSize;
    // readSamples and the seek map both step through the data by blockSize, so it must equal the
    // size derived from channels and bits.
    if (blockAlignment != expectedBlockSize) {
      throw ParsingException.malformed(
          null, "Expected block size: " + expectedBlockSize + "; got: " + blockAlignment);
    }

    // Constant bitrate, e.g. 44100 Hz with 4-byte frames gives 1,411,200 bits per second.
    int bitrate = sampleRate * expectedBlockSize * 8;
    // About a tenth of a second of audio and never less than one frame: 44100 Hz with 4-byte
    // frames gives 17640 bytes, while 5 Hz gives 4.
    bufferSize = Math.max(expectedBlockSize, sampleRate * expectedBlockSize / 10);
    FormatBuilder formatBuilder = new FormatBuilder();
    formatBuilder.containerMimeType = MimeTypeNormalizer.normalize("audio/wav");
    formatBuilder.sampleMimeType = MimeTypeNormalizer.normalize(mimeType);
    formatBuilder.averageBitrate = bitrate;
    formatBuilder.peakBitrate = bitrate;
    formatBuilder.maxInputSize = bufferSize;
    formatBuilder.channelCount = channels;
    formatBuilder.sampleRate = sampleRate;
    formatBuilder.pcmEncoding = sampleEncoding;
    format = new TrackFormat(formatBuilder);
  }

  @Override
  public void start(long dataEndPosition, int dataStartPosition) {
    // A frame size of 1 puts a seek point on every single frame.
    WavSeekMap seekMap = new WavSeekMap(wavHeader, 1, dataStartPosition, dataEndPosition);
    extractorOutput.seekMap(seekMap);
    trackOutput.format(format);
    trackOutput.setDurationUs(seekMap.getDurationUs());
  }

  @Override
  public void seek(long timeUs) {
    // Timestamps after a seek count from this time, so the buffered byte and frame counters start
    // again from zero.
    seekTimeUs = timeUs;
    bytesBuffered = 0;
    framesWritten = 0;
  }

  @Override
  public boolean readSamples(InputReader input, long trackDataEndPosition)
      throws IOException {
    // Append sample data to the track until the buffer is full or the input is used up.
    while (trackDataEndPosition > 0 && bytesBuffered < bufferSize) {
      // Never more than the free buffer space, which fits in an int, so the cast keeps the value.
      int maxBytesToRead = (int) Math.min(bufferSize - bytesBuffered, trackDataEndPosition);
      int bytesAppended = trackOutput.sampleData(input, maxBytesToRead, true);
      // -1 means the input ended; setting the remaining count to zero stops the loop and makes the
      // method return true.
      if (bytesAppended == -1) {
        // dataEndPosition was reached.
        trackDataEndPosition = 0;
      } else {
        bytesBuffered += bytesAppended;
        trackDataEndPosition -= bytesAppended;
      }
    }

    // Only whole frames are output; a trailing partial frame stays buffered for the next call.
    int bytesPerFrame = wavHeader.blockSize;
    // Write the corresponding timestamp.
    int framesBuffered = bytesBuffered / bytesPerFrame;
    if (framesBuffered > 0) {
      // Frames output so far, scaled to microseconds and rounded down: 4410 frames at 44100 Hz add
      // 100000.
      long timeUs = seekTimeUs + MathUtil.scale(framesWritten, 1000000L, /* divisor= */ wavHeader.sampleRate, RoundingMode.DOWN);
      // The offset counts the bytes after the sample's end: with 10 bytes buffered and 4-byte
      // frames, 8 bytes are output and the last 2 remain.
      int bytesToOutput = framesBuffered * bytesPerFrame;
      int bytesLeft = bytesBuffered - bytesToOutput;
      trackOutput.sampleMetadata(
          /* timeUs= */ timeUs,
          /* flags= */ 1,
          /* size= */ bytesToOutput,
          /* offset= */ bytesLeft,
          /* cryptoData= */ null);
      framesWritten += framesBuffered;
      bytesBuffered = bytesLeft;
    }

    // True once the byte count is used up or the input has ended; false means the caller should
    // call again.
    return trackDataEndPosition <= 0;
  }
}
