/*
 * One-method callback whose result EventStore.runCriticalSection hands back to its own caller.
 */
package guard;

/** Work that runs against the event store, inside its transaction. */
public interface DatabaseTask {
    Object runDatabaseTask();
}
