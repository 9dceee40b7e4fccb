// Stand-in for Google Play billing, not the real library (README, "Stand-ins").
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play billing (not available from a public registry). Its store keeps the
 * purchases owned and not yet consumed. A billing flow answers USER_CANCELED (unpaid) unless a
 * test's own call to setPurchase has left an owned purchase of that product; answers come on the
 * main thread, as Play's do.
 */
public class BillingClient {
    private static final List<Purchase> owned = new ArrayList<>();
    private static int orderCount;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here; the Play Billing library's build throws
         * IllegalArgumentException when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** For tests only: the store holds a paid, unconsumed purchase of the product. */
    public static synchronized Purchase setPurchase(String skuType, String sku) {
        String json = "{\"orderId\":\"GPA.STANDIN." + (++orderCount) + "\",\"productId\":\"" + sku + "\",\"type\":\"" + skuType
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\""
                + UUID.randomUUID() + "\",\"quantity\":1}";
        // The signature is a Base64 SHA-256 digest of the JSON, not the RSA signature Play makes,
        // so it will not verify against an app's Play public key.
        Purchase purchase = new Purchase(json, sign(json));
        owned.add(purchase);
        return purchase;
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        answer(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(params.getSku())) {
                    bought.add(purchase);
                    break;
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    // A product still owned and unconsumed is answered OK with that same purchase
                    // on every flow; Play answers ITEM_ALREADY_OWNED instead.
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    found = true;
                }
            }
        }
        final int code = found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        answer(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code), params.getPurchaseToken());
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getOriginalJson().contains("\"type\":\"" + skuType + "\"")) {
                    found.add(purchase);
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    private void answer(Runnable answer) {
        main.post(answer);
    }
}
