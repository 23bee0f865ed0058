/*
 * Callback that receives the reply object once a sent message is answered.
 */
package channel;

/** Receives the reply to a message sent over a channel. */
public interface ReplyHandler {
    void onMessageReply(Object reply);
}
