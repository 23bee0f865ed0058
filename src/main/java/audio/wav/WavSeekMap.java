package audio.wav;

import extraction.SeekInfo;
import extraction.SeekPointPair;
import extraction.SeekPosition;

import java.math.RoundingMode;

import mathutil.MathUtil;

import wavheader.WavHeader;

/**
 * Seek map for constant-size blocks, where each byte position maps linearly to a time.
 */
public final class WavSeekMap implements SeekInfo {
  /** The wav header for the audio file. */
  public final WavHeader wavHeader;
  /** The number of frames per block. */
  public final int frameSize;
  /** The byte position at which the first block starts in the input. */
  public final long dataStartPosition;
  /** The total number of blocks. */
  public final long frameCount;
  /** Duration of the stream in microseconds. */
  public final long durationUs;

  public WavSeekMap(
      WavHeader wavHeader, int frameSize, long dataStartPosition, long dataEndPosition) {
    this.wavHeader = wavHeader;
    this.frameSize = frameSize;
    this.dataStartPosition = dataStartPosition;
    // Trailing bytes short of a whole block are dropped: 1003 bytes with 4-byte blocks give 250
    // blocks.
    frameCount = (dataEndPosition - dataStartPosition) / wavHeader.blockSize;
    durationUs = framesToDurationUs(frameCount);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  /**
   * The block index is rounded down and then clamped to the data. An exact block time or the last
   * block gives one point; otherwise the two points bracket the time. E.g. 44100 Hz, frameSize 1
   * and 10 us give block 0 at 0 us and block 1 at 22 us.
   */
  @Override
  public SeekPointPair getSeekPoints(long timeUs) {
    // Calculate the containing block.
    long position =
        wavHeader.sampleRate * timeUs / ((long) frameSize * 1000000L);
    // Clamp the block index to the blocks in the data.
    position = MathUtil.clamp(position, 0, frameCount - 1);
    long timeUs1 = framesToDurationUs(position);
    SeekPosition firstSeekPoint =
        new SeekPosition(timeUs1, dataStartPosition + (position * wavHeader.blockSize));
    if (timeUs1 >= timeUs || position == frameCount - 1) {
      return new SeekPointPair(firstSeekPoint, firstSeekPoint);
    } else {
      long secondSeekPosition = position + 1;
      long timeUs2 = framesToDurationUs(secondSeekPosition);
      SeekPosition secondSeekPoint =
          new SeekPosition(
              timeUs2,
              dataStartPosition + (secondSeekPosition * wavHeader.blockSize));
      return new SeekPointPair(firstSeekPoint, secondSeekPoint);
    }
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  /**
   * Rounds down: 44100 frames at 44100 Hz give 1000000 us, and one frame gives 22.
   */
  public long framesToDurationUs(long frameCount) {
    return MathUtil.scale(frameCount * frameSize, 1000000L, wavHeader.sampleRate, RoundingMode.DOWN);
  }
}
