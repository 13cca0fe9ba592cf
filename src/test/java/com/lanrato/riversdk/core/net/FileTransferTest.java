/*
 * Checks the file transfers of DoRequestUtil against a TestServer. uploadFile sends a multipart
 * form holding the file part and the extra param as its own part, and downloadFile saves the
 * answer body under the given name in a folder it creates.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uploadSendsTheFileAndParamsAsMultipart() throws Exception {
        File log = folder.newFile("game.log");
        Files.write(log.toPath(), "line one\n".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", "g1");
        try (TestServer server = new TestServer().answer(200, "{\"code\":1}")) {
            TestServer.Result<JSONObject> result = new TestServer.Result<>();
            DoRequestUtil.getInstance().uploadFile(context, server.url("/up"), "logFile", log.getPath(), params, false, result);
            assertEquals(1, result.await().data.getInt("code"));
            TestServer.Received sent = server.take();
            assertTrue(sent.contentType.startsWith("multipart/form-data"));
            // The part name is the field name passed in, and filename is the file's own name, not
            // its full path.
            assertTrue(sent.body.contains("name=\"logFile\"; filename=\"game.log\""));
            assertTrue(sent.body.contains("line one\n"));
            assertTrue(sent.body.contains("name=\"gameCode\""));
            // The blank line ending the part headers is followed by the raw value and the part's
            // closing line break.
            assertTrue(sent.body.contains("\r\n\r\ng1\r\n"));

            // no file path: the upload can't start, and the caller hears so
            TestServer.Result<JSONObject> noPath = new TestServer.Result<>();
            // A null path brings callbackError, so data stays null; await still returns because
            // either callback releases it.
            DoRequestUtil.getInstance().uploadFile(context, server.url("/up"), "logFile", null, params, false, noPath);
            assertNull(noPath.await().data);
        }
    }

    @Test
    public void downloadWritesTheFileIntoANewFolder() throws Exception {
        // Neither downloads nor res exists yet, so the call must create both folders.
        File dir = new File(folder.getRoot(), "downloads/res");
        // The non-ASCII mark checks that the saved bytes decode as UTF-8 back to the same text.
        try (TestServer server = new TestServer().answer(200, "payload ✓")) {
            TestServer.Result<File> result = new TestServer.Result<>();
            DoRequestUtil.getInstance().downloadFile(context, server.url("/f"), "res.bin", dir.getPath(), false, result);
            File file = result.await().data;
            assertEquals(new File(dir, "res.bin"), file);
            assertEquals("payload ✓", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
