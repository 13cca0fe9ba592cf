/*
 * The base for work run by JobManager: a named Runnable whose name fixes the job id and whose flag
 * picks the worker or the UI thread. It also has a listener slot that the manager fills before
 * running it, and two callback interfaces for the manager's results.
 */
package com.lanrato.riversdk.core.jobservice;

/**
 * 任务.
 */

public abstract class JobTask implements Runnable {
    private FinishListener listener;
    /**
     * Defaults to true, so tasks run on TaskExecutor's worker unless this is switched off.
     */
    private boolean runOnWorkThreadFlag = true;
    private String name;

    /**
     * The name must be non-null to be scheduled, because JobManager calls hashCode on it.
     */
    public JobTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public FinishListener getListener() {
        return listener;
    }

    /**
     * JobManager.runTask sets this just before the task runs, and calling its onFinished is what
     * ends the job.
     */
    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    public void setRunOnWorkThread(boolean runOnWorkThreadFlag) {
        this.runOnWorkThreadFlag = runOnWorkThreadFlag;
    }

    public boolean runOnWorkThread() {
        return runOnWorkThreadFlag;
    }

    /**
     * 调度失败时的监听器.
     */
    public interface ScheduleFailedListener {
        void onScheduleFailed();
    }

    public interface FinishListener {
        void onFinished();
    }

}
