/*
 * Sets up method channels on a fresh messenger in onCreate. The app-update and device-settings
 * channels go to ChannelHandler instances, and the hot-update channel is handled inline. A
 * stagePatch call becomes a DownloadRequest built from its arguments, which runs with its result
 * callback in a TaskRunner on a new thread, off the main thread. The activity also enqueues APK
 * downloads through DownloadManager and opens the unknown-sources setting for this package.
 */
package com.awazjan.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.bridge.ChannelHandler;
import app.bridge.ProviderFactory;
import app.tasks.TaskHost;
import app.tasks.TaskRunner;
import app.update.AliyunNumberAuthHandler;
import app.update.DownloadRequest;

import channel.ChannelCall;
import channel.Messenger;
import channel.MethodChannel;

import state.Holder;

/** The start: creates the messenger and registers the handler of every channel on it. */
public class MainActivity extends Activity {
    /**
     * Set once when the class loads from the factory's create result, which must be an Integer;
     * requestInstallPermission passes it as the request code.
     */
    public static int requestCode = (Integer) new ProviderFactory(3).create();

    public Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate makes a new messenger, so handlers registered by an earlier activity
        // instance are not carried over.
        messenger = new Messenger();
        new AliyunNumberAuthHandler(this, messenger);
        new MethodChannel(messenger, "com.awazjan.app/app_update").setMethodCallHandler(new ChannelHandler(27, this));
        new MethodChannel(messenger, "com.awazjan.app/device_settings")
                .setMethodCallHandler(new ChannelHandler(26, new Holder(getSystemService(AudioManager.class), this)));
        // Built on the application context with a handler on the main looper; its store and upload
        // scheduler are passed as null here.
        TaskHost host = new TaskHost(getApplicationContext(), null, null, new Handler(Looper.getMainLooper()));
        new MethodChannel(messenger, "com.awazjan.app/hot_update").setMethodCallHandler((call, result) -> {
            // Only stagePatch is served on this channel; any other method is answered with
            // notImplemented.
            if (!"stagePatch".equals(call.method)) {
                result.notImplemented();
                return;
            }
            // Missing numbers become 0 and missing strings become empty, so an incomplete call
            // still builds a request; an argument of the wrong type throws ClassCastException
            // here.
            DownloadRequest request = new DownloadRequest(longArgument(call, "baseVersionCode"),
                    longArgument(call, "patchVersion"), longArgument(call, "size"), stringArgument(call, "abi"),
                    stringArgument(call, "url"), stringArgument(call, "sha256"), stringArgument(call, "signature"),
                    stringArgument(call, "engineVersion"));
            // Each call gets its own thread; the result callback travels with the task so it can
            // answer later.
            new Thread(new TaskRunner(host, request, result, 4)).start();
        });
    }

    /** Enqueues the APK at url with DownloadManager, titled with versionName, into the app's downloads folder. */
    public void startApkDownload(String url, String versionName) {
        // Saved as app-<versionName>.apk in the app's external Downloads folder, with a
        // notification that stays after the download completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(versionName)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "app-" + versionName + ".apk");
        getSystemService(DownloadManager.class).enqueue(request);
    }

    /** Opens the unknown-sources setting of this package, for a result with requestCode. */
    public void requestInstallPermission() {
        // The outcome returns to onActivityResult tagged with requestCode.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + getPackageName())), requestCode);
    }

    private static long longArgument(ChannelCall call, String name) {
        Object value = call.argument(name);
        // An absent argument gives 0; any Number is narrowed to long, so an Integer argument works
        // too.
        return value == null ? 0L : ((Number) value).longValue();
    }

    private static String stringArgument(ChannelCall call, String name) {
        Object value = call.argument(name);
        // An absent argument gives an empty string; a value that is not a String throws
        // ClassCastException.
        return value == null ? "" : (String) value;
    }
}
