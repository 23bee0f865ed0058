/*
 * An immutable tag object whose only state is the kind number fixed when it is constructed.
 */
package app.bridge;

/** A dispatcher made lazily by ProviderFactory; kind tells which one it is. */
public final class EventDispatcher {
    public final int kind;

    public EventDispatcher(int kind) {
        this.kind = kind;
    }
}
