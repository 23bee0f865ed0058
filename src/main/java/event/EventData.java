/*
 * Holds a reference to an event's bytes; the constructor stores the array without copying it.
 */
package event;

/** An event to upload, as bytes. */
public final class EventData {
    public final byte[] bytes;

    public EventData(byte[] bytes) {
        this.bytes = bytes;
    }
}
