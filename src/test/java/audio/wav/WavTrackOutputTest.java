/*
 * These tests cover WavTrackOutput using Sink, a recorder that implements both the track and
 * output interfaces and logs every call in order. Sink is also reused by MediaEventsTest. The
 * header is read as channels, sample rate, bits and block size, so two channels of 16 bits need
 * 4-byte blocks. start() publishes the seek map, format and duration. readSamples emits only whole
 * blocks, timed from the last seek.
 */
package audio.wav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import extraction.InputReader;
import extraction.OutputSink;
import extraction.SeekInfo;
import extraction.TrackSink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import mediaformat.ParsingException;
import mediaformat.TrackFormat;

import org.junit.Test;

import util.ParsableBytes;

import wavheader.WavHeader;

public class WavTrackOutputTest {
    /** Records in order: sample bytes as hex, then "time/flags/size/offset". */
    public static final class Sink implements TrackSink, OutputSink {
        public final List<Object> samples = new ArrayList<>();

        public void format(TrackFormat format) {
            samples.add(format);
        }

        public void setDurationUs(long durationUs) {
            samples.add(durationUs);
        }

        public void seekMap(SeekInfo seekMap) {
            samples.add(seekMap);
        }

        public int sampleData(InputReader input, int length, boolean allowEnd) throws IOException {
            // Bytes read through an InputReader are consumed but not recorded, so only their
            // metadata shows up in samples.
            return input.read(new byte[length], 0, length);
        }

        public void sampleData(ParsableBytes input, int length) {
            // Exactly length bytes are recorded from the current position, and then the input is
            // advanced past them.
            samples.add(HexFormat.of().formatHex(input.data, input.getPosition(), input.getPosition() + length));
            input.skipBytes(length);
        }

        public void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData) {
            samples.add(timeUs + "/" + flags + "/" + size + "/" + offset);
        }
    }

    private final Sink sink = new Sink();

    @Test
    public void wrongBlockSizeIsRejected() {
        // Two channels of 16 bits need 4 bytes per block, so a block size of 3 is refused at
        // construction.
        assertThrows(ParsingException.class, () -> new WavTrackOutput(sink, sink, new WavHeader(2, 8000, 16, 3), "audio/raw", 2));
    }

    @Test
    public void startGivesSeekMapFormatAndDuration() throws Exception {
        WavTrackOutput output = new WavTrackOutput(sink, sink, new WavHeader(1, 8000, 16, 2), "audio/raw", 2);
        // The 2000 data bytes after a 44-byte header make 1000 two-byte frames, and at 8000 Hz
        // that is 125000 µs.
        output.start(44 + 2000, 44);
        // The seek map comes first, then the format, then the duration.
        assertEquals(List.of(sink.samples.get(0), output.format, 125000L), sink.samples);
        // 250 µs is exactly frame 2, found at byte 44 + 2×2 = 48, so both seek points are the
        // same.
        assertEquals("250@48", points(250));
        // 300 µs falls at 2.4 frames, between frame 2 (250 µs at 48) and frame 3 (375 µs at 50).
        assertEquals("250@48 375@50", points(300));
        // Far past the end, the point clamps to the last frame, 999: that is 124875 µs at 44 +
        // 1998 = 2042.
        assertEquals("124875@2042", points(10_000_000));
    }

    @Test
    public void wholeFramesAreTimedFromTheLastSeek() throws Exception {
        WavTrackOutput output = new WavTrackOutput(sink, sink, new WavHeader(2, 8000, 16, 4), "audio/raw", 2);
        // The reader claims every byte it is asked for without writing any, so only the counts
        // matter.
        InputReader input = (buffer, offset, length) -> length;
        // Ten bytes make two 4-byte blocks at time 0; the metadata size is 8 and the 2 leftover
        // bytes appear as the offset.
        output.readSamples(input, 10);
        // The 2 leftover bytes plus 6 new ones make two blocks timed at frame 2, which is 250 µs,
        // with nothing left over.
        output.readSamples(input, 6);
        output.seek(1000);
        // After the seek, timing restarts at 1000 µs. Five bytes make one block, with 1 byte left
        // over.
        output.readSamples(input, 5);
        assertEquals(List.of("0/1/8/2", "250/1/8/0", "1000/1/4/1"), sink.samples);
    }

    private String points(long timeUs) {
        var pair = ((SeekInfo) sink.samples.get(0)).getSeekPoints(timeUs);
        return pair.first.timeUs + "@" + pair.first.position
                + (pair.first == pair.second ? "" : " " + pair.second.timeUs + "@" + pair.second.position);
    }
}
