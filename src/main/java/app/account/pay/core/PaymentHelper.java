/*
 * Runs one Google Play in-app purchase from start to end. showPayment asks LoginManager for an
 * order id, then startBillingFlow builds a fresh BillingClient on the UI thread and launches the
 * flow for PayManager's "goods_id". Play answers in onPurchasesUpdated, where each purchase is
 * verified on a worker thread against the kept orderId and then consumed. The activity, client and
 * order id are fields shared by these steps, so a second showPayment before the first ends
 * replaces them. Outcomes go through finish or the order-error branch, which hide the loading
 * dialog and report a code to PayManager.
 */
package app.account.pay.core;

import app.account.flow.LoginManager;
import app.account.flow.PayManager;
import app.account.util.ThreadRunner;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.SdkUtil;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Google pay: an order from the server, the billing flow for PayManager's goods, the server's
 * verification, then the purchase is consumed. The result reaches PayManager.notifyPayResult:
 * 0 paid, 1 not paid, 2 failed.
 */
public class PaymentHelper implements PurchasesUpdatedListener {
    public static final String TAG = "PaymentHelper";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PaymentHelper instance;
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Order id taken from the server's answer; every purchase verified in this flow is tied to it.
     */
    private String orderId;

    public static PaymentHelper getInstance() {
        if (instance == null) {
            instance = new PaymentHelper();
        }
        return instance;
    }

    public void showPayment(final Activity activity) {
        this.activity = activity;
        DialogHelper.showLoading(activity);
        // The type id "1" is fixed here, whereas PayTypeSelector passes the id the user chose.
        LoginManager.getInstance().requestPurchaseOrderId("1", new LoginManager.ResultCallback() {
            @Override
            public void onResult(int code, LoginManager.Result result) {
                // A non-zero code fails the whole pay: the message for the code is shown and
                // PayManager gets 2 (failed). For example, -200 shows the network-error text.
                if (code != 0) {
                    DialogHelper.dismissLoading(activity);
                    DialogHelper.showToast(activity, ErrorMapper.getMessage(activity, code));
                    PayManager.getInstance().notifyPayResult(2);
                    return;
                }
                // The server's message field carries the order id.
                orderId = result.message;
                // Posting to the activity's UI thread means the billing client is built and the
                // flow launched there, whatever thread ran this callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startBillingFlow();
                    }
                });
            }
        });
    }

    private void startBillingFlow() {
        // A new client is built on each call. This object is its listener, so the flow's result
        // comes back to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed connection is reported as 2 (failed), not as 1.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finish(2);
                    return;
                }
                // The sku is read from PayManager's payParams under "goods_id", so those params
                // must be filled before showPayment.
                String sku = PayManager.getInstance().payParams.get("goods_id");
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
            }

            @Override
            public void onBillingServiceDisconnected() {
                SdkUtil.log(TAG, "billing service disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or an OK result with no purchase list, reports 1 (not paid).
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            finish(1);
            return;
        }
        for (final Purchase purchase : purchases) {
            // Verification runs on a worker thread. Each purchase in the list gets its own thread
            // and its own finish call.
            ThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Role params are null here, unlike the restore path in SkuHelper. The order
                    // id ties the purchase to the order from showPayment.
                    if (LoginManager.getInstance().verifyGooglePurchase(purchase, null, orderId, activity)) {
                        consume(purchase);
                    } else {
                        finish(2);
                    }
                }
            });
        }
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                SdkUtil.log(TAG, "consumed " + purchaseToken + " " + billingResult.getResponseCode());
                // Reports 0 (paid) whatever the consume response code, since the server has
                // already accepted the purchase by this point.
                finish(0);
            }
        });
    }

    /**
     * Common end of the flow: hides the loading dialog shown by showPayment and hands the code to
     * PayManager.
     */
    private void finish(int code) {
        DialogHelper.dismissLoading(activity);
        PayManager.getInstance().notifyPayResult(code);
    }
}
