/*
 * The system's entry point for jobs scheduled by JobManager. Each start is handed to
 * JobManager.finishJob, and the job is reported finished, with no reschedule, once the task's
 * listener fires.
 */
package com.lanrato.riversdk.core.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * 使用 JobService 启动一个任务.
 */

@TargetApi(21)
public class RiverJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        JobManager.getInstance().finishJob(jobParameters, new JobTask.FinishListener() {

            @Override
            public void onFinished() {
                jobFinished(jobParameters, false);
            }
        });
        // true tells the system that work goes on after this returns, so the job stays active
        // until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means a job stopped by the system is not rescheduled.
        return false;
    }
}
