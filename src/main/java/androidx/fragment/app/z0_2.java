package androidx.fragment.app;

import android.support.v4.media.k_2;

import channel.MethodHandler;

/**
 * Merged class: a named method channel on a messenger, and the holder of a task's context (b),
 * event store (c), work scheduler (d) and main-thread handler (e).
 */
public final class z0_2 {
    public final k_2 messenger;
    public final String name;
    public Object b;
    public Object c;
    public Object d;
    public Object e;

    public z0_2(k_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public z0_2(Object b, Object c, Object d, Object e) {
        this(null, null);
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /** Registers the handler for this channel's name on the messenger. */
    public void P(MethodHandler handler) {
        messenger.handlers.put(name, handler);
    }
}
