/*
 * Routes channel calls. MethodChannel writes a handler into the map under its channel name, and
 * send looks that handler up again on each call.
 */
package channel;

import java.util.HashMap;
import java.util.Map;

import results.ResultCallback;

/** Keeps the handler of each channel name and hands each call to it. */
public final class Messenger {
    /**
     * One handler per name; registering the same name again replaces the earlier handler.
     */
    public final Map<String, MethodHandler> handlers = new HashMap<>();

    /** Hands a call to the handler registered under the channel name; none answers notImplemented. */
    public void send(String channel, ChannelCall call, ResultCallback result) {
        MethodHandler handler = handlers.get(channel);
        if (handler == null) {
            // A call to an unregistered channel is answered instead of dropped, so the caller's
            // callback still gets a reply.
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
