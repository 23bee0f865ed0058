/*
 * Keeps events waiting for upload in SQLite. Each event row points through context_id at a
 * transport_contexts row, which is matched by backend name, priority ordinal and Base64 extras.
 * persist finds or adds that context row and then inserts the event. runCriticalSection runs a
 * DatabaseTask inside one transaction. The clock is read only when the database is first created,
 * to seed the metrics state.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import event.EventData;
import event.EventPayload;

import guard.DatabaseTask;

/** The SQLite store of events waiting for upload, under their transport contexts. */
public final class EventStore extends SQLiteOpenHelper {
    public final Clock clock;

    public EventStore(Context context, String name, Clock clock) {
        // Schema version 1, using the default cursor factory.
        super(context, name, null, 1);
        this.clock = clock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, payload BLOB NOT NULL)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL,"
                + " events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER PRIMARY KEY)");
        // Seeds the single state row with the clock's time at creation.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.getTime()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** Runs the task in one transaction, committed only when it returns. */
    public Object runCriticalSection(DatabaseTask task) {
        SQLiteDatabase db = getDatabase();
        // If the task throws, setTransactionSuccessful is skipped, endTransaction in the finally
        // block rolls the work back, and the exception still propagates.
        db.beginTransaction();
        try {
            Object result = task.runDatabaseTask();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the event under its context's row, which is added when there is none; returns the event's id. */
    public long persist(EventPayload context, EventData event) {
        // persist opens no transaction itself; called from a task in runCriticalSection, the
        // lookup and both inserts commit together.
        SQLiteDatabase db = getDatabase();
        // Priority is stored as the ordinal, so reordering PriorityCodes would change what stored
        // rows mean.
        String priority = String.valueOf(context.priority.ordinal());
        // NO_WRAP yields a single line, so the same extras always encode to the same text for the
        // equality lookup.
        String extras = context.extras == null ? null : Base64.encodeToString(context.extras, Base64.NO_WRAP);
        // The number of arguments must match the placeholders: two when extras is null, three
        // otherwise.
        String[] args = extras == null ? new String[] {context.backendName, priority}
                : new String[] {context.backendName, priority, extras};
        long contextId;
        try (Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ? AND extras "
                + (extras == null ? "IS NULL" : "= ?"), args)) {
            if (cursor.moveToFirst()) {
                contextId = cursor.getLong(0);
            } else {
                ContentValues row = new ContentValues();
                row.put("backend_name", context.backendName);
                row.put("priority", priority);
                row.put("extras", extras);
                // insertOrThrow raises SQLException on failure instead of returning -1.
                contextId = db.insertOrThrow("transport_contexts", null, row);
            }
        }
        ContentValues row = new ContentValues();
        row.put("context_id", contextId);
        row.put("payload", event.bytes);
        return db.insertOrThrow("events", null, row);
    }
}
