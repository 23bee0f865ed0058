/*
 * Wraps a LoaderCallback: passes on the result or the failure, then shuts down the executor that
 * ran the load.
 */
package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import loader.LoaderCallback;

/** Passes a font load's result or failure to the caller, then shuts the load's executor down. */
public final class LoadCallback implements LoaderCallback {
    public final LoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public LoadCallback(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Object font) {
        callback.onLoaded(font);
        // The callback runs before shutdown, and shutdown lets queued tasks finish but accepts no
        // new ones; if the callback throws, shutdown is not reached.
        executor.shutdown();
    }

    @Override
    public void onFailed(Throwable error) {
        callback.onFailed(error);
        executor.shutdown();
    }
}
