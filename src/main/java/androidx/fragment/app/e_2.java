package androidx.fragment.app;

import app.update.StageResult;

import maps.MapBuilder;

import results.ResultCallback;

import tuples.Pair;

/** Merged runnable; kind 29 answers a patch stage's callback with its StageResult as a map. */
public final class e_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public e_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        StageResult result = (StageResult) second;
        ((ResultCallback) first).success(MapBuilder.mapOf(new Pair[] {
                new Pair("staged", result.staged),
                new Pair("reason", result.reason),
                new Pair("patchVersion", result.patchVersion),
        }));
    }
}
