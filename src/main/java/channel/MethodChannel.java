/*
 * Binds a channel name to a messenger; setting a handler stores it in the messenger's map under
 * that name, replacing any earlier one.
 */
package channel;

/** A named method channel on a messenger. */
public final class MethodChannel {
    public final Messenger messenger;
    public final String name;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler for this channel's name on the messenger. */
    public void setMethodCallHandler(MethodHandler handler) {
        messenger.handlers.put(name, handler);
    }
}
