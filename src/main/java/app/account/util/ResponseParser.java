/*
 * Turns the account server's JSON text into result objects or settings stored on the device.
 * parseGetResult is the base step. Each public reader builds on it and goes on only when the code
 * is 0, then reads the fields it needs from a second parse of the same text. Results reach the
 * caller as return values, as PayManager's payParams and payTypes, or as SdkConfig values.
 */
package app.account.util;

import android.app.Activity;

import app.account.flow.LoginManager;
import app.account.flow.PayManager;
import app.util.SdkConfig;
import app.util.SdkUtil;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.PayType;
import com.alex.haier.bean.UserMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the account server's answers: {"code": 0, "message": "...", ...}. A null answer reads
 * as the network error (-200), an unreadable one as the server error (-1).
 */
public class ResponseParser {
    public static final String TAG = "ResponseParser";

    /**
     * A missing "code" key, or text that is not a JSON object, ends in the catch as the server
     * error. A missing "message" gives "" from optString.
     */
    public static LoginManager.Result parseGetResult(String data) {
        LoginManager.Result result = new LoginManager.Result();
        if (data == null) {
            result.setNetworkError();
            return result;
        }
        try {
            JSONObject json = new JSONObject(data);
            result.code = json.getInt("code");
            result.message = json.optString("message");
        } catch (JSONException e) {
            result.setServerError();
        }
        return result;
    }

    /**
     * POST answers have the same shape, so they are read the same way.
     */
    public static LoginManager.Result parsePostResult(String data) {
        return parseGetResult(data);
    }

    public static UserMsg parseUserMsg(String data) {
        UserMsg userMsg = new UserMsg();
        LoginManager.Result result = parseGetResult(data);
        userMsg.code = result.code;
        // On a non-zero code the other fields keep their defaults, and only code carries meaning.
        if (result.code != 0) {
            return userMsg;
        }
        try {
            JSONObject json = new JSONObject(data);
            // uid, long_uid and token are required. A missing one sets code -1 and clears uid, but
            // fields read before the failure stay set.
            userMsg.uid = json.getString("uid");
            userMsg.longUid = json.getString("long_uid");
            userMsg.token = json.getString("token");
            // isNull is true both for a JSON null and for a missing key, so both cases give a Java
            // null name.
            userMsg.name = json.isNull("name") ? null : json.getString("name");
            // Each flag is true only for 1. A missing or non-numeric value gives 0, which reads as
            // false.
            userMsg.isVisitor = json.optInt("is_visitor") == 1;
            userMsg.emailBand = json.optInt("email_bound") == 1;
            userMsg.isAccountBand = json.optInt("account_bound") == 1;
            userMsg.isRegistEvent = json.optInt("is_register") == 1;
        } catch (JSONException e) {
            userMsg.uid = null;
            userMsg.code = -1;
        }
        return userMsg;
    }

    public static BindInfo parseBindInfo(String data) {
        BindInfo bindInfo = new BindInfo();
        LoginManager.Result result = parseGetResult(data);
        bindInfo.setCode(result.code);
        if (result.code != 0) {
            return bindInfo;
        }
        try {
            // Each key in "binds" maps to its value as text. A missing or non-object "binds" sets
            // code -1.
            bindInfo.setMaps(readMap(new JSONObject(data).getJSONObject("binds")));
        } catch (JSONException e) {
            bindInfo.setCode(-1);
        }
        return bindInfo;
    }

    /** Keeps the guest-login limit, the private-pay flag and the role level on the device. */
    public static void parseConfig(String data, Activity activity) {
        // Only keys present in the answer are stored, so a key the server leaves out keeps its
        // earlier value on the device.
        keepValues(data, activity, SdkConfig.KEY_GUEST_LOGIN_LIMIT, SdkConfig.KEY_PRIVATE_PAY, SdkConfig.KEY_ROLE_LEVEL);
    }

    public static void parseGoogleKey(String data, Activity activity) {
        keepValues(data, activity, SdkConfig.KEY_GOOGLE_KEY);
    }

    /** Whether the server accepted the purchase. */
    public static boolean handleGooglePay(String data, Activity activity) {
        LoginManager.Result result = parseGetResult(data);
        SdkUtil.log(TAG, "google pay verify " + result.code + " " + result.message);
        return result.code == 0;
    }

    /** The pay-user answer's goods and pay types, for the pay pages. */
    public static void parsePayUser(String data) {
        PayManager payManager = PayManager.getInstance();
        // A failed answer, or payParams not yet set up, leaves payParams and payTypes unchanged.
        if (parseGetResult(data).code != 0 || payManager.payParams == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing list is stored as "not" and yields an empty payTypes.
            String payList = json.optString("payliststr", "not");
            payManager.payParams.put("payliststr", payList);
            payManager.payParams.put("pre_goods_price", json.optString("pre_goods_price"));
            payManager.payParams.put("pre_goods_name", json.optString("pre_goods_name"));
            ArrayList<PayType> payTypes = new ArrayList<>();
            if (!"not".equals(payList)) {
                JSONArray array = new JSONArray(payList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject type = array.getJSONObject(i);
                    // type_id is required. A missing one jumps to the catch, and payTypes keeps
                    // its old value because it is only replaced after the loop, though the
                    // payParams entries above stay written. The discount defaults to 1 when
                    // absent.
                    payTypes.add(new PayType(type.getInt("type_id"), type.optString("images"),
                            type.optString("name"), type.optInt("app_id"), type.optInt("priority"),
                            type.optDouble("discount", 1)));
                }
            }
            payManager.payTypes = payTypes;
        } catch (JSONException e) {
            SdkUtil.log(TAG, "pay user " + e);
        }
    }

    /**
     * Stores each named key that the answer holds as text in SdkConfig. A failed or unreadable
     * answer stores nothing.
     */
    private static void keepValues(String data, Activity activity, String... keys) {
        if (parseGetResult(data).code != 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            for (String key : keys) {
                if (json.has(key)) {
                    SdkConfig.putValue(activity, key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            SdkUtil.log(TAG, "config " + e);
        }
    }

    /**
     * Values are read as text. Keys go into a HashMap, so the JSON order is not kept.
     */
    private static Map<String, String> readMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
