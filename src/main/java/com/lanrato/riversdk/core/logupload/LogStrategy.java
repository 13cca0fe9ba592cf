/*
 * Static entry point for log upload. init stores the SDK request values and prepares the log
 * paths, the upload database and the job scheduler, then queues one upload at once. uploadLogs
 * queues a task built on LogZipHandler. uploadOnWifi schedules a job that, when it runs, resumes a
 * saved upload with WifiUploadHandler. Both paths end in enqueueUpload, which wraps the handler in
 * a ChunkTask aimed at the upload URL and hands it to ChunkTaskManager. State lives in static
 * fields, so init must come first, and in test mode every public call returns without acting.
 */
package com.lanrato.riversdk.core.logupload;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.storage.LogPathManager;
import com.lanrato.riversdk.common.utils.FileLogger;
import com.lanrato.riversdk.core.jobservice.JobConfig;
import com.lanrato.riversdk.core.jobservice.JobManager;
import com.lanrato.riversdk.core.jobservice.JobTask;
import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.logupload.db.UploadInfoManager;
import com.lanrato.riversdk.core.upload.model.SdkInfo;
import com.lanrato.riversdk.core.upload.model.UploadConfig;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;

import java.lang.ref.WeakReference;

/**
 * 上传日志 API
 */
public class LogStrategy {
    private static final String TAG = "LogStrategy";

    /**
     * Set by the first init outside test mode; every upload request is built from it.
     */
    private static SdkInfo requestParams;

    /**
     * Blocks a second init; every other public call needs it set.
     */
    private static boolean initialized = false;

    // 是否测试模式，测试模式下不上传日志
    private static boolean testMode = false;

    /**
     * @param sdkInfo 请求参数(游戏code,平台code等信息)
     */
    public static void init(Context context, boolean debug, SdkInfo sdkInfo) {
        // testMode is overwritten on every call, even after a successful init, so a later init
        // with debug true turns off all later uploads and writes.
        testMode = debug;

        if (testMode) {
            Log.d(TAG, "测试模式不上传日志！！");
            return;
        }

        if (initialized) {
            Log.d(TAG, "LogStrategy already init!!");
            return;
        }

        // Set before the setup steps, so a repeated call returns at the check above.
        initialized = true;

        requestParams = sdkInfo;
        // the log folders the upload zips and keeps its archives beside
        LogPathManager.init(context);
        // 初始化 db
        UploadInfoManager.init(context);
        // the Wi-Fi upload job is scheduled through it
        JobManager.getInstance().init(context);

        // 初始化添加一次自动上传任务
        uploadLogs(new LogTaskListener("InitAutoUpload"));
    }

    /**
     * 触发上传日志
     *
     * @param listener 上传结果监听
     */
    public static void uploadLogs(ChunkTaskListener listener) {
        if (testMode) {
            Log.d(TAG, "测试模式不上传日志！！");
            return;
        }

        if (!initialized) {
            Log.d(TAG, "请先调用LogStrategy.init()方法进行初始化！！");
            return;
        }

        // Each call gets a new handler carrying the stored request values, so queued tasks do not
        // share handler state.
        LogZipHandler handler = new LogZipHandler();
        handler.setRequestParams(requestParams);
        enqueueUpload(handler, listener);
    }

    /**
     * Shared end of both upload paths. It repeats the mode and init checks because the Wi-Fi job
     * calls it later, when it runs. Without request values there is no URL, so nothing is queued.
     */
    private static void enqueueUpload(BaseTaskHandler handler, ChunkTaskListener listener) {
        if (testMode) {
            Log.d(TAG, "测试模式不上传日志！！");
            return;
        }

        if (!initialized) {
            Log.d(TAG, "请先调用LogStrategy.init()方法进行初始化！！");
            return;
        }

        if (requestParams == null) {
            return;
        }

        String url = requestParams.getUploadUrl();

        // The handler does the per-chunk work, and the listener receives the task's events.
        ChunkTask task = new ChunkTask.ChunkTaskBuilder()
                .setName("uploadLog")
                .setType(1)
                .setTargetUrl(url)
                .setHandler(handler)
                .setTaskHandlerListener(listener)
                .build();
        ChunkTaskManager.getInstance().addTask(task);
    }

    /**
     * 创建上传任务
     *
     * @param uploadInfo   之前未传完的文件分片信息
     * @param uploadConfig 分片配置
     */
    @TargetApi(21)
    public static void uploadOnWifi(UploadInfo uploadInfo, UploadConfig uploadConfig) {
        if (testMode) {
            Log.d(TAG, "测试模式不上传日志！！");
            return;
        }

        if (!initialized) {
            Log.d(TAG, "请先调用LogStrategy.init()方法进行初始化！！");
            return;
        }

        if (requestParams == null) {
            return;
        }

        // The job runs later, under the scheduler's conditions; uploadInfo and uploadConfig are
        // captured by the anonymous task and read only then.
        JobConfig.JobConfigBuilder builder = new JobConfig.JobConfigBuilder();
        builder.setNetWorkType(1);
        builder.setJob(new JobTask("WifiUpload") {
            @Override
            public void run() {
                // Each run builds a new handler that resumes from the saved record with the given
                // chunk config.
                LogUploadHttpHandler handler = new WifiUploadHandler();
                handler.setUploadRecord(uploadInfo);
                handler.setConfig(uploadConfig);
                handler.setRequestParams(requestParams);
                // The weak listener tells the job when the upload ends, whether by finishing, by
                // stopping (nothing to upload) or by error.
                enqueueUpload(handler, new WeakJobListener(this, "WifiUpload"));
            }
        });

        // No scheduling callback is passed.
        JobManager.getInstance().schedule(builder.build(), null);
    }

    /**
     * 写日志
     *
     * @param logStr 日志内容
     */
    public static void writeLog(String logStr) {
        if (testMode) {
            Log.d(TAG, "测试模式不上传日志！！");
            return;
        }

        if (!initialized) {
            Log.d(TAG, "请先调用LogStrategy.init()方法进行初始化！！");
            return;
        }
        // Only reached after init, outside test mode.
        FileLogger.e(logStr);
    }

    /**
     * Logs each task event under its tag; used directly for the startup upload and as the base of
     * the job listener.
     */
    private static class LogTaskListener implements ChunkTaskListener {
        private String tag;

        public LogTaskListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onReady(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onReady task=" + task.getName());
        }

        @Override
        public void onStart(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onStart task=" + task.getName());
        }

        @Override
        public void onStop(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onStop task=" + task.getName());
        }

        @Override
        public void onError(int errorCode, ChunkTask task, Exception e) {
            Log.w(TAG, "[" + tag + "] onError code=" + errorCode);
            Log.w(TAG, "[" + tag + "] onError task=" + task.getName());
            Log.w(TAG, "[" + tag + "] onError Exception=" + e.getMessage());
        }

        @Override
        public void onProgress(long progress, long total) {
            Log.i(TAG, "[" + tag + "] onProgress completedSize=" + progress + " totalSize=" + total);
        }

        @Override
        public void onFinished(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onFinished task=" + task.getName());
            // 上传完后添加一条日志
            LogStrategy.writeLog(task.getFilePath());

            // The handler is released only after the file path is written to the log.
            task.getHandler().release();
        }
    }

    /**
     * Holds the job only weakly, so the chunk task does not keep the job alive; once the job is
     * collected, only the logging remains.
     */
    private static class WeakJobListener extends LogTaskListener {
        private WeakReference<JobTask> jobRef;

        public WeakJobListener(JobTask job, String tag) {
            super(tag);
            jobRef = new WeakReference(job);
        }

        @Override
        public void onError(int errorCode, ChunkTask task, Exception e) {
            // Both the job and its listener are checked before the call, since either may be null;
            // the base logging runs afterwards.
            if (jobRef.get() != null
                    && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onError(errorCode, task, e);
        }

        @Override
        public void onStop(ChunkTask task) {
            if (jobRef.get() != null
                    && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onStop(task);
        }

        @Override
        public void onFinished(ChunkTask task) {
            if (jobRef.get() != null
                    && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onFinished(task);
        }
    }
}
