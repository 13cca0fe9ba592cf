/*
 * Tests log upload end to end. LogStrategy writes the SDK log, zips it with any game log the
 * server's upload config names, and hands the archive to ChunkTaskManager. ChunkTaskManager sends
 * it in numbered parts to the HTTPS PublisherServer that PublisherStandIn.server runs. setUp
 * clears the log folders and resets LogStrategy's and JobManager's static state by reflection.
 * Each test waits on a Recorder for the task to end, then compares the archive on disk byte for
 * byte with the parts the server joined. The cases cover a resume after a refused part, a reply
 * that is not JSON, an unzippable game log folder, no log root, debug mode, and deferral to Wi-Fi
 * through RiverJobService.
 */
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
import com.lanrato.riversdk.core.net.TestServer;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;
import com.lanrato.riversdk.core.upload.model.SdkInfo;
import com.lanrato.riversdk.core.upload.model.SdkInfoBuilder;
import com.lanrato.riversdk.core.upload.model.UploadConfig;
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
    /**
     * These are the same values given in the public params and in sdkInfo, so both sides of the
     * game log sign agree.
     */
    private static final String PACKAGE = "com.example.game";
    private static final String CHANNEL = "7";

    /**
     * The server is shared by every test in the JVM, so the tests count or filter its requests
     * rather than assume it starts empty.
     */
    private PublisherServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Passing the same secret each time lets later tests reuse the running server rather than
        // restart it.
        server = PublisherStandIn.server("secret");
        app = RuntimeEnvironment.getApplication();
        LogPathManager.init(app);
        // This removes the folder above the log path, so no logs from an earlier test reach this
        // one's archive.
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
        // Clearing the provider keeps this test's package and channel params out of later tests.
        RequestEntity.init(null);
    }

    /**
     * Writes a private static field by reflection. A renamed field makes getDeclaredField throw
     * NoSuchFieldException, which fails setUp.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A new SdkInfo is built on each call. The tests look up its createUpload, uploadPart and
     * resumeUpload paths among the server's requests.
     */
    private static SdkInfo sdkInfo() {
        return new SdkInfoBuilder()
                .setCreateUploadUrl("https://uploads.example/sdkLog/createUpload")
                .setUploadUrl("https://uploads.example/sdkLog/uploadPart")
                .setResumeUploadUrl("https://uploads.example/sdkLog/resumeUpload")
                .setGameCode("river").setPtCode("pt").setGameId("1001").setDeviceId("device-1")
                .setPackageName(PACKAGE).setChannelId(CHANNEL)
                .build();
    }

    /**
     * The random UUID keeps lines from repeating, so zipping cannot shrink them much, and the
     * archive spans many 1 KB parts.
     */
    private static void writeLines(int count) {
        for (int i = 0; i < count; i++) {
            LogStrategy.writeLog("line " + i + " " + UUID.randomUUID());
        }
    }

    /**
     * Returns the entry names in archive order and stores each entry's bytes by name; a repeated
     * name keeps the later bytes. Nested archives are read by calling it again on an entry's
     * bytes.
     */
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

    /**
     * Polls up to 600 times at 50 ms, about 30 seconds. The last check is an assert, so a timeout
     * fails the test instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keeps the sending order and any repeats, which lets the resume test see part 12 sent twice.
     * A request without partNumber makes parseInt throw.
     */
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
        /**
         * onStop, onError and onFinished each open the latch. Only the first of them matters to
         * await.
         */
        final CountDownLatch end = new CountDownLatch(1);
        /**
         * The upload thread adds to this list. The test reads it only after await, and the latch
         * orders those reads after the writes.
         */
        final List<Long> progress = new ArrayList<>();
        volatile ChunkTask finished;
        volatile int errorCode;
        /**
         * With the default of 0 the check never matches, because the list holds at least one entry
         * once added to, so onBreak never runs.
         */
        volatile int breakAfter;
        volatile Runnable onBreak;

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
            // onBreak runs on the reporting thread at the breakAfter-th report. The tests rely on
            // its change being in place before the next part is sent.
            if (progress.size() == breakAfter && onBreak != null) {
                onBreak.run();
            }
        }

        @Override
        public void onFinished(ChunkTask task) {
            finished = task;
            end.countDown();
        }

        Recorder await() throws InterruptedException {
            // An upload that never ends fails here after 30 seconds rather than hanging the run.
            assertTrue(end.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void uploadLogsSendsTheSdkAndGameLogsZippedInChunks() throws Exception {
        // The arguments are the model, the slice and the game log name. Model "0" uploads at once,
        // unlike the deferred "1", and slice 1 gives 1024-byte parts.
        server.setUploadConfig("0", 1, "game.log");
        File gameLog = new File(LogPathManager.getGameLogPath("game.log"));
        gameLog.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(gameLog)) {
            out.write("game started".getBytes());
        }
        LogStrategy.init(app, false, sdkInfo());
        writeLines(100);
        // writeLog records at E level, which the check on the SDK log's content below relies on.
        LogStrategy.writeLog("the last line");

        Recorder listener = new Recorder();
        LogStrategy.uploadLogs(listener);
        listener.await();

        assertNotNull(listener.finished);
        byte[] zip = Files.readAllBytes(new File(listener.finished.getFilePath()).toPath());
        assertTrue(listener.finished.getFilePath().contains("river_logs_upload"));
        // The newest upload id is this test's, since earlier tests' uploads came before it.
        String uploadId = server.uploadIds().get(server.uploadIds().size() - 1);
        assertArrayEquals(zip, server.joinedParts(uploadId));
        // More than two progress reports means several parts were sent. The last report equals the
        // archive size, here in bytes.
        assertTrue(listener.progress.size() > 2);
        assertEquals(Long.valueOf(zip.length), listener.progress.get(listener.progress.size() - 1));

        // the sign matched: the upload holds the game log's zip beside the SDK log's
        Map<String, byte[]> outer = new HashMap<>();
        // The outer archive holds two entries, each itself a zip. Reading both into one map gives
        // game.log and sdk/ plus the log file name.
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
        writeLines(600);

        // after the eleventh part the server hands the upload a new token, so the twelfth is refused
        Recorder broken = new Recorder();
        String[] uploadId = new String[1];
        // The eleventh progress report comes after part 11 is accepted, so the swap happens before
        // part 12 is sent.
        broken.breakAfter = 11;
        broken.onBreak = new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> parts = server.requests("/sdkLog/uploadPart");
                uploadId[0] = parts.get(parts.size() - 1).get("uploadId");
                LogRequestUtils.createUploadInfo(sdkInfo(), uploadId[0]);
            }
        };
        LogStrategy.uploadLogs(broken);
        broken.await();
        // The refused twelfth part ends the task as ERROR_SERVER, though parts 1 to 12 all reached
        // the server.
        assertEquals(ChunkTaskManager.ERROR_SERVER, broken.errorCode);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), partNumbers(uploadId[0]));
        // as if the app had died before it saved its progress
        UploadInfoManager.getInstance().updatePart(uploadId[0], 0);

        Recorder resumed = new Recorder();
        // A second uploadLogs finds the saved upload info for this id and resumes it rather than
        // creating a new upload.
        LogStrategy.uploadLogs(resumed);
        resumed.await();

        assertNotNull(resumed.finished);
        // the server holds eleven parts, so the upload goes on from the twelfth
        List<Integer> sent = partNumbers(uploadId[0]);
        // Index 12 is the first part of the resumed run. It is 12, not 1, though the local record
        // was set to 0, so the server's count of eleven decided where to go on.
        assertEquals(Integer.valueOf(12), sent.get(12));
        assertTrue(sent.size() > 14);
        byte[] zip = Files.readAllBytes(new File(resumed.finished.getFilePath()).toPath());
        assertArrayEquals(zip, server.joinedParts(uploadId[0]));
        // A finished upload removes its saved info, leaving nothing to resume.
        assertTrue(UploadInfoManager.getInstance().getUploadInfos().isEmpty());
    }

    @Test
    public void aPartAnsweredWithoutJsonIsNotTakenAsUploaded() throws Exception {
        UploadInfoManager.init(app);
        File log = new File(app.getFilesDir(), "parts.log");
        // 3000 zero bytes in 1024-byte parts make three parts: 1024, 1024 and 952 bytes.
        Files.write(log.toPath(), new byte[3000]);
        // The first answer says part 1 is held. The try block closes the server however the test
        // ends.
        try (final TestServer parts = new TestServer().answer(200, "{\"code\":1,\"data\":{\"part\":1}}")) {
            LogUploadHttpHandler handler = new LogUploadHttpHandler();
            handler.setRequestParams(sdkInfo());
            UploadConfig config = new UploadConfig();
            config.setSlice("1");
            handler.setConfig(config);
            Recorder listener = new Recorder();
            listener.breakAfter = 1;
            listener.onBreak = new Runnable() {
                @Override
                public void run() {
                    parts.answer(200, "<html>busy</html>");
                }
            };
            ChunkTask task = new ChunkTask.ChunkTaskBuilder().setName("uploadLog").setType(1)
                    .setTargetUrl(parts.url("/uploadPart")).setHandler(handler).setTaskHandlerListener(listener).build();
            task.setFileName(log.getName());
            task.setFilePath(log.getPath());
            ChunkTaskManager.getInstance().addTask(task);
            listener.await();

            assertEquals(ChunkTaskManager.ERROR_SERVER, listener.errorCode);
            // Only the first part counted. The HTML reply to the second ended the task with
            // ERROR_SERVER and no progress.
            assertEquals(List.of(1024L), listener.progress);
            // The record stays at the part the JSON reply confirmed and is not moved on by the
            // second send.
            assertEquals(1, handler.getUploadRecord().getPart());
        }
    }

    @Test
    public void aGameLogFolderThatCannotBeZippedLeavesTheSdkLogToGoAloneInDefaultChunks() throws Exception {
        // slice 0 takes the default chunk size
        server.setUploadConfig("0", 0, "gamelogs");
        File folder = new File(LogPathManager.getGameLogPath("gamelogs"));
        folder.mkdirs();
        Files.write(new File(folder, "today.log").toPath(), "game started".getBytes());
        // a link to a log that rotation has removed, so zipping the folder fails
        Files.createSymbolicLink(new File(folder, "latest.log").toPath(), new File(folder, "gone.log").toPath());
        LogStrategy.init(app, false, sdkInfo());
        writeLines(100);

        Recorder listener = new Recorder();
        LogStrategy.uploadLogs(listener);
        listener.await();

        assertNotNull(listener.finished);
        String uploadId = server.uploadIds().get(server.uploadIds().size() - 1);
        // With the default chunk size, 100 lines fit in one part.
        assertEquals(List.of(1), partNumbers(uploadId));
        byte[] zip = Files.readAllBytes(new File(listener.finished.getFilePath()).toPath());
        assertArrayEquals(zip, server.joinedParts(uploadId));
        // The failed game log zip is left out, and the SDK log goes alone.
        assertEquals(List.of("sdk/" + FileLogger.LOG_FILE), zipEntries(zip, new HashMap<String, byte[]>()));
    }

    @Test
    public void anUploadStartedWithNoLogFoldersSetKeepsItsArchiveInTheAppFolder() throws Exception {
        // With no log root, LogPathManager has no folder for the archive, so the game log is given
        // by absolute path.
        setStatic(LogPathManager.class, "root", null);
        File gameLog = new File(app.getFilesDir(), "game.log");
        Files.write(gameLog.toPath(), "game started".getBytes());
        server.setUploadConfig("0", 1, gameLog.getAbsolutePath());
        LogStrategy.init(app, false, sdkInfo());

        Recorder listener = new Recorder();
        LogStrategy.uploadLogs(listener);
        listener.await();

        assertNotNull(listener.finished);
        // The path is the failure message, so a wrong location is shown in the report.
        assertTrue(listener.finished.getFilePath(),
                listener.finished.getFilePath().startsWith(app.getFilesDir().getAbsolutePath()));
    }

    @Test
    public void debugModeUploadsAndWritesNothing() throws Exception {
        // This is counted first because the shared server already holds other tests' requests.
        int creates = server.requests("/sdkLog/createUpload").size();
        LogStrategy.init(app, true, sdkInfo());
        Recorder listener = new Recorder();
        LogStrategy.uploadLogs(listener);
        LogStrategy.writeLog("not written");

        // The latch still at 1 means no listener callback came.
        assertEquals(1, listener.end.getCount());
        assertFalse(new File(LogPathManager.getLogPath()).exists());
        // This gives any background upload time to reach the server before the count is compared.
        Thread.sleep(300);
        assertEquals(creates, server.requests("/sdkLog/createUpload").size());
    }

    @Test
    public void eachWifiOnlyUploadWaitsForAJobThatFinishesIt() throws Exception {
        server.setUploadConfig("1", 1, "");
        for (int i = 0; i < 60; i++) {
            // These lines are written through FileLogger before init, so the upload that init
            // starts has a log to send.
            FileLogger.e("line " + i + " " + UUID.randomUUID());
        }
        // the upload LogStrategy.init starts finds model 1 and defers itself to an unmetered network
        LogStrategy.init(app, false, sdkInfo());
        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job id is the hashCode of the name WifiUpload, the same way JobManager ids are made.
        final int jobId = "WifiUpload".hashCode();
        runDeferredUpload(scheduler, jobId);

        // the system drops a one-off job once it has finished; a second deferral schedules a new one
        scheduler.cancel(jobId);
        writeLines(60);
        // This deferral must schedule its own job again, which the second check below waits for.
        LogStrategy.uploadLogs(new Recorder());
        runDeferredUpload(scheduler, jobId);
    }

    /**
     * Each deferral is expected to create the upload at once but send no parts until the job runs.
     * It also keeps exactly one saved upload info whose file is the archive.
     */
    private void runDeferredUpload(final JobScheduler scheduler, final int jobId) throws Exception {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return scheduler.getPendingJob(jobId) != null;
            }
        });
        // Model 1 makes the job wait for an unmetered network.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, scheduler.getPendingJob(jobId).getNetworkType());
        String uploadId = server.uploadIds().get(server.uploadIds().size() - 1);
        assertTrue(partNumbers(uploadId).isEmpty());
        String zipPath = UploadInfoManager.getInstance().getUploadInfos().get(0).getFilePath();

        final RiverJobService service = Robolectric.buildService(RiverJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false, false,
                null, null, null);
        // onStartJob answers true because the upload goes on after it returns, so the finished
        // flag is polled.
        assertTrue(service.onStartJob(params));
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(service).getIsJobFinished();
            }
        });

        // A finished job that asks for no reschedule is dropped by the system, which is why the
        // caller cancels it before the next round.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertArrayEquals(Files.readAllBytes(new File(zipPath).toPath()), server.joinedParts(uploadId));
        // Once all parts are sent, the saved info is removed.
        assertTrue(UploadInfoManager.getInstance().getUploadInfos().isEmpty());
    }
}
