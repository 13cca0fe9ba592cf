/*
 * Runs the SDK's init and then a chain of tracked events on a Robolectric application context,
 * against the local publisher server started with the app's own secret. Each event goes through
 * track, which hands RiverDTApi's shared instance a fresh Printer and blocks until that Printer
 * hears an answer or 20 seconds pass; init's listener only prints and is not waited on. Each
 * event's bundle is copied from the one before, so later events carry all the earlier fields. The
 * last step reads back the requests the server recorded.
 */
package com.lanrato.riversdk.dt;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.dt.listener.ConversationListener;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.standin.PublisherServer;
import com.lanrato.standin.PublisherStandIn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracking SDK as a game calls it, against the publisher stand-in on this machine: init, login,
 * enter server, purchase submit and callback, printing each answer. Not in the default test suite
 * (its name matches no surefire pattern); run it with
 * {@code mvn -B test -Dtest=RiverDTExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverDTExample {

    /** Prints the answer to one call; the next call waits for it. */
    static class Printer implements TrackEventListener {
        /**
         * A count of one: whichever callback comes first releases await, so a Printer serves
         * exactly one call.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onSuccess(String event, Bundle data) {
            System.out.println(name(event, data) + ": success");
            done.countDown();
        }

        @Override
        public void onError(int statusCode, String message, String event, Bundle data) {
            System.out.println(name(event, data) + ": error " + statusCode + " " + message);
            done.countDown();
        }

        /**
         * Purchase answers are told apart by their sub-event, e.g.
         * "dt_purchase/dt_purchase_submit"; an answer whose bundle has no subEventType prints as
         * the bare event, such as "dt_login".
         */
        private static String name(String event, Bundle data) {
            return data.containsKey("subEventType") ? event + "/" + data.getString("subEventType") : event;
        }

        void await() throws InterruptedException {
            // The timeout's result is ignored, so after 20 seconds with no answer the run goes on
            // to the next call.
            done.await(20, TimeUnit.SECONDS);
        }
    }

    /**
     * A new Printer per call keeps each latch tied to one answer, which makes the calls strictly
     * one after another.
     */
    private static void track(Context context, String event, Bundle value) throws InterruptedException {
        Printer printer = new Printer();
        RiverDTApi.getInstance().dtSDKTrackEvent(context, event, value, printer);
        printer.await();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the stand-in checks signs with the app's SECRETKEY setting
        String secret = context.getString(context.getResources().getIdentifier("SECRETKEY", "string", context.getPackageName()));
        // A server already running with the same secret is reused rather than started again.
        PublisherServer server = PublisherStandIn.server(secret);

        Bundle init = new Bundle();
        init.putString("adSdkType", "adjust");
        init.putString("apps", "adjust-install-id");
        RiverDTApi.getInstance().dtSDKInit(context, init, new ConversationListener() {
            @Override
            public void onSuccess(Bundle data) {
                System.out.println("init: success");
            }

            @Override
            public void onError(int statusCode, String message, Bundle data) {
                System.out.println("init: error " + statusCode + " " + message);
            }
        });

        Bundle login = new Bundle();
        login.putString("gameUid", "player-1");
        track(context, "dt_login", login);

        // The copy constructor carries gameUid over, and puts on role leave login unchanged.
        Bundle role = new Bundle(login);
        role.putString("roleId", "role-1");
        role.putString("roleName", "Ash");
        role.putString("roleLevel", "12");
        role.putString("serverCode", "s1");
        track(context, "dt_enter_server", role);

        // The purchase starts with every login and role field, so the server sees gameUid, roleId
        // and serverCode too.
        Bundle purchase = new Bundle(role);
        purchase.putString("subEventType", "dt_purchase_submit");
        purchase.putString("productId", "gems_100");
        purchase.putString("cpOrderId", "cp-order-1");
        purchase.putString("localMoney", "0.99");
        purchase.putString("localCurrency", "USD");
        track(context, "dt_purchase", purchase);

        // The same bundle is reused, so the callback still carries the submit's productId,
        // cpOrderId and money fields, with only subEventType overwritten.
        purchase.putString("subEventType", "dt_purchase_callback");
        purchase.putString("cpProductId", "gems_100");
        purchase.putString("purchaseData", "{\"orderId\":\"GPA.0000-1\"}");
        purchase.putString("dataSignature", "signature-from-the-store");
        // the billing stand-in answers unpaid until the purchase is marked paid
        track(context, "dt_purchase", purchase);
        // The paid mark is keyed by the exact purchaseData string the SDK sent in the callback.
        server.setPaid(purchase.getString("purchaseData"));
        // The identical callback is sent again, now after the purchase is marked paid.
        track(context, "dt_purchase", purchase);

        // get(callbacks.size() - 1) needs at least one recorded callback request; with none it
        // throws IndexOutOfBoundsException.
        List<Map<String, String>> callbacks = server.requests("/google_play/callback");
        System.out.println("install reports received: " + server.requests("/install_info").size()
                + "; last callback carried orderId " + callbacks.get(callbacks.size() - 1).get("orderId"));
    }
}
