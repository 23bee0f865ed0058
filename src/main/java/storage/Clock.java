/*
 * Time source; EventStore stores its reading as the first last_metrics_upload_ms value.
 */
package storage;

public interface Clock {
    long getTime();
}
