/*
 * Holds the session queue it works on, fixed at construction.
 */
package session;

import queue.SessionQueue;

public final class SessionHandler {
    public final SessionQueue queue;

    public SessionHandler(SessionQueue queue) {
        this.queue = queue;
    }
}
