/*
 * A config that can also report its current schedule state; ScheduleHolder.resolve casts configs
 * to it.
 */
package session;

import schedule.ScheduleConfig;
import schedule.SchedulerState;

public interface SessionBase extends ScheduleConfig {
    SchedulerState getState();
}
