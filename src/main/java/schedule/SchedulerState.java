/*
 * Immutable snapshot of one schedule state; ScheduleHolder.resolve reads current from it to choose
 * the playing entry.
 */
package schedule;

import entry.ItemEntry;

/** A state of the schedule; current marks the entry that is playing in it. */
public final class SchedulerState {
    public final ItemEntry current;

    public SchedulerState(ItemEntry current) {
        this.current = current;
    }
}
