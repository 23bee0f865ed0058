/*
 * Bundles the collaborators an event passes through. The registry maps a backend name to its sink,
 * guard stores the event, and workScheduler queues its upload. SchedulerTask reads guard and
 * workScheduler from here when it runs.
 */
package app.tasks;

import java.util.Map;
import java.util.logging.Logger;

import sink.EventSink;

import storage.EventStore;

/** Schedules events: decorated by their backend, stored under the store's guard, then queued for upload. */
public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, EventSink> backendRegistry;
    public final EventStore guard;
    public final UploadScheduler workScheduler;

    public EventScheduler(Map<String, EventSink> backendRegistry, EventStore guard, UploadScheduler workScheduler) {
        this.backendRegistry = backendRegistry;
        this.guard = guard;
        this.workScheduler = workScheduler;
    }
}
