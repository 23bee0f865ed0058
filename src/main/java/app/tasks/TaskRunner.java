/*
 * Runs one of six kinds of small background or callback jobs, picked by an integer task id, with
 * up to three untyped arguments cast back to their real types inside run(). Ids 0 to 5 handle
 * event scheduling through a named transport backend, refreshing a session schedule holder,
 * releasing an audio track, closing out a pending phone-number auth request, validating and
 * staging a downloaded native-library patch, and starting an emoji font load. Any other id
 * restores saved view-entry state. No state is kept between runs beyond the three arguments; all
 * shared state lives in the objects passed in or in static holders such as the audio release lock.
 */
package app.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.update.AliyunNumberAuthHandler;
import app.update.DownloadRequest;
import app.update.PatchDescriptor;
import app.update.PatchStore;
import app.update.StageReply;
import app.update.StageResult;

import audio.AudioPlayer;

import audiosink.AudioManagerLock;
import audiosink.TaskSource;

import backend.TransportBackend;

import collections.ArrayViews;


import dispatch.DispatchTask;

import emoji.FontLoader;
import emoji.FontProviders;
import emoji.FontProviderConfig;
import emoji.LoadCallback;

import entry.ItemEntry;

import event.EventData;
import event.EventPayload;

import files.TextFiles;

import fonts.FontInitializer;

import items.ItemCollection;
import items.ItemList;
import items.ItemStore;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import json.PatchJson;

import loader.LoaderCallback;

import org.json.JSONObject;

import queue.SessionQueue;

import result.Failure;

import results.ResultCallback;

import schedule.ScheduleConfig;

import session.SessionBase;
import session.SessionHandler;

import sink.EventSink;

import support.StringBuilders;

import text.TextCharsets;
import text.TextUtils;

import tracking.ScheduleHolder;

import view.EntryState;
import view.ViewController;
import view.ViewEntry;
import view.ViewHolder;
import view.ViewRegistry;
import view.ViewState;

public final class TaskRunner implements Runnable {

    // Selects which task run() performs.
    public final int taskId;
    /**
     * These three fields hold the task's arguments, and their meaning depends on taskId. For id 4,
     * for example, they are the host, the download request and the result callback, in that order.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds a task-0 runner that stores the scheduler, payload and event in first, second and
     * third.
     */
    public TaskRunner(EventScheduler scheduler, EventPayload payload, TaskSource source, EventData event) {
        this.taskId = 0;
        this.first = scheduler;
        this.second = payload;
        this.third = event;
    }

    @Override
    public final void run() {
        try {
            switch (this.taskId) {
                case 0 -> {
                    EventScheduler scheduler = (EventScheduler) this.first;
                    EventPayload payload = (EventPayload) this.second;
                    String backendName = payload.backendName;
                    EventData event = (EventData) this.third;
                    Logger logger = EventScheduler.LOGGER;
                    try {
                        // The backend is looked up by the payload's name. A missing backend only
                        // logs a warning, and any exception is logged rather than rethrown, so a
                        // failed schedule never escapes run().
                        EventSink sink = scheduler.backendRegistry.get(backendName);
                        if (sink == null) {
                            String message = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(message);
                        } else {
                            EventData decorated = ((TransportBackend) sink).decorate(event);
                            // The decorated event, not the original one, is what runs inside the
                            // guard's critical section.
                            scheduler.guard.runCriticalSection(new SchedulerTask(scheduler, payload, decorated, 0));
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                    }
                }
                case 1 -> {
                    SessionHandler handler = (SessionHandler) this.first;
                    ItemCollection collection = (ItemCollection) this.second;
                    ItemEntry selected = (ItemEntry) this.third;
                    SessionQueue sessionQueue = handler.queue;
                    ItemStore storedItems = collection.items();
                    ScheduleHolder holder = sessionQueue.holder;
                    ScheduleConfig config = sessionQueue.config;
                    // The holder always gets a fresh copy of the stored items. When the store is
                    // empty, head and selected keep whatever values they had before.
                    holder.items = ItemList.copyOf(storedItems);
                    if (!storedItems.isEmpty()) {
                        holder.head = (ItemEntry) storedItems.get(0);
                        holder.selected = selected;
                    }
                    // current is resolved only while it is still null, so later runs keep the
                    // first resolved value and only push new state through update().
                    if (holder.current == null) {
                        holder.current = ScheduleHolder.resolve(config, holder.items,
                                holder.head, holder.state);
                    }
                    holder.update(((SessionBase) config).getState());
                }
                case 2 -> {
                    AudioTrack audioTrack = (AudioTrack) this.first;
                    Handler handler = (Handler) this.second;
                    AudioPlayer player = (AudioPlayer) this.third;
                    try {
                        // flush and release sit in try so that the finally block still posts the
                        // follow-up and decrements the shared counter if release throws.
                        audioTrack.flush();
                        audioTrack.release();
                    } finally {
                        // The post is skipped when the handler's looper thread has died, because a
                        // message posted to a dead looper would never run.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new DispatchTask(21, player));
                        }
                        synchronized (AudioManagerLock.releaseLock) {
                            // The last pending release shuts the shared executor down.
                            if (--AudioManagerLock.pendingReleases == 0) {
                                ExecutorService executor = AudioManagerLock.releaseExecutor;
                                executor.shutdown();
                                // Clearing the reference under the same lock means no later reader
                                // gets an executor that has already been shut down.
                                AudioManagerLock.releaseExecutor = null;
                            }
                        }
                    }
                }
                case 3 -> {
                    AliyunNumberAuthHandler authHandler = (AliyunNumberAuthHandler) this.first;
                    String code = (String) this.second;
                    String message = (String) this.third;
                    // The login UI is hidden and closed before the error is reported. Each call
                    // re-checks authHelper so a null helper is simply skipped.
                    if (authHandler.authHelper != null) {
                        authHandler.authHelper.hideLoginLoading();
                    }
                    if (authHandler.authHelper != null) {
                        authHandler.authHelper.quitLoginPage();
                    }
                    ResultCallback pending = authHandler.pendingResult;
                    if (pending != null) {
                        // The code passes through sanitizeCode before it reaches the caller, while
                        // the message is passed unchanged. The pending callback is then cleared so
                        // the request cannot be answered twice.
                        pending.error(AliyunNumberAuthHandler.sanitizeCode(code), message, null);
                    }
                    authHandler.pendingResult = null;
                    authHandler.verificationPending = false;
                    if (authHandler.authHelper != null) {
                        authHandler.authHelper.setAuthListener(null);
                    }
                    authHandler.authHelper = null;
                }
                case 4 -> {
                    TaskHost host = (TaskHost) this.first;
                    DownloadRequest request = (DownloadRequest) this.second;
                    ResultCallback callback = (ResultCallback) this.third;
                    PatchStore store = PatchStore.INSTANCE;
                    Context context = host.context;
                                        // The request's base version code must equal the installed
                                        // app's version code. On API 28 and later the long version
                                        // code is used; earlier releases only expose the int
                                        // versionCode.
                                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Checks run in a fixed order and the first failure wins. A request with the
                    // right base version but patchVersion 0 is rejected as invalid_patch_version
                    // before its ABI, engine, size or hash are looked at.
                    String rejection;
                    if (request.baseVersionCode != (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
                            : packageInfo.versionCode)) {
                        rejection = "base_version_mismatch";
                    } else if (request.patchVersion <= 0L) {
                        rejection = "invalid_patch_version";
                    } else if (!request.abi.equals(PatchStore.currentAbi())) {
                        rejection = "abi_mismatch";
                    } else if (!request.engineVersion.equals("0cd610717bde95fd88343c64f81c11ba4e5c0010")) {
                        rejection = "engine_version_mismatch";
                    } else {
                        long size = request.size;
                        // The size must be positive and at most 314572800 bytes (300 × 1024 ×
                        // 1024). Both 0 and 314572801 give invalid_size.
                        if (size > 0L && size <= 314572800L) {
                            // The hash must be exactly 64 hex digits of either case, with nothing
                            // else around them.
                            Pattern pattern = Pattern.compile("^[0-9a-fA-F]{64}$");
                            if (!pattern.matcher(request.sha256).matches()) {
                                rejection = "invalid_sha256";
                            } else if (TextUtils.isBlank(request.signature)) {
                                rejection = "signature_missing";
                            } else {
                                Object parsed;
                                try {
                                    // The URL parse result is either a URL or a Failure that wraps
                                    // the thrown error. A Failure maps to null, which gives
                                    // invalid_url.
                                    parsed = new URL(request.url);
                                } catch (Throwable e) {
                                    parsed = new Failure(e);
                                }
                                URL url = (URL) (parsed instanceof Failure ? null : parsed);
                                if (url == null) {
                                    rejection = "invalid_url";
                                } else if (!url.getProtocol().toLowerCase(Locale.ROOT).equals("https")) {
                                    rejection = "https_required";
                                } else {
                                    rejection = null;
                                }
                            }
                        } else {
                            rejection = "invalid_size";
                        }
                    }
                    StageResult result;
                    if (rejection != null) {
                        Log.w("KatranHotUpdate", "patch=" + request.patchVersion + " rejected before download: " + rejection);
                        result = new StageResult(false, rejection, request.patchVersion);
                    } else {
                        File rootDir = PatchStore.rootDir(context);
                        // The labeled block lets the patch_not_newer branch leave the staging
                        // steps with result already set, while still reaching the post at the end.
                        stage: {
                            // Descriptor files are read while holding the store lock, the same
                            // lock taken when pending.json is written below, so a read never
                            // overlaps that write.
                            synchronized (store) {
                                Iterable<String> names = ArrayViews.asIterable(new String[]{"active.json", "pending.json",
                                        "launching.json", "rejected.json"});
                                ArrayList<PatchDescriptor> descriptors = new ArrayList<>();
                                for (String name : names) {
                                    File descriptorFile = new File(rootDir, name);
                                    PatchDescriptor descriptor;
                                    try {
                                        // A descriptor file that is missing, unreadable or holds
                                        // bad JSON is treated as absent, not as an error.
                                        if (descriptorFile.isFile()) {
                                            String text = TextFiles.readText(descriptorFile, TextCharsets.UTF_8);
                                            descriptor = PatchJson.parseDescriptor(new JSONObject(text));
                                        } else {
                                            descriptor = null;
                                        }
                                    } catch (Exception e) {
                                        descriptor = null;
                                    }
                                    if (descriptor != null) {
                                        descriptors.add(descriptor);
                                    }
                                }
                                ArrayList<PatchDescriptor> matching = new ArrayList<>();
                                for (PatchDescriptor descriptor : descriptors) {
                                    // Only descriptors with the same base version code, ABI and
                                    // engine version as the request count toward the newest known
                                    // patch.
                                    if (descriptor.baseVersionCode == request.baseVersionCode && descriptor.abi.equals(request.abi)
                                            && descriptor.engineVersion.equals(request.engineVersion)) {
                                        matching.add(descriptor);
                                    }
                                }
                                // Newest patch already recorded for this base version, ABI and engine.
                                Iterator<PatchDescriptor> iterator = matching.iterator();
                                Long newest;
                                if (!iterator.hasNext()) {
                                    newest = null;
                                } else {
                                    newest = iterator.next().patchVersion;
                                    while (iterator.hasNext()) {
                                        Long candidate = iterator.next().patchVersion;
                                        if (newest.compareTo(candidate) < 0) {
                                            newest = candidate;
                                        }
                                    }
                                }
                                // With no matching descriptor the known version is 0. If active
                                // holds patch 5 and pending holds patch 7, the known version is 7:
                                // a request for 7 gives patch_not_newer and a request for 8 goes
                                // on.
                                long knownVersion;
                                if (newest != null) {
                                    knownVersion = newest;
                                } else {
                                    knownVersion = 0L;
                                }
                                if (request.patchVersion <= knownVersion) {
                                    Log.i("KatranHotUpdate",
                                            "patch=" + request.patchVersion + " already known; active/pending=" + knownVersion);
                                    result = new StageResult(false, "patch_not_newer", request.patchVersion);
                                    break stage;
                                }
                            }
                            // The patch directory is built from the base version code, the patch
                            // version and the ABI, so each combination gets its own folder.
                            String relativePath = StringBuilders.start("patches/", "/", request.baseVersionCode)
                                    .append(request.patchVersion).append("/").append(request.abi).toString();
                            File patchDir = new File(rootDir, relativePath);
                            // mkdirs returns false when the directory already exists, so the
                            // isDirectory check stops an existing folder from counting as a
                            // storage failure.
                            if (!patchDir.mkdirs() && !patchDir.isDirectory()) {
                                result = new StageResult(false, "storage_unavailable", request.patchVersion);
                            } else {
                                // The download lands in a separate .download file and only becomes
                                // libapp.so after every check passes. Each failing branch deletes
                                // that partial file.
                                File downloadFile = new File(patchDir, "libapp.so.download");
                                File libraryFile = new File(patchDir, "libapp.so");
                                try {
                                    String digest = PatchStore.download(request, downloadFile);
                                    // The written length must match the declared size exactly. The
                                    // hash is then compared without regard to case, because the
                                    // request may use either case.
                                    if (downloadFile.length() != request.size) {
                                        downloadFile.delete();
                                        result = new StageResult(false, "size_mismatch", request.patchVersion);
                                    } else if (!digest.equalsIgnoreCase(request.sha256)) {
                                        downloadFile.delete();
                                        result = new StageResult(false, "sha256_mismatch", request.patchVersion);
                                    } else if (!PatchStore.matchesElfAbi(downloadFile, request.abi)) {
                                        downloadFile.delete();
                                        result = new StageResult(false, "elf_abi_mismatch", request.patchVersion);
                                    } else if (!PatchStore.verifySignature(request)) {
                                        downloadFile.delete();
                                        result = new StageResult(false, "signature_invalid", request.patchVersion);
                                    } else if (libraryFile.exists() && !libraryFile.delete()) {
                                        downloadFile.delete();
                                        result = new StageResult(false, "replace_failed", request.patchVersion);
                                    } else if (!downloadFile.renameTo(libraryFile)) {
                                        downloadFile.delete();
                                        result = new StageResult(false, "activate_file_failed", request.patchVersion);
                                    } else {
                                        // Leave the staged library readable by its owner only.
                                        libraryFile.setReadable(false, false);
                                        libraryFile.setWritable(false, false);
                                        libraryFile.setExecutable(false, false);
                                        libraryFile.setReadable(true, true);
                                        // The staged descriptor stores the hash in lowercase and
                                        // the library's canonical path. getCanonicalPath can
                                        // throw, and that lands in the catch below as
                                        // download_failed.
                                        PatchDescriptor staged = new PatchDescriptor(request.baseVersionCode, request.patchVersion,
                                                request.size, request.abi, request.sha256.toLowerCase(Locale.ROOT),
                                                request.signature, request.engineVersion, libraryFile.getCanonicalPath());
                                        synchronized (store) {
                                            PatchStore.writeDescriptor(new File(rootDir, "pending.json"), staged);
                                        }
                                        Log.i("KatranHotUpdate", "staged patch=" + request.patchVersion + " for next cold start");
                                        result = new StageResult(true, "staged", request.patchVersion);
                                    }
                                } catch (Exception e) {
                                    Log.w("KatranHotUpdate", "patch=" + request.patchVersion + " download or install failed", e);
                                    downloadFile.delete();
                                    result = new StageResult(false, "download_failed", request.patchVersion);
                                }
                            }
                        }
                    }
                    // Each branch above assigns result, and the reply is posted to the main
                    // handler so the callback runs on that handler's thread.
                    host.mainHandler.post(new StageReply(callback, result));
                }
                case 5 -> {
                    FontInitializer initializer = (FontInitializer) this.first;
                    LoaderCallback loaderCallback = (LoaderCallback) this.second;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;
                    try {
                        FontProviderConfig config = FontProviders.findSystemProvider(initializer.context);
                        if (config == null) {
                            // A missing provider throws into the catch below, so it reaches the
                            // same onFailed path as a load error.
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        FontLoader fontLoader = config.loader;
                        synchronized (fontLoader.lock) {
                            // The executor is handed to the loader under the loader's own lock
                            // before load() starts.
                            fontLoader.executor = executor;
                        }
                        config.loader.load(new LoadCallback(loaderCallback, executor));
                    } catch (Throwable e) {
                        loaderCallback.onFailed(e);
                        // On failure the executor is shut down, since no load will go on to use
                        // it.
                        executor.shutdown();
                    }
                }
                default -> {
                    // Every task id other than 0 to 5 runs this branch.
                    ViewHolder viewHolder = (ViewHolder) this.first;
                    String key = (String) this.second;
                    ViewEntry viewEntry = (ViewEntry) this.third;
                    ViewController controller = (ViewController) viewHolder.host.controller;
                    ViewState viewState = controller.state;
                    // currentKey is set whether or not the entry has saved state.
                    controller.currentKey = key;
                    EntryState entryState = viewEntry.getSavedState();
                    // Saved state is stored under the entry's id and marks the view state dirty.
                    // invalidate() then runs in both cases.
                    if (entryState != null) {
                        ViewRegistry registry = viewState.registry;
                        int id = viewEntry.getId();
                        registry.store.entries.put(id, entryState);
                        viewState.dirty = true;
                    }
                    viewState.invalidate();
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws the same Throwable unchanged, and the outer throw only
            // lets the catch block end in a throw statement.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A general constructor for any task id, with arguments whose types must match the branch in
     * run() that the id selects.
     */
    public TaskRunner(Object first, Object second, Object third, int taskId) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    // Rethrows checked exceptions (such as from getPackageInfo) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
