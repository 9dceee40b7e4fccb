/*
 * Starts a pay through a third-party type chosen by its id. selectPayType asks LoginManager for an
 * order of that type, then opens the server's pay page for that order and type in an ACTION_VIEW
 * intent. A failed order request shows the code's message and reports 2 (failed) to PayManager.
 */
package app.sdk.account.pay.select;

import app.account.flow.LoginManager;
import app.account.flow.PayManager;
import app.util.ApiPath;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.HttpClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alex.haier.instance.InstanceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A third-party pay type chosen on the pay pages: an order of that type for PayManager's goods,
 * then the type's pay page for the order.
 */
public class PayTypeSelector {
    private static PayTypeSelector instance;

    public static PayTypeSelector getInstance() {
        if (instance == null) {
            instance = new PayTypeSelector();
        }
        return instance;
    }

    public void selectPayType(final String typeId) {
        // The activity is fetched from InstanceHelper at call time and used both for the toast and
        // to start the page.
        final Activity activity = InstanceHelper.getInstance().getContext();
        LoginManager.getInstance().requestPurchaseOrderId(typeId, new LoginManager.ResultCallback() {
            @Override
            public void onResult(int code, LoginManager.Result result) {
                if (code != 0) {
                    DialogHelper.showToast(activity, ErrorMapper.getMessage(activity, code));
                    PayManager.getInstance().notifyPayResult(2);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("order_id", result.message);
                params.put("pay_type", typeId);
                // With order id "A1" and type "3", this gives PAY_PAGE plus order_id=A1 and
                // pay_type=3 in its query, in whatever order the HashMap yields them.
                Uri page = Uri.parse(HttpClient.buildUrl(ApiPath.PAY_PAGE, params));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
            }
        });
    }
}
