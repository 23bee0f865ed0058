/*
 * Names where an event goes: backend, priority and optional extras. UploadScheduler hashes all
 * three into the job id and copies them into the job's extras.
 */
package event;

import priority.PriorityCodes;

import state.Holder;

/** An event's transport context: the backend that takes it, its priority and extras. */
public final class EventPayload {
    public final String backendName;
    public final PriorityCodes priority;
    public final byte[] extras;

    public EventPayload(String backendName, PriorityCodes priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    /**
     * Returns a new state.Holder on every call.
     */
    public static Holder builder() {
        return new Holder();
    }
}
