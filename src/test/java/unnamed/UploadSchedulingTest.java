/*
 * Robolectric tests of MultiChannelHandler as the builder of an UploadContext and as the scheduler
 * that turns one into a JobScheduler job. Each test builds a context, schedules it under a
 * DEFAULT-priority config with chosen flags, and reads the pending job back. The job id is a
 * checksum of the upload's identity, so scheduling the same upload again replaces its job.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadSchedulingTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final UploadStore store = new UploadStore(ctx);
    final JobScheduler jobs = ctx.getSystemService(JobScheduler.class);

    MultiChannelHandler scheduler(UploadFlag... flags) {
        // Only DEFAULT is configured; with these values attempt 2 gets 3000 ms latency and attempt
        // 40 exactly 3,600,000 ms.
        PriorityConfig config = new PriorityConfig(1000, 3_600_000, Set.of(flags));
        return new MultiChannelHandler(store, new UploadSchedulerConfig(Map.of(UploadPriority.DEFAULT, config)), ctx, 0);
    }

    static UploadContext upload(String backendName, byte[] extras) {
        MultiChannelHandler builder = new MultiChannelHandler(null, extras, UploadPriority.DEFAULT, 0);
        builder.setBackendName(backendName);
        return builder.build();
    }

    JobInfo onlyJob() {
        // Exactly one pending job is how the tests see that a new schedule replaced the job rather
        // than adding one.
        assertEquals(1, jobs.getAllPendingJobs().size());
        return jobs.getAllPendingJobs().get(0);
    }

    @Test
    public void builderRefusesNullOrMissingProperties() {
        MultiChannelHandler empty = new MultiChannelHandler(null, null, null, 0);
        assertEquals("Null backendName", assertThrows(NullPointerException.class, () -> empty.setBackendName(null)).getMessage());
        // A null name is refused at once, while build lists every property still unset.
        assertEquals("Missing required properties: backendName priority", assertThrows(IllegalStateException.class, empty::build).getMessage());
    }

    @Test
    public void builtContextIsScheduledAsJob() {
        byte[] extras = {1, 2, 3};
        scheduler().scheduleUpload(upload("cct", extras), 2, false);
        Adler32 sum = new Adler32();
        sum.update(ctx.getPackageName().getBytes());
        sum.update("cct".getBytes());
        // The id is the Adler32 of package name, backend name, priority as 4 big-endian bytes, and
        // extras, cast to int.
        sum.update(ByteBuffer.allocate(4).putInt(0).array());
        sum.update(extras);
        JobInfo job = onlyJob();
        assertEquals((int) sum.getValue(), job.getId());
        assertEquals(3000, job.getMinLatencyMillis());
        PersistableBundle carried = job.getExtras();
        // The priority travels as its value, 0 for DEFAULT, and the extras below as Base64 text.
        assertEquals(List.of(2, "cct", 0), List.of(carried.getInt("attemptNumber"), carried.getString("backendName"), carried.getInt("priority")));
        assertArrayEquals(extras, Base64.decode(carried.getString("extras"), Base64.DEFAULT));
    }

    @Test
    public void pendingAttemptBlocksUnlessHigherOrForced() {
        UploadContext upload = upload("cct", null);
        scheduler().scheduleUpload(upload, 1, false);
        MultiChannelHandler charging = scheduler(UploadFlag.DEVICE_CHARGING);
        // Same attempt with a job pending and no force: the existing job stays, so no charging
        // requirement appears.
        charging.scheduleUpload(upload, 1, false);
        assertFalse(onlyJob().isRequireCharging());
        // Forced, the job is replaced by one that requires charging.
        charging.scheduleUpload(upload, 1, true);
        assertTrue(onlyJob().isRequireCharging());
        // A higher attempt number replaces it too, without force.
        scheduler().scheduleUpload(upload, 2, false);
        assertEquals(2, onlyJob().getExtras().getInt("attemptNumber"));
    }

    @Test
    public void storedNextRequestLengthensLatency() {
        long now = System.currentTimeMillis();
        for (int priority = 0; priority < 3; priority++) {
            ContentValues row = new ContentValues();
            row.put("backend_name", "cct");
            row.put("priority", priority);
            // Rows for priorities 0, 1 and 2 lie 60, 120 and 180 s ahead; DEFAULT reads the 60 s
            // row.
            row.put("next_request_ms", now + 60_000 * (priority + 1));
            store.getDatabase().insert("transport_contexts", null, row);
        }
        scheduler().scheduleUpload(upload("cct", null), 1, false);
        long latency = onlyJob().getMinLatencyMillis();
        // Attempt 1 follows that row less the time already elapsed, hence the 50 to 60 s window.
        assertTrue(latency > 50_000 && latency <= 60_000);
        scheduler().scheduleUpload(upload("cct", null), 40, false);
        // At attempt 40 the second configured value wins over the stored time.
        assertEquals(3_600_000, onlyJob().getMinLatencyMillis());
    }

    @Test
    public void eachFlagSetsItsConstraint() {
        for (UploadFlag flag : UploadFlag.values()) {
            // Each backend is named after its flag, so each job gets its own id and can be told
            // apart below.
            scheduler(flag).scheduleUpload(upload(flag.name(), null), 1, false);
        }
        assertEquals(3, jobs.getAllPendingJobs().size());
        for (JobInfo job : jobs.getAllPendingJobs()) {
            String flag = job.getExtras().getString("backendName");
            // The values 2 and 1 are JobInfo's NETWORK_TYPE_UNMETERED and NETWORK_TYPE_ANY.
            assertEquals(flag.equals("NETWORK_UNMETERED") ? 2 : 1, job.getNetworkType());
            assertEquals(flag.equals("DEVICE_CHARGING"), job.isRequireCharging());
            assertEquals(flag.equals("DEVICE_IDLE"), job.isRequireDeviceIdle());
        }
    }
}
