/*
 * Checks the blocking DoRequestUtil calls: on the test's main thread requestSync fails at once
 * with code -1. On a worker thread requestSync sends a form-encoded body and postSync a multipart
 * body, and both return the status and answer text in an HttpResult.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncRequestTest {

    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uploadId", "42");
        return params;
    }

    @Test
    public void syncRequestsAnswerOffTheMainThreadAndRefuseOnIt() throws Exception {
        try (TestServer server = new TestServer().answer(200, "{\"code\":1}")) {
            // Robolectric runs the test on the main thread, so this call takes the refusing path.
            HttpResult onMain = DoRequestUtil.getInstance().requestSync(server.url("/s"), params());
            assertFalse(onMain.isSuccess());
            assertEquals(-1, onMain.getCode());

            // The worker writes into this array; join then makes its writes visible to the test
            // thread.
            HttpResult[] results = new HttpResult[2];
            Thread worker = new Thread() {
                @Override
                public void run() {
                    results[0] = DoRequestUtil.getInstance().requestSync(server.url("/form"), params());
                    results[1] = DoRequestUtil.getInstance().postSync(server.url("/multipart"), params());
                }
            };
            worker.start();
            worker.join(20000);

            for (HttpResult result : results) {
                assertTrue(result.isSuccess());
                assertEquals(200, result.getCode());
                assertEquals("{\"code\":1}", result.getBody());
            }
            // The worker makes its calls one after the other, so the form request is taken first.
            TestServer.Received form = server.take();
            assertTrue(form.contentType.startsWith("application/x-www-form-urlencoded"));
            assertEquals(params(), TestServer.decode(form.body));
            TestServer.Received multipart = server.take();
            assertTrue(multipart.contentType.startsWith("multipart/form-data"));
            assertTrue(multipart.body.contains("name=\"uploadId\""));
            assertTrue(multipart.body.contains("\r\n\r\n42\r\n"));
            // Nothing left after the two takes shows the main-thread call never reached the
            // server.
            assertEquals(0, server.count());
        }
    }
}
