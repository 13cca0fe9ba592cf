/*
 * A process-wide singleton that turns a JobConfig into a JobScheduler job aimed at RiverJobService
 * and keeps each scheduled task in memory, keyed by job id, until it has run. init must come first
 * and supplies the application context. schedule registers the task and asks the system to run it.
 * When the system starts RiverJobService, finishJob looks the task up and runs it on a worker or
 * the UI thread through TaskExecutor, then drops it once the task reports it is finished.
 * pendingJobs is the state these steps share, and a name already in it is not scheduled again.
 */
package com.lanrato.riversdk.core.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

@TargetApi(21)
public class JobManager {
    private static final String LOG_TAG = "RiverJobManager";
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile JobManager instance;
    private Context context;
    private ComponentName componentName;
    private JobScheduler jobScheduler;
    /**
     * Holds tasks that have been scheduled but not yet finished, keyed by the hash of the task
     * name, and lives only in memory.
     */
    private SparseArray<JobTask> pendingJobs = new SparseArray<>();

    private JobManager() {

    }

    public static JobManager getInstance() {
        if(instance == null) {
            synchronized (JobManager.class) {
                if(instance == null) {
                    instance = new JobManager();
                }
            }

        }
        return instance;
    }

    /**
     * If this has not run, the lazy getters return null and schedule does nothing; below API 21
     * nothing is set up at all.
     */
    public void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.context = context.getApplicationContext();
            jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            componentName = new ComponentName(this.context, RiverJobService.class);
        }
    }

    /**
     * Returns null until init has stored a context.
     */
    private ComponentName getComponentName() {
        if (componentName == null) {
            if(getContext() != null) {
                componentName = new ComponentName(getContext(), RiverJobService.class);
            }
        }
        return componentName;
    }

    private Context getContext() {
        return context;
    }

    private JobScheduler getJobScheduler() {
        if (jobScheduler == null) {
            if(getContext() != null) {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
        }
        return jobScheduler;
    }

    /**
     * Returns silently, without calling the listener, if the platform is older than API 21, the
     * config or its task is null, init has not run, or a task with the same id is still pending.
     * The listener fires only when the system rejects the job.
     */
    public synchronized void schedule(JobConfig jobConfig, JobTask.ScheduleFailedListener scheduleFailedListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (jobConfig == null || jobConfig.getJob() == null) {
            return;
        }
        if (getComponentName() == null || getJobScheduler() == null) {
            return;
        }
        // The same name always gives the same id, which is what lets the pending check catch
        // repeats; different names whose hashes collide also count as one job.
        int jobId = jobConfig.getJob().getName().hashCode();

        // A task still pending under this id (scheduled, not yet finished) is not scheduled again.
        if (pendingJobs.get(jobId) != null) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(jobId, getComponentName());

        // A delay of 0 sets no minimum latency, and a deadline of 0 below likewise sets no
        // override deadline.
        if (jobConfig.getDelayTime() != 0) {
            builder.setMinimumLatency(jobConfig.getDelayTime());
        }

        if (jobConfig.getDeadline() != 0) {
            builder.setOverrideDeadline(jobConfig.getDeadline());
        }

        // Only 1 selects an unmetered network; every other value requires just any network.
        if (jobConfig.getNetType() == 1) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }

        builder.setRequiresCharging(jobConfig.isCharging());

        if (jobConfig.getExt() != null && jobConfig.getExt().size() > 0) {
            builder.setExtras(jobConfig.getExt());
        }

        // The task is registered before the system is asked, so that finishJob can find it once
        // the job starts.
        pendingJobs.put(jobId, jobConfig.getJob());

        LogHelper.d(LOG_TAG, "Scheduling job");

        // Any result other than RESULT_SUCCESS removes the entry just added, so the name can be
        // scheduled again; only then is the listener told.
        if (getJobScheduler().schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
            pendingJobs.remove(jobId);
            if (scheduleFailedListener != null) {
                scheduleFailedListener.onScheduleFailed();
            }
        }
    }

    /**
     * Called from RiverJobService.onStartJob. An id with no registered task (as after a restart)
     * is finished at once. A task leaves pendingJobs when it finishes, so its name can be
     * scheduled again; until then pendingJobs keeps it alive.
     */
    public void finishJob(final JobParameters jobParameters, final JobTask.FinishListener finishListener) {
        // The system hands back the id given in schedule, which is the hash of the task name.
        JobTask jobTask = pendingJobs.get(jobParameters.getJobId());
        if (jobTask == null) {
            finishListener.onFinished();
            return;
        }
        // The wrapping listener clears the id before it notifies the service, so the name becomes
        // schedulable again only after the task's work is done.
        runTask(jobTask, new JobTask.FinishListener() {
            @Override
            public void onFinished() {
                // Takes the manager's lock, as schedule does, because the callback may come from
                // the worker or the UI thread.
                synchronized (JobManager.this) {
                    pendingJobs.remove(jobParameters.getJobId());
                }
                finishListener.onFinished();
            }
        });
    }

    /**
     * Replaces any listener already on the task. The job ends only when the task's run calls
     * getListener().onFinished(); until then the id stays in pendingJobs.
     */
    private void runTask(JobTask task, JobTask.FinishListener finishListener) {
        task.setListener(finishListener);
        if (task.runOnWorkThread()) {
            TaskExecutor.getInstance().execute(task);
        } else {
            TaskExecutor.getInstance().runOnUiThread(task);
        }
    }

    /**
     * Cancels every job this app has with the system scheduler and leaves pendingJobs as it is.
     */
    public void cancelAll() {
         if(getJobScheduler() == null) {
             return;
         }
        try {
            getJobScheduler().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
