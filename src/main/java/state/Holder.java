/*
 * Mutable holder used in two ways: as a value paired with its activity, or as a builder whose
 * build call produces an EventPayload from name, value and extra.
 */
package state;

import android.app.Activity;

import event.EventPayload;

import priority.PriorityCodes;

/**
 * A value with the activity it serves, or the builder of a transport context
 * (name, priority in value, extras in extra).
 */
public final class Holder {
    public Object value;
    public Activity target;
    public byte[] extra;
    public String name;

    public Holder() {
    }

    public Holder(Object value, Activity target) {
        this.value = value;
        this.target = target;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EventPayload build() {
        // value must be a PriorityCodes here or the cast throws; name and extra are passed on as
        // they were set, null included.
        return new EventPayload(name, (PriorityCodes) value, extra);
    }
}
