/*
 * Holds the EventStore whose persisted events it uploads, fixed at construction.
 */
package upload;

import storage.EventStore;

/** Uploads stored events; store is where they wait. */
public final class Uploader {
    public final EventStore store;

    public Uploader(EventStore store) {
        this.store = store;
    }
}
