/*
 * Runs the asynchronous DoRequestUtil calls against a TestServer and checks what reaches the
 * server and what the ResultCallback hears. By these tests getAsync sends a POST with a form body
 * and postAsync a GET with a query string. A failed attempt is repeated as many times as the
 * priority argument says before callbackError fires.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The space and the non-ASCII role name make the decode comparisons prove the values are
     * percent-encoded and decoded back unchanged.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("gameUid", "u 1");
        params.put("roleName", "河流");
        return params;
    }

    @Test
    public void postAndGetSendParamsAndDeliverTheJsonAnswer() throws Exception {
        try (TestServer server = new TestServer().answer(200, "{\"result\":1}")) {
            TestServer.Result<JSONObject> post = new TestServer.Result<>();
            DoRequestUtil.getInstance().getAsync(context, server.url("/login"), params(), post);
            // await blocks until a callback fires, and the server records a request before
            // answering, so take finds it at once.
            assertEquals(1, post.await().data.getInt("result"));
            TestServer.Received sent = server.take();
            assertEquals("POST", sent.method);
            assertTrue(sent.contentType.startsWith("application/x-www-form-urlencoded"));
            assertEquals(params(), TestServer.decode(sent.body));

            TestServer.Result<JSONObject> get = new TestServer.Result<>();
            DoRequestUtil.getInstance().postAsync(context, server.url("/query"), params(), get);
            assertNotNull(get.await().data);
            sent = server.take();
            assertEquals("GET", sent.method);
            assertEquals(params(), TestServer.decode(sent.query));
        }
    }

    @Test
    public void anErrorAnswerIsReportedAfterTheRetries() throws Exception {
        try (TestServer server = new TestServer().answer(500, "busy")) {
            TestServer.Result<JSONObject> result = new TestServer.Result<>();
            DoRequestUtil.getInstance().requestAsyncWithPriority(context, server.url("/x"), params(), 2, result);
            result.await();
            assertNull(result.data);
            assertTrue(result.error, result.error.contains("500"));
            // Priority 2 gave three requests in all, the first try and two retries, with the
            // status 500 in the error text.
            assertEquals(3, server.count());
        }
    }

    @Test
    public void aCallbackOfAnotherResultTypeHearsAnErrorAfterTheRetries() throws Exception {
        try (TestServer server = new TestServer().answer(200, "{\"result\":1}")) {
            final CountDownLatch done = new CountDownLatch(1);
            // A one-slot array lets the anonymous callback hand its message back to the test
            // thread.
            final String[] error = new String[1];
            // the answer is a JSONObject, so this callback's success throws ClassCastException
            ResultCallback<String> wrongType = new ResultCallback<String>() {
                @Override
                public void callbackSuccess(String data) {
                }

                @Override
                public void callbackError(String msg) {
                    error[0] = msg;
                    done.countDown();
                }
            };
            // The raw cast lets a String callback stand where a JSONObject one is expected.
            DoRequestUtil.getInstance().requestAsyncWithPriority(context, server.url("/x"), params(), 1,
                    (ResultCallback) wrongType);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertTrue(error[0], error[0].contains("ClassCastException"));
            // A throwing callbackSuccess counts as a failed attempt: with priority 1 the request
            // is sent twice before the error arrives.
            assertEquals(2, server.count());
        }
    }

    @Test
    public void anUnreachableServerIsReportedAfterTheRetries() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a free local port with no listener, so each
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TestServer.Result<JSONObject> result = new TestServer.Result<>();
        DoRequestUtil.getInstance().requestAsyncWithPriority(context, "http://127.0.0.1:" + port + "/x", params(), 1, result);
        assertNotNull(result.await().error);
        assertNull(result.data);
    }
}
