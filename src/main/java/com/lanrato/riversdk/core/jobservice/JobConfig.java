/*
 * Holds the constraints for one scheduled job: the task, the network requirement, the charging
 * flag, the minimum delay, the deadline and the extras. The nested builder copies its fields into
 * a fresh instance when build is called, and the getters feed JobManager.schedule, where a delay
 * or deadline of 0 is treated as unset.
 */
package com.lanrato.riversdk.core.jobservice;

import android.os.PersistableBundle;

/**
 * Has no setters. JobManager.schedule passes these values straight to JobInfo.Builder.
 */
public class JobConfig {
    /**
     * JobManager uses the hash of this task's name as the job id, so two configs whose tasks share
     * a name map to the same job.
     */
    private JobTask job;
    private int netType;
    private boolean charging;
    private long delayTime;
    private long deadline;
    /**
     * Handed to the system job only when it is non-null and holds at least one entry.
     */
    private PersistableBundle ext;

    public int getNetType() {
        return netType;
    }

    public boolean isCharging() {
        return charging;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public PersistableBundle getExt() {
        return ext;
    }

    public JobTask getJob() {
        return job;
    }

    public static final class JobConfigBuilder {
        private JobTask job;
        private PersistableBundle ext;
        /**
         * 0, any network; 1, unmetered network.
         */
        private int netType = 0;
        private boolean charging = false;
        /**
         * Times are in milliseconds, as JobInfo.Builder takes them, and 0 leaves the latency or
         * the deadline unset.
         */
        private long delayTime = 0;
        private long deadline = 0;

        /**
         * In JobManager.schedule, any value other than 1 ends up as any network, not just 0.
         */
        public JobConfigBuilder setNetWorkType(int netType) {

            this.netType = netType;
            return this;
        }

        public JobConfigBuilder setCharging(boolean charging) {
            this.charging = charging;
            return this;
        }

        public JobConfigBuilder setDelayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public JobConfigBuilder setDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        public JobConfigBuilder setExt(PersistableBundle ext) {
            this.ext = ext;

            return this;
        }

        public JobConfigBuilder setJob(JobTask job) {
            this.job = job;

            return this;
        }

        /**
         * Each call makes a new JobConfig, so the builder can be reused, but ext and job are
         * assigned by reference and are shared with earlier builds.
         */
        public JobConfig build() {
            JobConfig jobConfig = new JobConfig();
            jobConfig.charging = charging;
            jobConfig.netType = netType;
            jobConfig.deadline = deadline;
            jobConfig.delayTime = delayTime;
            jobConfig.ext = ext;
            jobConfig.job = job;
            return jobConfig;
        }
    }
}
