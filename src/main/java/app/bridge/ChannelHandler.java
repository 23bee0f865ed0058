/*
 * One class serves many unrelated callback interfaces, including caption frames, cue consumers,
 * sample-time conversion, IME content commits, channel method calls, view class matching,
 * key-event replies, listener events and database tasks. The kind fixed at construction picks
 * which branch runs and what type payload is cast to. A kind that does not match its payload fails
 * with a ClassCastException at the first cast. Some callbacks switch on kind, while others always
 * assume one payload type. Callers must therefore pair each kind with the interface method that
 * expects it.
 */
package app.bridge;

import analytics.EventTime;
import analytics.PlaybackStats;

import android.app.Activity;
import android.content.ClipData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import app.tasks.TaskHost;

import channel.ChannelCall;
import channel.MethodHandler;
import channel.ReplyHandler;

import com.awazjan.app.MainActivity;

import content.ContentBuilder;
import content.LegacyContentBuilder;
import content.PlatformContentBuilder;
import content.ViewContent;

import cues.CueGroup;

import encoding.CueEncoder;

import errors.Checks;

import event.EventPayload;

import extractor.CaptionReader;
import extractor.SampleTimeConverter;
import extractor.StreamMetadata;

import guard.DatabaseTask;

import input.ContentInfo;
import input.InputContent;

import items.ItemList;
import items.ItemStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import keys.KeyEventCallback;

import loading.LoadEvent;

import maps.MapBuilder;

import mathutil.MathUtil;

import media.AudioAttrs;
import media.MediaMetadata;
import media.PlaybackParams;
import media.PlayerListener;
import media.VideoSize;

import org.json.JSONException;
import org.json.JSONObject;

import player.DecoderCounts;
import player.PlayerState;

import priority.PriorityCodes;

import ranges.Bounds;

import readers.ElementaryReader;

import results.ResultCallback;

import source.LoadData;

import state.Holder;

import storage.EventStore;

import streams.PayloadReader;

import strings.TextMatch;

import subtitles.CueTimeline;
import subtitles.EncodedCues;
import subtitles.TimedCues;

import tuples.Pair;

import upload.Uploader;

import util.ListenerEvent;
import util.ParsableBytes;
import util.ValueConsumer;

import views.ViewPredicate;

import widgets.EditTextView;

public final class ChannelHandler
		implements DatabaseTask, ListenerEvent, ViewPredicate, ValueConsumer, SampleTimeConverter, MethodHandler, ReplyHandler {
	/**
	 * Selects the behaviour. Two constructors hard-code it: 22 for the timestamp form and 21 for
	 * the load-error form.
	 */
	public final int kind;
	/**
	 * Its runtime type must match what the branch for kind casts it to, such as CueTimeline for
	 * kind 6 or Holder for channel methods other than kind 27.
	 */
	public final Object payload;

	/**
	 * Kinds 1 and 25 send the frame to CaptionReader.consume with the outputs of an
	 * ElementaryReader or a PayloadReader. Every other kind sends it to consumeCcData instead.
	 */
	public void onFrame(long timeUs, ParsableBytes outputBuffer) {
		switch (this.kind) {
			case 1:
				ElementaryReader elementaryReader = (ElementaryReader) this.payload;
				CaptionReader.consume(
						timeUs,
						outputBuffer,
						elementaryReader.outputs);
				break;
			case 25:
				PayloadReader payloadReader = (PayloadReader) this.payload;
				CaptionReader.consume(
						timeUs,
						outputBuffer,
						payloadReader.outputs);
				break;
			// Any other kind reaches here, so the payload must be a PayloadReader even though kind
			// is not checked.
			default:
				PayloadReader ccDataReader = (PayloadReader) this.payload;
				CaptionReader.consumeCcData(
						timeUs,
						outputBuffer,
						ccDataReader.outputs);
		}
	}

	@Override
	public void accept(Object obj) {
		switch (this.kind) {
			// Encodes the cues with their duration and always queues the result on the timeline.
			// It is also passed to output when no threshold is set, or when the cue ends at or
			// after the threshold.
			case 6:
				CueTimeline timeline = (CueTimeline) this.payload;
				TimedCues timedCues = (TimedCues) obj;
				long startTimeUs = timedCues.startTimeUs;
				ItemStore cues = timedCues.cues;
				byte[] encoded =
						CueEncoder.encode(timedCues.durationUs, cues);
				EncodedCues encodedCues = new EncodedCues(startTimeUs, encoded);
				timeline.pending.add(encodedCues);
				long thresholdUs = timeline.thresholdUs;
				// Example: with thresholdUs 5000000, a cue ending at 4000000 is only queued, while
				// one ending at 5000000 is also output. The sentinel value lets every cue through.
				if (thresholdUs == -9223372036854775807L || timedCues.endTimeUs >= thresholdUs) {
					timeline.output(encodedCues);
				}
				return;
			// Every kind other than 6 just appends the TimedCues to the ItemList payload.
			default:
				((ItemList) this.payload).add((TimedCues) obj);
				break;
		}
	}

	@Override
	public long toSampleIndex(long timeUs) {
		StreamMetadata metadata = (StreamMetadata) this.payload;
		// Converts microseconds to a sample index and clamps it to the valid range. Example:
		// 500000 us at 44100 Hz gives 22050. A negative time gives 0, and anything past the end
		// gives totalSamples - 1.
		return MathUtil.clamp(timeUs * metadata.sampleRate / 1000000, 0L, metadata.totalSamples - 1);
	}

	public boolean commitContent(InputContent inputContent, int flags, Bundle bundle) {
		EditTextView view = (EditTextView) this.payload;
		int sdk = Build.VERSION.SDK_INT;
		// On API 25 and above, when the read-grant flag is set, permission must be granted before
		// the content is touched. If requestPermission throws, the content is refused and false is
		// returned.
		if (sdk >= Build.VERSION_CODES.N_MR1 && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
			try {
				inputContent.info.requestPermission();
			} catch (Exception e) {
				Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
				return false;
			}
			Parcelable parcelable = (Parcelable) inputContent.info.unwrap();
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				// The bundle is copied so that adding the extra below does not change the caller's
				// bundle.
				bundle = new Bundle(bundle);
			}
			bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
		}
		ContentInfo info = inputContent.info;
		ClipData data = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
		ContentBuilder builder;
		// API 31 and above wrap the clip in the platform builder. Older releases fill the legacy
		// builder's fields directly. Both tag the content with the input-method source.
		if (sdk >= Build.VERSION_CODES.S) {
			builder = new PlatformContentBuilder(data, android.view.ContentInfo.SOURCE_INPUT_METHOD);
		} else {
			LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
			builder = legacyBuilder;
			legacyBuilder.clip = data;
			legacyBuilder.source = android.view.ContentInfo.SOURCE_INPUT_METHOD;
		}
		builder.setLinkUri(info.getLinkUri());
		builder.setExtras(bundle);
		// Returns true only when ViewContent.receive returns null for the built content.
		return ViewContent.receive(view, builder.build()) == null;
	}

	/**
	 * Fixed kind 22 with obj as payload. Only obj is stored; eventTime and timestamp are not kept.
	 */
	public ChannelHandler(EventTime eventTime, Object obj, long timestamp) {
		this.kind = 22;
		this.payload = obj;
	}

	public ChannelHandler(EventTime eventTime, Object obj,
			int kind) {
		this.kind = kind;
		this.payload = obj;
	}

	public ChannelHandler(int kind, Object obj) {
		this.kind = kind;
		this.payload = obj;
	}

	/**
	 * Fixed kind 21 with loadData as payload, which applyTo case 21 reads to set the stats' data
	 * type.
	 */
	public ChannelHandler(EventTime eventTime, LoadEvent loadEvent,
			LoadData loadData, IOException error, boolean wasCanceled) {
		this.kind = 21;
		this.payload = loadData;
	}

	@Override
	public void onMethodCall(final ChannelCall call, final ResultCallback result) {
		boolean success = false;
		int maxBrightness = 1;
		if (this.kind != 27) {
			Holder holder = (Holder) this.payload;
			AudioManager audioManager = (AudioManager) holder.value;
			Activity activity = holder.target;
			String method = call.method;
			if (!method.equals("getWindowBrightness")) {
				if (!method.equals("getMediaVolume")) {
					if (!method.equals("setMediaVolume")) {
						if (!method.equals("resetWindowBrightness")) {
							if (!method.equals("setWindowBrightness")) {
								result.notImplemented();
								return;
							}
							// setWindowBrightness passes the value through Bounds.atLeast with
							// 0.05 before writing it as the window override. A missing value
							// leaves the window unchanged and replies false.
							Double level = (Double) call.argument("value");
							if (level != null) {
								double clamped =
										Bounds.atLeast(level.doubleValue(), 0.05d);
								WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
								attributes.screenBrightness = (float) clamped;
								activity.getWindow().setAttributes(attributes);
								success = true;
							}
							result.success(success);
							return;
						}
						WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
						// Setting -1 removes the window's brightness override. getWindowBrightness
						// relies on this, treating any negative value as no override.
						attributes.screenBrightness = -1.0f;
						activity.getWindow().setAttributes(attributes);
						result.success(true);
						return;
					}
					// setMediaVolume takes a fraction of the maximum music volume. Example: 0.5
					// with a maximum of 15 scales to 7.5, which rounds to index 8. A missing value
					// or a non-positive maximum replies false.
					Double volume = (Double) call.argument("value");
					if (volume != null) {
						int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						if (streamMaxVolume > 0) {
							double scaled = Bounds.atLeast(volume.doubleValue(), 0.0d) * streamMaxVolume;
							// A NaN value goes to Checks.fail, and the method returns without
							// sending a reply.
							if (Double.isNaN(scaled)) {
								Checks.fail("Cannot round NaN value.");
								return;
							}
							int volumeIndex;
							// Saturates to the int range before rounding, so huge inputs cannot
							// wrap around.
							if (scaled > Integer.MAX_VALUE) {
								volumeIndex = Integer.MAX_VALUE;
							} else {
								volumeIndex = scaled < Integer.MIN_VALUE ? Integer.MIN_VALUE
										: (int) Math.round(scaled);
							}
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, 0);
							success = true;
						}
					}
					result.success(success);
					return;
				}
				// getMediaVolume returns the current volume as a fraction, for example 6 of 15
				// gives 0.4. A zero maximum returns 0.0 instead of dividing by zero.
				int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				result.success(
						(streamMaxVolume > 0 ? (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / streamMaxVolume : 0.0d));
				return;
			}
			// getWindowBrightness returns a non-negative window override as is. Otherwise it falls
			// back to the system setting.
			float brightness = activity.getWindow().getAttributes().screenBrightness;
			double level;
			if (brightness >= 0.0f) {
				level = brightness;
			} else {
				// No window override: derive the level from the system setting
				level = 0.5d;
				try {
					int current = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					// The maximum comes from the framework resource if it exists, defaults to 255
					// if it does not, and stays 1 if the configured value is below 1. Example: a
					// setting of 128 with a maximum of 255 gives about 0.502.
					int identifier = activity.getResources()
							.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
					if (identifier == 0) {
						maxBrightness = 255;
					} else {
						int configured = activity.getResources().getInteger(identifier);
						if (configured >= 1) {
							maxBrightness = configured;
						}
					}
					// Bounds.atMost is applied to the setting with maxBrightness before dividing,
					// so a setting above the maximum does not produce a fraction over 1.
					level = (double) Bounds.atMost(current, maxBrightness) / maxBrightness;
				} catch (Settings.SettingNotFoundException e) {
					// keeps the 0.5 default
				}
			}
			result.success(level);
			return;
		}
		MainActivity mainActivity = (MainActivity) this.payload;
		if (!call.method.equals("downloadApk")) {
			result.notImplemented();
			return;
		}
		// Missing arguments become empty strings. An empty url then fails the scheme check below.
		String url = (String) call.argument("url");
		if (url == null) {
			url = "";
		}
		String versionName = (String) call.argument("versionName");
		if (versionName == null) {
			versionName = "";
		}
		// Only URLs starting with an http or https prefix proceed. Anything else replies with a
		// plain false and starts nothing.
		if (!TextMatch.startsWith(url, "https://", false) && !TextMatch.startsWith(url, "http://", false)) {
			result.success(Boolean.FALSE);
			return;
		}
		try {
			mainActivity.startApkDownload(url, versionName);
			// From API 26, the install permission is requested only when the app cannot yet
			// request package installs. Below API 26 it is never required.
			boolean installPermissionRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& !mainActivity.getPackageManager().canRequestPackageInstalls();
			if (installPermissionRequired) {
				mainActivity.requestInstallPermission();
			}
			result.success(MapBuilder.mapOf(new Pair[] {
					new Pair("started", Boolean.TRUE),
					new Pair("installPermissionRequired", Boolean.valueOf(installPermissionRequired)),
			}));
		} catch (Exception e) {
			// Any exception from the start or the permission steps replies with a map holding only
			// started=false. This differs from the plain Boolean sent for a rejected URL.
			result.success(Collections.singletonMap("started", Boolean.FALSE));
		}
	}

	@Override
	public boolean matchesAnyClass(View view) {
		Class[] classes = (Class[]) this.payload;
		for (Class cls : classes) {
			if (cls.isInstance(view)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMessageReply(Object obj) {
		ChannelHandler channelHandler = (ChannelHandler) this.payload;
		boolean handled = false;
		if (obj != null) {
			try {
				handled = ((JSONObject) obj).getBoolean("handled");
			} catch (JSONException e) {
				Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
			}
		}
		KeyEventCallback callback = (KeyEventCallback) channelHandler.payload;
		callback.onKeyEventHandled(handled);
	}

	@Override
	public void applyTo(Object obj) {
		switch (this.kind) {
			case 12:
				((PlayerListener) obj).onParametersChanged((PlaybackParams) this.payload);
				break;
			case 13:
				((PlayerListener) obj).onAttributesChanged((AudioAttrs) this.payload);
				break;
			case 14:
				((PlayerListener) obj).onCueGroup((CueGroup) this.payload);
				break;
			case 15:
				((PlayerListener) obj).onParametersChanged(((PlayerState) this.payload).info.parameters);
				break;
			case 16:
				((PlayerListener) obj).onMetadata((MediaMetadata) this.payload);
				break;
			case 17:
				((PlayerListener) obj).onCues((List) this.payload);
				break;
			case 19:
				PlaybackStats stats = (PlaybackStats) obj;
				VideoSize videoSize = (VideoSize) this.payload;
				stats.videoSize = videoSize;
				break;
			case 20:
				PlaybackStats stats2 = (PlaybackStats) obj;
				DecoderCounts counts = (DecoderCounts) this.payload;
				// The counts accumulate across events rather than replacing earlier totals.
				stats2.totalDroppedBuffers += counts.droppedBuffers;
				stats2.totalSkippedBuffers += counts.skippedBuffers;
				break;
			case 21:
				PlaybackStats stats3 = (PlaybackStats) obj;
				LoadData loadData = (LoadData) this.payload;
				stats3.loadDataType = loadData.dataType;
				break;
			default:
				((PlaybackStats) obj).getClass();
				break;
		}
	}

	@Override
	public Object runDatabaseTask() {
		switch (this.kind) {
			case 2:
				EventStore eventStore = ((Uploader) this.payload).store;
				SQLiteDatabase database = eventStore.getDatabase();
				database.beginTransaction();
				try {
					// Both statements share one transaction. Without setTransactionSuccessful,
					// endTransaction rolls back, so a failure in either leaves both tables
					// untouched.
					database.compileStatement("DELETE FROM log_event_dropped").execute();
					database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime())
							.execute();
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
				return null;
			default:
				final TaskHost host = (TaskHost) this.payload;
				SQLiteDatabase db = host.store.getDatabase();
				db.beginTransaction();
				ArrayList<EventPayload> payloads;
				try {
					// The join keeps only contexts with at least one event. DISTINCT collapses the
					// duplicate rows produced when a context has many events.
					Cursor cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
					try {
						payloads = new ArrayList<>();
						while (cursor.moveToNext()) {
							Holder builder = EventPayload.builder();
							builder.setName(cursor.getString(1));
							builder.value = PriorityCodes.fromValue(cursor.getInt(2));
							String extras = cursor.getString(3);
							// Extras are stored as Base64 text and decoded here. A null column
							// stays null.
							builder.extra = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
							payloads.add(builder.build());
						}
					} finally {
						// The cursor is closed before the transaction ends, even if reading a row
						// throws.
						cursor.close();
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Scheduling happens only after the transaction has ended, using the collected
				// list.
				for (EventPayload payload : payloads) {
					host.uploadScheduler.schedule(payload, 1, false);
				}
				return null;
		}
	}
}
