/*
 * A database task that stores the event under its payload's transport context through the
 * scheduler's store, then requests a first upload attempt for that context.
 */
package app.tasks;

import event.EventData;
import event.EventPayload;

import guard.DatabaseTask;

/** Stores an event under its context and asks the work scheduler for the first upload attempt. */
public final class SchedulerTask implements DatabaseTask {
    public final EventScheduler scheduler;
    public final EventPayload payload;
    public final EventData event;
    public final int kind;

    public SchedulerTask(EventScheduler scheduler, EventPayload payload, EventData event, int kind) {
        this.scheduler = scheduler;
        this.payload = payload;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object runDatabaseTask() {
        // Storing before scheduling means the event is already saved when the job is queued;
        // attempt 1 without force leaves any job already pending for the same context in place.
        scheduler.guard.persist(payload, event);
        scheduler.workScheduler.schedule(payload, 1, false);
        return null;
    }
}
