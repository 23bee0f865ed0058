/*
 * Mutable record of the entries a session queue tracks and of its last state; resolve picks the
 * entry to treat as current.
 */
package tracking;

import entry.ItemEntry;

import items.ItemList;

import schedule.ScheduleConfig;
import schedule.SchedulerState;

import session.SessionBase;

/** Tracks a session's queue: its items, head, selected and current entries and the last state. */
public final class ScheduleHolder {
    public ItemList items = new ItemList();
    public ItemEntry head;
    public ItemEntry selected;
    public ItemEntry current;
    public SchedulerState state;

    /** The queued entry that the config's state marks current, else head. */
    public static ItemEntry resolve(ScheduleConfig config, ItemList items, ItemEntry head, SchedulerState state) {
        // config must be a SessionBase or the cast throws, and the state that getState returns
        // must not be null.
        ItemEntry marked = ((SessionBase) config).getState().current;
        // A marked entry that is no longer in items, found by equals, falls back to head, which
        // may itself be null.
        return marked != null && items.contains(marked) ? marked : head;
    }

    public void update(SchedulerState state) {
        this.state = state;
    }
}
