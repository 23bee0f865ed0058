/*
 * Process-wide statics for asynchronous audio-track releases; the pending count and the executor
 * are plain fields, read and written while holding releaseLock.
 */
package audiosink;

import java.util.concurrent.ExecutorService;

/** Shared state of asynchronous audio track releases, guarded by releaseLock. */
public final class AudioManagerLock {
    public static final Object releaseLock = new Object();
    public static int pendingReleases;
    public static ExecutorService releaseExecutor;

    private AudioManagerLock() {
    }
}
