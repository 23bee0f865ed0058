/*
 * A Runnable that, when run, calls success on the callback with a map built from result's staged,
 * reason and patchVersion. It makes no decision itself; whoever posts it chooses the thread it
 * runs on.
 */
package app.update;

import maps.MapBuilder;

import results.ResultCallback;

import tuples.Pair;

/** Answers a patch stage's callback with its StageResult as a map. */
public final class StageReply implements Runnable {
    public final ResultCallback callback;
    public final StageResult result;

    public StageReply(ResultCallback callback, StageResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.success(MapBuilder.mapOf(new Pair[] {
                new Pair("staged", result.staged),
                new Pair("reason", result.reason),
                new Pair("patchVersion", result.patchVersion),
        }));
    }
}
