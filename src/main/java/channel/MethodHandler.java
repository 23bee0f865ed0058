/*
 * Implemented once per channel; each routed call arrives with the callback that answers it.
 */
package channel;

import results.ResultCallback;

/** Answers the calls that arrive on one method channel. */
public interface MethodHandler {
    void onMethodCall(ChannelCall call, ResultCallback result);
}
