/*
 * A sink that also decorates each event, returning the EventData to store in place of the
 * original.
 */
package backend;

import event.EventData;

import sink.EventSink;

/** The caller's transport backend, which decorates each event before it is stored. */
public interface TransportBackend extends EventSink {
    EventData decorate(EventData event);
}
