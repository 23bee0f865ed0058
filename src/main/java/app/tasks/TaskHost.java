/*
 * An immutable bundle of what a background task needs: app context, event store, upload scheduler
 * and a handler for the main thread. Each reference is set once at construction and may be null if
 * the caller passed null.
 */
package app.tasks;

import android.content.Context;
import android.os.Handler;

import storage.EventStore;

/** What a background task runs with: the context, the event store, the upload scheduler and the main-thread handler. */
public final class TaskHost {
    public final Context context;
    public final EventStore store;
    public final UploadScheduler uploadScheduler;
    public final Handler mainHandler;

    public TaskHost(Context context, EventStore store, UploadScheduler uploadScheduler, Handler mainHandler) {
        this.context = context;
        this.store = store;
        this.uploadScheduler = uploadScheduler;
        this.mainHandler = mainHandler;
    }
}
