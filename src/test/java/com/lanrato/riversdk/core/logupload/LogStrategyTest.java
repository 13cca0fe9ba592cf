package com.lanrato.riversdk.core.logupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.lanrato.riversdk.common.log.storage.LogPathManager;
import com.lanrato.riversdk.common.utils.FileLogger;
import com.lanrato.riversdk.core.jobservice.JobManager;
import com.lanrato.riversdk.core.jobservice.RiverJobService;
import com.lanrato.riversdk.core.logupload.db.UploadInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;
import com.lanrato.riversdk.core.upload.model.SdkInfo;
import com.lanrato.riversdk.core.upload.model.SdkInfoBuilder;
import com.lanrato.standin.PublisherServer;
import com.lanrato.standin.PublisherStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogStrategyTest {
    private static final String PACKAGE = "com.example.game";
    private static final String CHANNEL = "7";

    private PublisherServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PublisherStandIn.server("secret");
        app = RuntimeEnvironment.getApplication();
        LogPathManager.init(app);
        FileLogger.deleteDir(new File(LogPathManager.getLogPath()).getParent());
        // the public params the dt part adds to every request; the game log sign is made from them
        RequestEntity.init(new RequestEntity.PublicParamsProvider() {
            @Override
            public Map<String, String> createPublicParams() {
                Map<String, String> params = new HashMap<>();
                params.put("packageName", PACKAGE);
                params.put("channelId", CHANNEL);
                return params;
            }
        });
        ChunkTaskManager.init(app);
        // LogStrategy and JobManager keep their state for the process; each test starts afresh
        setStatic(LogStrategy.class, "initialized", false);
        setStatic(LogStrategy.class, "testMode", false);
        setStatic(JobManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        RequestEntity.init(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static SdkInfo sdkInfo() {
        return new SdkInfoBuilder()
                .setCreateUploadUrl("https://uploads.example/sdkLog/createUpload")
                .setUploadUrl("https://uploads.example/sdkLog/uploadPart")
                .setResumeUploadUrl("https://uploads.example/sdkLog/resumeUpload")
                .setGameCode("river").setPtCode("pt").setGameId("1001").setDeviceId("device-1")
                .setPackageName(PACKAGE).setChannelId(CHANNEL)
                .build();
    }

    private static void writeLines(int count) {
        for (int i = 0; i < count; i++) {
            LogStrategy.writeLog("line " + i + " " + UUID.randomUUID());
        }
    }

    private static List<String> zipEntries(byte[] zip, Map<String, byte[]> contents) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                contents.put(e.getName(), out.toByteArray());
            }
        }
        return names;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<Integer> partNumbers(String uploadId) {
        List<Integer> parts = new ArrayList<>();
        for (Map<String, String> p : server.requests("/sdkLog/uploadPart")) {
            if (uploadId.equals(p.get("uploadId"))) {
                parts.add(Integer.parseInt(p.get("partNumber")));
            }
        }
        return parts;
    }

    /** Records what the listener hears; the latch opens at the task's end. */
    private static class Recorder implements ChunkTaskListener {
        final CountDownLatch end = new CountDownLatch(1);
        final List<Long> progress = new ArrayList<>();
        volatile ChunkTask finished;
        volatile int errorCode;
        volatile Runnable onSecondPart;

        @Override
        public void onReady(ChunkTask task) {
        }

        @Override
        public void onStart(ChunkTask task) {
        }

        @Override
        public void onStop(ChunkTask task) {
            end.countDown();
        }

        @Override
        public void onError(int code, ChunkTask task, Exception e) {
            errorCode = code;
            end.countDown();
        }

        @Override
        public void onProgress(long done, long total) {
            progress.add(done);
            if (progress.size() == 2 && onSecondPart != null) {
                onSecondPart.run();
            }
        }

        @Override
        public void onFinished(ChunkTask task) {
            finished = task;
            end.countDown();
        }

        Recorder await() throws InterruptedException {
            assertTrue(end.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void uploadLogsSendsTheSdkAndGameLogsZippedInChunks() throws Exception {
        server.setUploadConfig("0", 1, "game.log");
        File gameLog = new File(LogPathManager.getGameLogPath("game.log"));
        gameLog.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(gameLog)) {
            out.write("game started".getBytes());
        }
        LogStrategy.init(app, false, sdkInfo());
        writeLines(100);
        LogStrategy.writeLog("the last line");

        Recorder listener = new Recorder();
        LogStrategy.uploadLogs(listener);
        listener.await();

        assertNotNull(listener.finished);
        byte[] zip = Files.readAllBytes(new File(listener.finished.getFilePath()).toPath());
        assertTrue(listener.finished.getFilePath().contains("river_logs_upload"));
        String uploadId = server.uploadIds().get(server.uploadIds().size() - 1);
        assertArrayEquals(zip, server.joinedParts(uploadId));
        assertTrue(listener.progress.size() > 2);
        assertEquals(Long.valueOf(zip.length), listener.progress.get(listener.progress.size() - 1));

        // the sign matched: the upload holds the game log's zip beside the SDK log's
        Map<String, byte[]> outer = new HashMap<>();
        List<String> names = zipEntries(zip, outer);
        assertEquals(2, names.size());
        Map<String, byte[]> inner = new HashMap<>();
        for (String name : names) {
            zipEntries(outer.get(name), inner);
        }
        assertEquals("game started", new String(inner.get("game.log")));
        assertTrue(new String(inner.get("sdk/" + FileLogger.LOG_FILE)).contains(" E the last line\n"));
    }

    @Test
    public void aBrokenUploadResumesFromThePartTheServerHolds() throws Exception {
        server.setUploadConfig("0", 1, "");
        LogStrategy.init(app, false, sdkInfo());
        writeLines(150);

        // after the second part the server hands the upload a new token, so the third is refused
        Recorder broken = new Recorder();
        String[] uploadId = new String[1];
        broken.onSecondPart = new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> parts = server.requests("/sdkLog/uploadPart");
                uploadId[0] = parts.get(parts.size() - 1).get("uploadId");
                LogRequestUtils.createUploadInfo(sdkInfo(), uploadId[0]);
            }
        };
        LogStrategy.uploadLogs(broken);
        broken.await();
        assertEquals(ChunkTaskManager.ERROR_SERVER, broken.errorCode);
        assertEquals(List.of(1, 2, 3), partNumbers(uploadId[0]));
        // as if the app had died before it saved its progress
        UploadInfoManager.getInstance().updatePart(uploadId[0], 0);

        Recorder resumed = new Recorder();
        LogStrategy.uploadLogs(resumed);
        resumed.await();

        assertNotNull(resumed.finished);
        List<Integer> sent = partNumbers(uploadId[0]);
        assertEquals(Integer.valueOf(3), sent.get(3));
        assertTrue(sent.size() > 5);
        byte[] zip = Files.readAllBytes(new File(resumed.finished.getFilePath()).toPath());
        assertArrayEquals(zip, server.joinedParts(uploadId[0]));
        assertTrue(UploadInfoManager.getInstance().getUploadInfos().isEmpty());
    }

    @Test
    public void debugModeUploadsAndWritesNothing() throws Exception {
        int creates = server.requests("/sdkLog/createUpload").size();
        LogStrategy.init(app, true, sdkInfo());
        Recorder listener = new Recorder();
        LogStrategy.uploadLogs(listener);
        LogStrategy.writeLog("not written");

        assertEquals(1, listener.end.getCount());
        assertFalse(new File(LogPathManager.getLogPath()).exists());
        Thread.sleep(300);
        assertEquals(creates, server.requests("/sdkLog/createUpload").size());
    }

    @Test
    public void eachWifiOnlyUploadWaitsForAJobThatFinishesIt() throws Exception {
        server.setUploadConfig("1", 1, "");
        for (int i = 0; i < 60; i++) {
            FileLogger.e("line " + i + " " + UUID.randomUUID());
        }
        // the upload LogStrategy.init starts finds model 1 and defers itself to an unmetered network
        LogStrategy.init(app, false, sdkInfo());
        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final int jobId = "WifiUpload".hashCode();
        runDeferredUpload(scheduler, jobId);

        // the system drops a one-off job once it has finished; a second deferral schedules a new one
        scheduler.cancel(jobId);
        writeLines(60);
        LogStrategy.uploadLogs(new Recorder());
        runDeferredUpload(scheduler, jobId);
    }

    private void runDeferredUpload(final JobScheduler scheduler, final int jobId) throws Exception {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return scheduler.getPendingJob(jobId) != null;
            }
        });
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, scheduler.getPendingJob(jobId).getNetworkType());
        String uploadId = server.uploadIds().get(server.uploadIds().size() - 1);
        assertTrue(partNumbers(uploadId).isEmpty());
        String zipPath = UploadInfoManager.getInstance().getUploadInfos().get(0).getFilePath();

        final RiverJobService service = Robolectric.buildService(RiverJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false, false,
                null, null, null);
        assertTrue(service.onStartJob(params));
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(service).getIsJobFinished();
            }
        });

        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertArrayEquals(Files.readAllBytes(new File(zipPath).toPath()), server.joinedParts(uploadId));
        assertTrue(UploadInfoManager.getInstance().getUploadInfos().isEmpty());
    }
}
