/*
 * Lists or restores the purchases Google Play already holds. queryProducts builds a new
 * BillingClient and, once connected, asks for purchases of the given type. A SUBS query hands the
 * code and list to the stored callback, and any other type goes to restore. restore verifies each
 * purchase with LoginManager on its own worker thread, using roleParams and order id "0", and
 * consumes it only when the server accepts it. The fields are read when the answers arrive, so
 * setRoleParams and setCallback must run before the query's results come back.
 */
package app.sdk.account.billing.google;

import app.account.flow.LoginManager;
import app.account.util.ThreadRunner;
import app.util.SdkUtil;

import android.app.Activity;

import com.alex.haier.instance.AlexInstance;
import com.alex.haier.listeners.GoogleSubsCallback;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.Map;

/**
 * Queries the purchases Google Play holds. INAPP: each unconsumed purchase is verified with the
 * role (order id "0") and then consumed. SUBS: the subscriptions go to the GoogleSubsCallback.
 */
public class SkuHelper {
    public static final String TAG = "SkuHelper";
    private static SkuHelper instance;
    /**
     * Role params sent with each verification in restore; null if never set.
     */
    private Map<String, String> roleParams;
    /**
     * Receives SUBS results. When it is null, a SUBS query's result is dropped.
     */
    private GoogleSubsCallback callback;

    public static SkuHelper getInstance() {
        if (instance == null) {
            instance = new SkuHelper();
        }
        return instance;
    }

    public void setRoleParams(Map<String, String> roleParams) {
        this.roleParams = roleParams;
    }

    public void setCallback(GoogleSubsCallback callback) {
        this.callback = callback;
    }

    public void queryProducts(final Activity activity, final String skuType) {
        // This listener only logs, since this client launches no purchase flow of its own.
        final BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                SdkUtil.log(TAG, "purchases updated " + billingResult.getResponseCode());
            }
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The query runs whatever the setup response code, and the query's own result code
                // is what reaches the SUBS callback.
                client.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // Putting the constant first keeps a null skuType on the restore branch.
                        if (AlexInstance.SkuType.SUBS.equals(skuType)) {
                            if (callback != null) {
                                callback.onSubsResult(result.getResponseCode(), purchases);
                            }
                        } else {
                            restore(activity, client, purchases);
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                SdkUtil.log(TAG, "billing service disconnected");
            }
        });
    }

    private void restore(final Activity activity, final BillingClient client, List<Purchase> purchases) {
        for (final Purchase purchase : purchases) {
            ThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    // A rejected purchase is left unconsumed, so it stays in Play's list and a
                    // later query tries it again.
                    if (!LoginManager.getInstance().verifyGooglePurchase(purchase, roleParams, "0", activity)) {
                        return;
                    }
                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // The consume result is only logged; nothing is reported back to a caller.
                    client.consumeAsync(params, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            SdkUtil.log(TAG, "restored " + purchaseToken + " " + billingResult.getResponseCode());
                        }
                    });
                }
            });
        }
    }
}
