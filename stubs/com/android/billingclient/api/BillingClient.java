// Stand-in for Google Play Billing's BillingClient (3.x API, as this SDK calls it). There is no
// Play Store here: the device account's purchases are kept in memory for the process, and the
// account pays for nothing: a billing flow ends USER_CANCELED. The account owns no purchase,
// unless a test's own call gives it one (addOwnedPurchase). Product queries
// answer each requested id as a product of the requested type. Every listener is called on the
// main looper; queryPurchases and isFeatureSupported answer at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /** The device account: its purchases by SKU type. Guarded by itself. */
    private static final Map<String, List<Purchase>> owned = new HashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener listener;
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test switch: a purchase of the given SKU type that the device account already owns. */
    public static void addOwnedPurchase(String skuType, Purchase purchase) {
        synchronized (owned) {
            ownedOf(skuType).add(purchase);
        }
    }

    /** Test switch: back to an account that owns nothing. */
    public static void resetAccount() {
        synchronized (owned) {
            owned.clear();
        }
    }

    /**
     * The context is ignored here; the real client uses it to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        if (state == CONNECTING) {
            post(new Runnable() {
                public void run() {
                    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.DEVELOPER_ERROR,
                            "Client is already in the process of connecting to billing service."));
                }
            });
            return;
        }
        if (state == DISCONNECTED) {
            state = CONNECTING;
        }
        post(new Runnable() {
            public void run() {
                if (state == DISCONNECTED) {
                    return; // ended before the connection was made
                }
                state = CONNECTED;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = DISCONNECTED;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return disconnected();
        }
        // Only the subscriptions feature counts as supported here; the real client also answers
        // other feature strings.
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "unknown feature " + feature);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(null);
        }
        synchronized (owned) {
            return new Purchase.PurchasesResult(new ArrayList<Purchase>(ownedOf(skuType)));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result;
        final List<SkuDetails> details;
        if (!isReady()) {
            result = disconnected();
            details = null;
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            details = new ArrayList<SkuDetails>();
            try {
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku)
                            .put("type", params.getSkuType()).put("title", sku).toString()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /** The user never pays; the outcome goes to the client's listener. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        SkuDetails sku = params.getSkuDetails();
        if (!isReady()) {
            result = disconnected();
        } else if (sku == null) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no SkuDetails in the flow params");
        } else {
            synchronized (owned) {
                if (find(sku.getSku()) != null) {
                    result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
                } else {
                    result = new BillingResult(BillingResponseCode.USER_CANCELED, "the user did not pay");
                }
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result, null);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else {
            synchronized (owned) {
                boolean removed = false;
                for (List<Purchase> purchases : owned.values()) {
                    for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
                        if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                            it.remove();
                            removed = true;
                        }
                    }
                }
                result = removed ? new BillingResult(BillingResponseCode.OK, "")
                        : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            }
        }
        post(new Runnable() {
            public void run() {
                responseListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        BillingResult answer = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        if (!isReady()) {
            answer = disconnected();
        } else {
            synchronized (owned) {
                for (List<Purchase> purchases : owned.values()) {
                    for (int i = 0; i < purchases.size(); i++) {
                        if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                            purchases.set(i, purchases.get(i).acknowledge());
                            answer = new BillingResult(BillingResponseCode.OK, "");
                        }
                    }
                }
            }
        }
        final BillingResult result = answer;
        post(new Runnable() {
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static List<Purchase> ownedOf(String skuType) {
        List<Purchase> purchases = owned.get(skuType);
        if (purchases == null) {
            purchases = new ArrayList<Purchase>();
            owned.put(skuType, purchases);
        }
        return purchases;
    }

    private static Purchase find(String sku) {
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "the client is not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Does nothing here, and build never checks it; in Play Billing 3.x, build throws unless
         * enablePendingPurchases was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is needed");
            }
            return new BillingClient(listener);
        }
    }
}
