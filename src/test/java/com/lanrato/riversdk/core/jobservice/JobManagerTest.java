/*
 * Drives JobManager end to end under Robolectric: JobTasks are scheduled through the JobConfig
 * builder, the test reads the JobInfo the framework JobScheduler then holds, and it starts that
 * job by id through a fresh RiverJobService, as the system would. The asserts expect the job id to
 * be the task name's hashCode, so a second task under the same name lands on the same id, and the
 * service runs the task scheduled last. The test also checks that an unknown id still finishes,
 * that a refused schedule reaches the failure listener, and that cancelAll leaves nothing pending.
 */
package com.lanrato.riversdk.core.jobservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    @Test
    public void scheduledJobsCarryTheirConstraintsRunInTheServiceAndAreCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobManager.getInstance().init(app);
        PersistableBundle ext = new PersistableBundle();
        ext.putString("reason", "sync");
        // A one-element array lets the anonymous tasks change the count. The asserts read the
        // running total.
        final int[] runs = new int[1];
        JobTask task = new JobTask("SyncOnCharger") {
            @Override
            public void run() {
                runs[0]++;
                // Reporting the end through the listener is what lets start() see the job as
                // finished.
                getListener().onFinished();
            }
        };
        // With this off, run happens during onStartJob, so runs[0] is already set when start
        // returns and no waiting is needed.
        task.setRunOnWorkThread(false);
        JobManager.getInstance().schedule(new JobConfig.JobConfigBuilder().setJob(task).setCharging(true)
                .setDelayTime(60000).setDeadline(120000).setExt(ext).build(), null);

        JobInfo job = scheduler.getPendingJob("SyncOnCharger".hashCode());
        // No network type was given to the builder, yet the job asks for NETWORK_TYPE_ANY.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isRequireCharging());
        // setDelayTime becomes the minimum latency and setDeadline becomes the override deadline,
        // both in milliseconds.
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(120000, job.getMaxExecutionDelayMillis());
        assertEquals("sync", job.getExtras().getString("reason"));

        assertTrue(start(job.getId()));
        assertEquals(1, runs[0]);

        // once it has finished, the name can be scheduled again, and the new task is what runs
        JobTask again = new JobTask("SyncOnCharger") {
            @Override
            public void run() {
                runs[0] += 10;
                getListener().onFinished();
            }
        };
        again.setRunOnWorkThread(false);
        JobManager.getInstance().schedule(new JobConfig.JobConfigBuilder().setJob(again).build(), null);
        // This reuses the old id because it comes from the name. The total goes from 1 to 11 only
        // if the second task ran; rerunning the first would give 2.
        assertTrue(start(job.getId()));
        assertEquals(11, runs[0]);

        // a job the system starts with no task in this process (as after a restart) ends at once
        assertTrue(start("Unknown".hashCode()));

        // a job the scheduler refuses reaches the failure listener
        JobTask refused = new JobTask("Refused") {
            @Override
            public void run() {
            }
        };
        // The shadow fails schedule for this id, and the listener has already been called when
        // schedule returns.
        shadowOf(scheduler).failOnJob("Refused".hashCode());
        final boolean[] failed = new boolean[1];
        JobManager.getInstance().schedule(new JobConfig.JobConfigBuilder().setJob(refused).build(),
                new JobTask.ScheduleFailedListener() {
                    @Override
                    public void onScheduleFailed() {
                        failed[0] = true;
                    }
                });
        assertTrue(failed[0]);

        JobManager.getInstance().cancelAll();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    /** Starts the job as the system does; true when the service has finished it. */
    private static boolean start(int jobId) {
        // A new service is built for each start, so each call reads its own finished flag.
        RiverJobService service = Robolectric.buildService(RiverJobService.class).create().get();
        // Only the job id is filled in. Like a real job that goes on after onStartJob returns, the
        // service must answer true.
        assertTrue(service.onStartJob(new JobParameters(null, null, jobId, null, null, null, 0, false, false,
                false, null, null, null)));
        return shadowOf(service).getIsJobFinished();
    }
}
