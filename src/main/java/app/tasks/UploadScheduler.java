/*
 * Turns an event's transport context into a JobScheduler job that needs any network connection.
 * The job id is derived from the context, so scheduling the same context again targets the same
 * job. The context and attempt number travel in the job's extras.
 */
package app.tasks;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Base64;

import event.EventPayload;

import java.util.Arrays;
import java.util.Objects;

/** Schedules the upload of a transport context's events with the platform JobScheduler. */
public final class UploadScheduler {
    public final Context context;
    // The job service that runs the uploads.
    public final ComponentName service;

    public UploadScheduler(Context context, ComponentName service) {
        this.context = context;
        this.service = service;
    }

    /** Schedules an upload job for the context; a pending one is kept unless force is set. */
    public void schedule(EventPayload payload, int attempt, boolean force) {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Equal backend, priority and extras always give the same id; null extras hash to 0, and
        // two different contexts can still collide on a hash.
        int jobId = Objects.hash(payload.backendName, payload.priority.ordinal(), Arrays.hashCode(payload.extras));
        // Without force, a job already pending under this id is kept and nothing changes; with
        // force, scheduling the same id replaces the existing job.
        if (!force && jobs.getPendingJob(jobId) != null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", payload.backendName);
        extras.putInt("priority", payload.priority.ordinal());
        if (payload.extras != null) {
            // PersistableBundle cannot hold a byte array, so extras are stored as unwrapped
            // Base64; the key is absent when extras is null.
            extras.putString("extras", Base64.encodeToString(payload.extras, Base64.NO_WRAP));
        }
        extras.putInt("attemptNumber", attempt);
        jobs.schedule(new JobInfo.Builder(jobId, service)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build());
    }
}
