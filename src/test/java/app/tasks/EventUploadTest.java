/*
 * These tests cover the event pipeline over a real SQLite-backed EventStore under Robolectric.
 * EventScheduler looks up a backend by name and lets it decorate the bytes. It then stores the
 * event under a transport-context row and queues a JobScheduler job through UploadScheduler. Other
 * tests run the metrics-upload and reschedule database tasks through ChannelHandler and inspect
 * the tables directly with SQL. The store's clock is fixed, so timestamps can be checked exactly,
 * and the store is closed after every test.
 */
package app.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.PersistableBundle;

import app.bridge.ChannelHandler;

import backend.TransportBackend;

import event.EventData;
import event.EventPayload;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import priority.PriorityCodes;

import storage.EventStore;

import upload.Uploader;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The clock always returns 42, which the metrics test expects to find stamped in the state
     * table.
     */
    private final EventStore store = new EventStore(context, null, () -> 42L);
    private final SQLiteDatabase db = store.getDatabase();
    /**
     * Every queued job targets this service name, and assertJob checks it.
     */
    private final UploadScheduler work = new UploadScheduler(context, new ComponentName(context, "x.UploadService"));

    private List<JobInfo> jobs() {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @After
    public void close() {
        store.close();
    }

    private void send(EventPayload payload) {
        // The backend keeps the event's first byte and appends 9, so stored data {5} becomes {5,
        // 9}.
        TransportBackend tagger = event -> new EventData(new byte[] {event.bytes[0], 9});
        // Only "cct" is registered. Any other backend name finds no entry in the map.
        new TaskRunner(new EventScheduler(Collections.singletonMap("cct", tagger), store, work), payload, null,
                new EventData(new byte[] {5})).run();
    }

    private static void assertJob(JobInfo job, String backend, PriorityCodes priority, String extras) {
        PersistableBundle bundle = job.getExtras();
        assertEquals(backend, bundle.getString("backendName"));
        assertEquals(priority.ordinal(), bundle.getInt("priority"));
        assertEquals(extras, bundle.getString("extras"));
        // A newly queued job always carries attempt number 1.
        assertEquals(1, bundle.getInt("attemptNumber"));
        assertEquals("x.UploadService", job.getService().getClassName());
    }

    @Test
    public void eventIsDecoratedStoredUnderItsContextAndQueued() {
        send(new EventPayload("cct", PriorityCodes.HIGHEST, new byte[] {1, 2}));
        // Joining each event to its context checks in one row the backend, the priority, the
        // Base64 extras and the decorated payload.
        try (Cursor row = db.rawQuery("SELECT t.backend_name, t.priority, t.extras, e.payload"
                + " FROM events e JOIN transport_contexts t ON e.context_id = t._id", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("cct", row.getString(0));
            assertEquals(2, row.getInt(1));
            // The extras bytes {1, 2} are stored as their standard Base64 text.
            assertEquals("AQI=", row.getString(2));
            assertArrayEquals(new byte[] {5, 9}, row.getBlob(3));
        }
        assertEquals(1, jobs().size());
        assertJob(jobs().get(0), "cct", PriorityCodes.HIGHEST, "AQI=");
    }

    @Test
    public void unregisteredBackendStoresAndQueuesNothing() {
        send(new EventPayload("other", PriorityCodes.DEFAULT, null));
        // An unknown backend must leave no context row either, so the name must be checked before
        // anything is written.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "transport_contexts"));
        assertTrue(jobs().isEmpty());
    }

    @Test
    public void metricsUploadClearsDropsAndStampsTheClock() {
        // Two dropped-event rows and an older upload time are set up so that both effects of the
        // task are visible.
        db.execSQL("INSERT INTO log_event_dropped VALUES ('a', 1, 3), ('b', 2, 4)");
        db.execSQL("UPDATE global_log_event_state SET last_metrics_upload_ms = 7");
        new ChannelHandler(2, new Uploader(store)).runDatabaseTask();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
        assertEquals(42, DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null));
    }

    @Test
    public void rescheduleQueuesOnlyContextsWithEvents() {
        // The two cct events at VERY_LOW share one context. The fl event with extras {7} gets its
        // own context.
        store.persist(new EventPayload("cct", PriorityCodes.VERY_LOW, null), new EventData(new byte[] {1}));
        store.persist(new EventPayload("cct", PriorityCodes.VERY_LOW, null), new EventData(new byte[] {2}));
        store.persist(new EventPayload("fl", PriorityCodes.HIGHEST, new byte[] {7}), new EventData(new byte[] {3}));
        // This context has no events, so it must not get a job; that is why exactly two jobs are
        // expected.
        db.execSQL("INSERT INTO transport_contexts (backend_name, priority) VALUES ('empty', 0)");
        new ChannelHandler(0, new TaskHost(context, store, work, null)).runDatabaseTask();
        List<JobInfo> jobs = jobs();
        assertEquals(2, jobs.size());
        // The test does not depend on the order in which JobScheduler returns jobs, so it finds
        // the cct job by name.
        boolean cctFirst = "cct".equals(jobs.get(0).getExtras().getString("backendName"));
        assertJob(jobs.get(cctFirst ? 0 : 1), "cct", PriorityCodes.VERY_LOW, null);
        // The extras byte 7 is carried into the job as its Base64 text.
        assertJob(jobs.get(cctFirst ? 1 : 0), "fl", PriorityCodes.HIGHEST, "Bw==");
    }
}
