/*
 * These tests drive ChannelHandler, which is built from an integer and a target object, through
 * its entry points: onFrame, accept, toSampleIndex and applyTo. Each test checks where the results
 * land, whether in recording sinks, cue timelines, listeners, stats objects, a schedule holder or
 * the shared audio release state. Each test pairs an integer with the kind of target that case is
 * expected to handle. Caption frames are written as hex strings and parsed into ParsableBytes. The
 * sinks record each sample's bytes, then a time/flags/size/offset string. The last test sets
 * AudioManagerLock's static fields itself, because the handler reads and changes them.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import analytics.PlaybackStats;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import app.tasks.TaskRunner;

import audio.AudioPlayer;
import audio.wav.WavTrackOutputTest.Sink;

import audiosink.AudioManagerLock;

import cues.CueGroup;

import encoding.CueEncoder;

import entry.ItemEntry;

import extractor.StreamMetadata;

import items.ItemCollection;
import items.ItemList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Executors;

import media.AudioAttrs;
import media.MediaMetadata;
import media.PlaybackParams;
import media.PlayerListener;
import media.VideoSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.DecoderCounts;
import player.PlayerState;

import queue.SessionQueue;

import readers.ElementaryReader;

import schedule.SchedulerState;

import session.SessionBase;
import session.SessionHandler;

import source.LoadData;

import streams.PayloadReader;

import subtitles.CueTimeline;
import subtitles.TimedCues;

import tracking.ScheduleHolder;

import util.ParsableBytes;

@RunWith(RobolectricTestRunner.class)
public class MediaEventsTest {
    @Test
    public void flaggedGa94CaptionsReachEveryOutput() {
        // Two sinks show that one frame is written to every output in the array, not just the
        // first.
        Sink[] both = {new Sink(), new Sink()};
        // The frame is built in three pieces so the middle piece can be sent alone below, and so
        // one replace can vary a single pair of digits.
        String ga94 = "0410b500314741393403" + "42ff010203040506" + "80";
        // Each of the first three calls must write the six payload bytes, then a metadata string
        // carrying the frame time passed here, flags 1, size 6 and offset 0.
        new ChannelHandler(1, new ElementaryReader(both)).onFrame(7, bytes(ga94));
        new ChannelHandler(25, new PayloadReader(both)).onFrame(8, bytes(ga94));
        new ChannelHandler(3, new PayloadReader(both)).onFrame(9, bytes("42ff010203040506"));
        // Changing one digit pair in the frame must produce no output at all, because the expected
        // list has no entry for time 5.
        new ChannelHandler(1, new ElementaryReader(both)).onFrame(5, bytes(ga94.replace("3934", "3935")));
        // A bare payload with a different leading byte must also produce nothing at time 5.
        new ChannelHandler(3, new PayloadReader(both)).onFrame(5, bytes("02ff010203040506"));
        String cc = "010203040506";
        for (Sink sink : both) {
            // The bytes of each sample come before its metadata, and both sinks must hold the
            // identical sequence.
            assertEquals(List.of(cc, "7/1/6/0", cc, "8/1/6/0", cc, "9/1/6/0"), sink.samples);
        }
    }

    @Test
    public void cuesEndingFromThresholdAreWritten() {
        ItemList cues = new ItemList();
        cues.add("hi");
        Sink track = new Sink();
        // The timeline writes to track and is given 1000, which the test name treats as the
        // threshold that cue ends are compared against.
        CueTimeline timeline = new CueTimeline(track, 1000);
        // Read as start 0 and duration 999, this cue ends at 999, below the 1000 threshold, so no
        // sample is expected from it.
        new ChannelHandler(6, timeline).accept(new TimedCues(cues, 0, 999));
        // Start 500 plus duration 500 ends exactly at 1000, so this cue is written at time 500.
        new ChannelHandler(6, timeline).accept(new TimedCues(cues, 500, 500));
        // The threshold here is one above Long.MIN_VALUE, so any cue end reaches it and the cue is
        // written at its start time, 9.
        new ChannelHandler(6, new CueTimeline(track, -9223372036854775807L)).accept(new TimedCues(cues, 9, 500));
        // Both accepted cues are kept in pending, whether or not they were written.
        assertEquals(2, timeline.pending.size());
        // Both written samples carry the same bytes: CueEncoder output for 500 and the cue list,
        // which matches the shared duration of 500.
        String hex = HexFormat.of().formatHex(CueEncoder.encode(500, cues));
        assertEquals(List.of(hex, "500/1/16/0", hex, "9/1/16/0"), track.samples);

        ItemList list = new ItemList();
        TimedCues timed = new TimedCues(cues, 0, 1);
        // With 0 and a plain ItemList as the target, accept adds the TimedCues object itself to
        // the list.
        new ChannelHandler(0, list).accept(timed);
        assertEquals(List.of(timed), list);
    }

    @Test
    public void sampleIndexIsClamped() {
        // Read as 44100 Hz and 100 samples: -50 clamps to 0, and 1000 µs gives 44.1, truncated to
        // 44. Ten seconds would give 441000, which clamps to the last index, 99.
        ChannelHandler handler = new ChannelHandler(0, new StreamMetadata(44100, 100));
        assertEquals(0, handler.toSampleIndex(-50));
        assertEquals(44, handler.toSampleIndex(1000));
        assertEquals(99, handler.toSampleIndex(10_000_000));
    }

    @Test
    public void playerEventsReachListenerAndStats() {
        List<Object> calls = new ArrayList<>();
        // The proxy records the first argument of every call, whichever listener method it is, so
        // calls lists what was delivered, in order.
        PlayerListener listener = (PlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlayerListener.class}, (proxy, method, args) -> calls.add(args[0]));
        PlaybackParams params = new PlaybackParams();
        Object[] events = {params, new AudioAttrs(), new CueGroup(), new PlayerState(params), new MediaMetadata(), List.of()};
        for (int i = 0; i < events.length; i++) {
            // The integers 12 to 17 are paired one to one with the six events in the array.
            new ChannelHandler(12 + i, events[i]).applyTo(listener);
        }
        // The PlayerState event reaches the listener as the PlaybackParams it was built from, so
        // the expected entry is swapped before comparing.
        events[3] = params;
        assertEquals(List.of(events), calls);

        PlaybackStats stats = new PlaybackStats();
        VideoSize size = new VideoSize();
        DecoderCounts counts = new DecoderCounts();
        counts.droppedBuffers = 2;
        counts.skippedBuffers = 3;
        new ChannelHandler(19, size).applyTo(stats);
        new ChannelHandler(20, counts).applyTo(stats);
        // The same counts are applied twice, so the totals accumulate: 2+2 gives 4 dropped and 3+3
        // gives 6 skipped. Video size and load type are simply stored.
        new ChannelHandler(20, counts).applyTo(stats);
        new ChannelHandler(21, new LoadData(5)).applyTo(stats);
        assertEquals(List.of(size, 4L, 6L, 5),
                List.of(stats.videoSize, stats.totalDroppedBuffers, stats.totalSkippedBuffers, stats.loadDataType));
    }

    @Test
    public void queueHolderTracksItems() {
        ItemEntry a = new ItemEntry(), b = new ItemEntry(), c = new ItemEntry();
        ItemList items = new ItemList();
        items.add(a);
        items.add(b);
        ScheduleHolder holder = new ScheduleHolder();
        track(holder, new SchedulerState(b), items, c);
        // Clearing the caller's list after tracking must not change holder.items, so the holder
        // cannot share that list object.
        items.clear();
        assertEquals(List.of(a, b), holder.items);
        SchedulerState last = new SchedulerState(null);
        // The second run passes a null item state, an empty list and a selection of a. The
        // assertion shows that current keeps b and selected keeps c from the first run, while
        // items and state take the new values.
        track(holder, last, items, a);
        assertEquals(List.of(List.of(), a, c, b, last), List.of(holder.items, holder.head, holder.selected,
                holder.current, holder.state));
    }

    @Test
    public void lastReleaseShutsExecutor() {
        var executor = Executors.newSingleThreadExecutor();
        // The static release state is shared with the code under test. Starting the count at 2
        // means the first release leaves 1 and the second reaches 0.
        AudioManagerLock.releaseExecutor = executor;
        AudioManagerLock.pendingReleases = 2;
        int[] told = {0};
        for (int pending = 1; pending >= 0; pending--) {
            // music stream, mono, 16-bit PCM
            AudioTrack track = new AudioTrack(3, 8000, 4, 2, 800, AudioTrack.MODE_STREAM);
            // Data is queued before the release, yet the playback head must still read 0
            // afterwards.
            track.write(new byte[400], 0, 400);
            new TaskRunner(track, new Handler(Looper.getMainLooper()), (AudioPlayer) () -> told[0]++, 2).run();
            // Only the release that brings the count to zero may shut the executor and clear the
            // static reference; the earlier release must leave both in place.
            assertEquals(Arrays.asList(0, AudioTrack.STATE_UNINITIALIZED, pending, pending == 0, pending == 0 ? null : executor),
                    Arrays.asList(track.getPlaybackHeadPosition(), track.getState(), AudioManagerLock.pendingReleases,
                            executor.isShutdown(), AudioManagerLock.releaseExecutor));
        }
        // Idling the main looper runs anything posted to it, and only then are the callback calls
        // counted: one per release.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, told[0]);
    }

    private static void track(ScheduleHolder holder, SchedulerState state, ItemList items, ItemEntry selected) {
        // The session always reports the given state, so each call controls what the queue sees as
        // the current scheduler state.
        SessionQueue queue = new SessionQueue(holder, (SessionBase) () -> state);
        // The runner is given the queue's handler, a collection that yields items, the selected
        // entry and the value 1.
        new TaskRunner(new SessionHandler(queue), (ItemCollection) () -> items, selected, 1).run();
    }

    /**
     * The hex text must have an even number of digits, or parseHex throws.
     */
    private static ParsableBytes bytes(String hex) {
        return new ParsableBytes(HexFormat.of().parseHex(hex));
    }
}
