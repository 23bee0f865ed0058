/*
 * Immutable pairing of the holder that tracks a session's queue with the config that queue
 * follows.
 */
package queue;

import schedule.ScheduleConfig;

import tracking.ScheduleHolder;

public final class SessionQueue {
    public final ScheduleHolder holder;
    public final ScheduleConfig config;

    public SessionQueue(ScheduleHolder holder, ScheduleConfig config) {
        this.holder = holder;
        this.config = config;
    }
}
