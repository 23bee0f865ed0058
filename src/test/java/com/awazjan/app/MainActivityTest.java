/*
 * These tests check MainActivity's channel registration and two of its channels through
 * Reply.send, which passes a method name and a JSON argument and captures the value or a
 * not-implemented answer. The device channel is tested for window brightness and media volume
 * round trips, the lower brightness limit and missing arguments. The update channel is tested for
 * queuing an APK download and opening the unknown-sources settings screen for the app.
 */
package com.awazjan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DEVICE = "com.awazjan.app/device_settings";
    private static final String UPDATE = "com.awazjan.app/app_update";

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startRegistersEveryChannel() throws Exception {
        // This call needs no configuration, so it shows that the auth channel was registered when
        // the activity started.
        assertEquals("2.14.23", Reply.send(activity, "com.awazjan.app/aliyun_fusion_auth", "sdkVersion", null).value);
        assertEquals(Boolean.TRUE, Reply.send(activity, DEVICE, "resetWindowBrightness", null).value);
        assertTrue(Reply.send(activity, UPDATE, "install", null).notImplemented);
        // An unknown method and an unregistered channel both answer not implemented rather than
        // failing.
        assertTrue(Reply.send(activity, "com.awazjan.app/hot_update", "other", null).notImplemented);
        assertTrue(Reply.send(activity, "com.awazjan.app/none", "other", null).notImplemented);
    }

    @Test
    public void deviceChannelSetsAndReadsBrightnessAndVolume() throws Exception {
        // Setting 0.01 reads back as 0.05, so the window brightness has a floor of 0.05.
        assertEquals(Boolean.TRUE, Reply.send(activity, DEVICE, "setWindowBrightness", "{\"value\":0.01}").value);
        assertEquals(0.05, (Double) Reply.send(activity, DEVICE, "getWindowBrightness", null).value, 1e-6);
        Reply.send(activity, DEVICE, "resetWindowBrightness", null);
        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 51);
        // After a reset, the reading falls back to the system setting scaled to 0 to 1: 51 / 255 =
        // 0.2.
        assertEquals(0.2, (Double) Reply.send(activity, DEVICE, "getWindowBrightness", null).value, 1e-6);

        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Boolean.TRUE, Reply.send(activity, DEVICE, "setMediaVolume", "{\"value\":0.5}").value);
        // The fraction is rounded to the nearest volume step. For example, a maximum of 15 gives
        // round(7.5) = 8.
        assertEquals(Math.round(max * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Reading back returns steps divided by the maximum, not the 0.5 that was requested.
        assertEquals((double) Math.round(max * 0.5) / max, (Double) Reply.send(activity, DEVICE, "getMediaVolume", null).value, 1e-6);

        // A missing value answers false instead of raising an error.
        assertEquals(Boolean.FALSE, Reply.send(activity, DEVICE, "setMediaVolume", null).value);
        assertEquals(Boolean.FALSE, Reply.send(activity, DEVICE, "setWindowBrightness", null).value);
        assertTrue(Reply.send(activity, DEVICE, "vibrate", null).notImplemented);
    }

    @Test
    public void downloadChannelEnqueuesTheApkAndAsksForInstallPermission() throws Exception {
        // A non-HTTPS URL answers false, and the single queued request counted below shows that
        // nothing was queued here.
        assertEquals(Boolean.FALSE, Reply.send(activity, UPDATE, "downloadApk", "{\"url\":\"file:///a.apk\"}").value);

        Map<?, ?> reply = (Map<?, ?>) Reply.send(activity, UPDATE, "downloadApk",
                "{\"url\":\"https://example.com/app.apk\",\"versionName\":\"2.0\"}").value;
        assertEquals(Boolean.TRUE, reply.get("started"));
        assertEquals(Boolean.TRUE, reply.get("installPermissionRequired"));
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // versionName becomes the title of the download request.
        assertEquals("2.0", shadowOf(shadowOf(manager).getRequest(0)).getTitle());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.intent.getAction());
        // The settings screen is opened for this app's own package, with the activity's request
        // code.
        assertEquals("package:com.awazjan.app", started.intent.getDataString());
        assertEquals(MainActivity.requestCode, started.requestCode);
        // Only one activity may have been started for a result.
        assertFalse(shadowOf(activity).getNextStartedActivityForResult() != null);
    }
}
