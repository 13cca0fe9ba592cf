/*
 * Drives RiverDTApi init and track calls against a PublisherServer built with the app's SECRETKEY,
 * checking both the parameters that server recorded per path and the codes the listeners hear.
 * Init reports the install to /install_info; dt_login, dt_enter_server and dt_purchase go to their
 * own paths after local checks of required fields. Values kept from an earlier call, such as the
 * login account or ad ids, show up in later requests. Helpers wait on listener latches and poll
 * the server's per-path request lists, counting from the size before each call.
 */
package com.lanrato.riversdk.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrato.riversdk.dt.listener.ConversationListener;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.standin.PublisherServer;
import com.lanrato.standin.PublisherStandIn;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RiverDTApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RiverDTApi api = RiverDTApi.getInstance();
    private PublisherServer server;
    private String secret;

    /** What one track call reported. */
    static class Heard implements TrackEventListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Null until a listener method runs; onSuccess sets 1, the value the tests compare for
         * success.
         */
        volatile Integer code;
        volatile String message;

        @Override
        public void onSuccess(String event, Bundle data) {
            code = 1;
            done.countDown();
        }

        @Override
        public void onError(int statusCode, String message, String event, Bundle data) {
            code = statusCode;
            this.message = message;
            done.countDown();
        }

        Heard await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The resource is found by name, and the server is built with the same secret, so the sign
        // values it checks can match.
        secret = context.getString(context.getResources().getIdentifier("SECRETKEY", "string", context.getPackageName()));
        server = PublisherStandIn.server(secret);
    }

    /**
     * Takes key, value pairs in turn; an odd count throws on the last key.
     */
    private static Bundle bundle(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    private void init() throws Exception {
        // Taking the count first makes the wait look for this call's install report, not one
        // recorded earlier.
        int sent = server.requests("/install_info").size();
        api.dtSDKInit(context, bundle("adSdkType", "adjust", "apps", "install-1"), null);
        awaitRequests("/install_info", sent + 1);
    }

    private Heard track(String event, Bundle value) throws InterruptedException {
        Heard heard = new Heard();
        api.dtSDKTrackEvent(context, event, value, heard);
        return heard.await();
    }

    private Map<String, String> awaitRequests(String path, int count) throws InterruptedException {
        // Polls every 100 ms for up to 200 rounds, about 20 seconds, then demands exactly count
        // requests.
        for (int i = 0; i < 200 && server.requests(path).size() < count; i++) {
            Thread.sleep(100);
        }
        List<Map<String, String>> requests = server.requests(path);
        assertEquals(count, requests.size());
        // count is one-based, so this is the request that made the list reach count.
        return requests.get(count - 1);
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> requests = server.requests(path);
        // Throws if the path has no request yet.
        return requests.get(requests.size() - 1);
    }

    private static Bundle purchase(String sub) {
        return bundle("subEventType", sub, "gameUid", "g-7", "roleId", "r1", "roleLevel", "12", "serverCode", "s3",
                "productId", "gems_100", "cpOrderId", "cp-42", "localMoney", "0.99", "localCurrency", "USD");
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Sign 1 keeps the digest positive, and %032x restores leading zeros BigInteger drops, so
        // a digest starting 0x0a still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void initReportsTheInstallSignedWithTheAppSettings() throws Exception {
        final CountDownLatch ok = new CountDownLatch(1);
        int sent = server.requests("/install_info").size();
        api.dtSDKInit(context, bundle("adSdkType", "adjust", "apps", "install-1"), new ConversationListener() {
            @Override
            public void onSuccess(Bundle data) {
                ok.countDown();
            }

            @Override
            public void onError(int statusCode, String message, Bundle data) {
            }
        });
        // Checked at once with no wait, so onSuccess must run before dtSDKInit returns; the
        // install request itself arrives later.
        assertEquals(0, ok.getCount());

        Map<String, String> install = awaitRequests("/install_info", sent + 1);
        assertEquals("1001", install.get("gameId"));
        assertEquals("sample", install.get("gameCode"));
        // The sign is the MD5 of gameId, gameCode, timeStamp and the secret joined in that order,
        // here "1001" + "sample" + timeStamp + secret.
        assertEquals(md5("1001" + "sample" + install.get("timeStamp") + secret), install.get("sign"));
        assertEquals("global", install.get("ptCode"));
        assertEquals(context.getPackageName(), install.get("packageName"));
        assertEquals("googleplay", install.get("channelId"));
        assertEquals("install-1", install.get("apps"));
        assertEquals("adjust", install.get("adSdkType"));
        assertEquals("1", install.get("sdkVersion"));
    }

    @Test
    public void initRefusesANullContextAndABundleWithoutTheAdKeys() {
        final int[] codes = new int[2];
        ConversationListener listener = new ConversationListener() {
            @Override
            public void onSuccess(Bundle data) {
            }

            @Override
            public void onError(int statusCode, String message, Bundle data) {
                // The first error lands in slot 0 and the next in slot 1, relying on the first
                // code being nonzero.
                codes[codes[0] == 0 ? 0 : 1] = statusCode;
            }
        };
        api.dtSDKInit(null, bundle("adSdkType", "adjust", "apps", "a"), listener);
        api.dtSDKInit(context, bundle("adSdkType", "adjust"), listener);
        // Both calls report before returning: 81001 for the null Context, 81002 when the bundle
        // lacks apps.
        assertEquals(81001, codes[0]);
        assertEquals(81002, codes[1]);
    }

    @Test
    public void loginIsStoredAndCarriedByTheEnterServerReport() throws Exception {
        init();
        assertEquals(1, (int) track("dt_login", bundle("gameUid", "g-1")).code);
        assertEquals("g-1", last("/events_collect/login").get("gameUid"));
        // A successful login leaves the user id and login account in these preferences.
        SharedPreferences sp = context.getSharedPreferences("RIVER_DTSDK_SP_STORAGE", Context.MODE_PRIVATE);
        String uid = sp.getString("DTSP_KEY_USERID", "");
        String account = sp.getString("DTSP_KEY_LOGINACCOUNT", "");
        assertFalse(uid.isEmpty());
        assertFalse(account.isEmpty());

        // the stand-in refuses a uid and loginName that no login of its own handed out
        assertEquals(1, (int) track("dt_enter_server", bundle("gameUid", "g-1", "roleId", "r1", "roleLevel", "3",
                "roleName", "Ash", "serverCode", "s3", "vipLevel", "2")).code);
        Map<String, String> enter = last("/events_collect/add_server");
        assertEquals(uid, enter.get("uid"));
        assertEquals(account, enter.get("loginName"));
        // serverCode from the bundle is sent as gameServerId.
        assertEquals("s3", enter.get("gameServerId"));
        assertEquals("2", enter.get("vipLevel"));
    }

    @Test
    public void aRefusedEnterServerReportIsHeardWithItsCodeAndTheServersMessage() throws Exception {
        init();
        Heard heard = track("dt_enter_server", bundle("gameUid", "g-2", "roleId", "r1", "roleLevel", "3",
                "roleName", "", "serverCode", "s3"));
        // The empty roleName gets past the local check that gives 82003 for missing fields, so the
        // request is sent and the listener hears the server's own code and message.
        assertEquals(82004, (int) heard.code);
        assertEquals("missing roleName", heard.message);
    }

    @Test
    public void purchaseSubmitKeepsTheOrderIdThatTheCallbackCarries() throws Exception {
        init();
        // Logging in first gives the purchase reports a login account to carry.
        track("dt_login", bundle("gameUid", "g-7"));
        assertEquals(1, (int) track("dt_purchase", purchase("dt_purchase_submit")).code);

        Bundle callback = purchase("dt_purchase_callback");
        callback.putString("purchaseData", "{\"orderId\":\"GPA.1\"}");
        callback.putString("dataSignature", "sig");
        callback.putString("cpProductId", "gems_100");
        Heard unpaid = track("dt_purchase", callback);
        // The server has not yet seen this purchase paid, so it refuses with 83006 and its
        // message.
        assertEquals(83006, (int) unpaid.code);
        assertEquals("purchase not paid", unpaid.message);

        // Marking the same purchaseData paid makes the repeated callback succeed.
        server.setPaid("{\"orderId\":\"GPA.1\"}");
        assertEquals(1, (int) track("dt_purchase", callback).code);
        Map<String, String> paid = last("/google_play/callback");
        // orderId comes from the purchaseData JSON, and cpOrderId from the bundle.
        assertTrue(paid.get("orderId").startsWith("GP"));
        assertEquals("cp-42", paid.get("cpOrderId"));
        assertFalse(paid.get("loginAccount").isEmpty());
    }

    @Test
    public void anEventCarryingAppsUpdatesTheAdIdsLaterRequestsSend() throws Exception {
        init();
        // Ad keys in an event bundle replace the ones from init.
        track("dt_login", bundle("gameUid", "g-3", "adSdkType", "appsflyer", "apps", "install-2"));
        track("dt_enter_server", bundle("gameUid", "g-3", "roleId", "r1", "roleLevel", "3", "roleName", "Ash",
                "serverCode", "s3"));
        Map<String, String> later = last("/events_collect/add_server");
        // The enter-server bundle named no ad keys, yet it carries the ones the login set.
        assertEquals("install-2", later.get("apps"));
        assertEquals("appsflyer", later.get("adSdkType"));
    }

    @Test
    public void aMissingRequiredFieldIsRefusedWithItsCodeBeforeAnyRequest() throws Exception {
        init();
        // Counts are taken after init so only the refused calls below could change them.
        int logins = server.requests("/events_collect/login").size();
        int enters = server.requests("/events_collect/add_server").size();
        int submits = server.requests("/google_play/submit").size();

        assertEquals(82001, (int) track("dt_login", bundle("roleId", "r1")).code);
        // A null bundle gets the same 82001 as a bundle without gameUid.
        assertEquals(82001, (int) track("dt_login", null).code);
        assertEquals(82003, (int) track("dt_enter_server", bundle("gameUid", "g-1", "roleId", "r1")).code);
        Bundle noOrder = purchase("dt_purchase_submit");
        noOrder.remove("cpOrderId");
        assertEquals(83003, (int) track("dt_purchase", noOrder).code);
        // An unknown subEventType is refused locally with 83002 and this fixed message.
        Heard refund = track("dt_purchase", purchase("dt_purchase_refund"));
        assertEquals(83002, (int) refund.code);
        assertEquals("subevent error.", refund.message);

        // Unchanged counts show that none of the refused calls sent a request.
        assertEquals(logins, server.requests("/events_collect/login").size());
        assertEquals(enters, server.requests("/events_collect/add_server").size());
        assertEquals(submits, server.requests("/google_play/submit").size());
    }
}
