/*
 * Entry point for payments, storing the order parameters and result listener shared across the
 * flow; each call to preparePay or startPay replaces them. preparePay only validates the required
 * fields and reports a failure. startPay routes subscriptions to the payment page and otherwise
 * uses the private-pay flag and role level to choose between the third-party check and the payment
 * page. The third-party check asks LoginManager whether the user qualifies: "yes" opens another
 * screen, anything else opens the payment page, and an error reports 2 to the listener.
 */
package app.account.flow;

import app.account.pay.core.PaymentHelper;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.SdkConfig;
import app.util.SdkUtil;

import android.app.Activity;

import com.alex.haier.bean.PayType;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.payListener;

import java.util.ArrayList;
import java.util.Map;

public class PayManager {
    public static PayManager instance;
    public payListener listener;

    public Map<String, String> payParams;
    public ArrayList<PayType> payTypes;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Returns 0 only when all five fields are non-empty; any missing or empty field gives 2. For
     * example, an empty goods_id returns 2.
     */
    public final int validateParams(Map<String, String> params) {
        String goodsId = params.get("goods_id");
        String goodsName = params.get("goods_name");
        String goodsDesc = params.get("pay_description");
        String roleId = params.get("role_id");
        String serverId = params.get("server_id");

        if (!android.text.TextUtils.isEmpty(goodsDesc) &&
                !android.text.TextUtils.isEmpty(serverId) &&
                !android.text.TextUtils.isEmpty(roleId) &&
                !android.text.TextUtils.isEmpty(goodsName) &&
                !android.text.TextUtils.isEmpty(goodsId)) {
            return 0;
        }
        return 2;
    }

    public int preparePay(Map<String, String> params, payListener listen) {
        payParams = params;
        listener = listen;

        int paramCheck = validateParams(params);
        // The listener is notified only on failure; a valid order returns 0 silently.
        if (paramCheck != 0) {
            notifyPayResult(paramCheck);
        }
        return paramCheck;
    }

    public void queryPayResult(final Activity activity) {
        if (activity == null) {
            return;
        }
        LoginManager.getInstance().requestThirdPayUser(new LoginManager.ResultCallback() {
            @Override
            public void onResult(int code, LoginManager.Result result) {
                if (code == 0) {
                    if (result.message.equals("yes")) {
                        // Unlike openThirdPay, a "yes" here opens the "paythirdone" action instead
                        // of the GooglePay screen.
                        BindManager.getInstance().startMainWithAction("paythirdone");
                    } else {
                        openPayPage();
                    }
                } else {
                    DialogHelper.showToast(activity, ErrorMapper.getMessage(activity, code));
                    // On error the toast shows first, and then the listener receives 2.
                    listener.onPayResult(2);
                }
            }
        });
    }

    public void openPayPage() {
        Activity context = InstanceHelper.getInstance().getContext();
        PaymentHelper.getInstance().showPayment(context);
    }

    public void notifyPayResult(int resultCode) {
        SdkUtil.log("payment", "notifyPayFinalResult:" + resultCode);
        if (listener != null) {
            listener.onPayResult(resultCode);
        }
    }

    public void startPay(Map<String, String> params, payListener listen) {
        this.payParams = params;
        this.listener = listen;

        routePay();
    }

    public final void routePay() {
        Activity context = InstanceHelper.getInstance().getContext();

        String isPrivatePay = SdkConfig.getPrivatePayFlag(context);
        // The local role level comes from config, with "0" as the default.
        int localRoleLevel = Integer.valueOf(SdkConfig.getValue(context, "rolelevel", "0"));
        int payRoleLevel;
        // Integer.valueOf throws NumberFormatException for both a missing and a non-numeric
        // role_level, so either case reports 2.
        try {
            payRoleLevel = Integer.valueOf(this.payParams.get("role_level"));
        } catch (NumberFormatException e) {
            notifyPayResult(2);
            return;
        }
        // For example, a role_level of 30 against a local level of 20 makes this true.
        boolean isRoleLevelBeyond = payRoleLevel > localRoleLevel;

        String payType = payParams.get("goods_type");
        // A missing goods_type returns without notifying the listener.
        if (payType == null) {
            return;
        }
        if (payType.equals("subs")) {
            openPayPage();
            return;
        }

        // When private pay is "yes", a role level above the local one goes to the third-party
        // check, and other levels go to the payment page. Any other flag value always goes to the
        // third-party check.
        switch (isPrivatePay) {
            case "yes":
                if (isRoleLevelBeyond) {
                    openThirdPay(context);
                } else {
                    openPayPage();
                }
                break;
            default:
                openThirdPay(context);
                break;
        }
    }

    public final void openThirdPay(final Activity activity) {
        LoginManager.getInstance().requestThirdPayUser(new LoginManager.ResultCallback() {
            @Override
            public void onResult(int code, LoginManager.Result result) {
                if (code == 0) {
                    if (result.message.equals("yes")) {
                        BindManager.getInstance().openGooglePay();
                    } else {
                        openPayPage();
                    }
                } else {
                    DialogHelper.showToast(activity, ErrorMapper.getMessage(activity, code));
                    listener.onPayResult(2);
                }
            }
        });
    }

}
