/*
 * Static helpers used across the SDK's flows: hashing and request signing, device and locale
 * values, address parsing, email checks and the pay-type lookup. isNetworkAvailable uses the
 * application context stored by init, so init must run first. Device ids fall back to NO_DEVICE_ID
 * rather than an empty string or null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alex.haier.bean.PayType;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.instance.InstanceHelper;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class SdkUtil {
    /**
     * Returned in place of an empty or unavailable device id or IMEI.
     */
    public static final String NO_DEVICE_ID = "CannotGetDeviceId";
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static Context appContext;

    public static void init(Activity activity) {
        // Keeps the application context rather than the activity, so no activity is held here.
        appContext = activity.getApplicationContext();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** MD5 in hex: the hash sent for passwords. */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 makes BigInteger read the digest as positive, and %032x pads it back to 32
            // hex digits when it starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so these checked exceptions are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The request's sign: the hash of its keys in order with their values, "sign" left out. */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap sorts the keys, so {b: "2", a: "1", sign: "x"} signs the text "a=1&b=2&",
        // trailing & kept, with null values as empty.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                text.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        return encrypt(text.toString());
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? NO_DEVICE_ID : id;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return TextUtils.isEmpty(imei) ? NO_DEVICE_ID : imei;
        } catch (RuntimeException e) {
            return NO_DEVICE_ID;
        }
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** The path part of an address, or "" when it is not one. */
    public static String getPath(String url) {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /** The guest id that autoLogin saved. */
    public static String getSavedGuestId(Context context) {
        return SdkPrefs.getString(context, SdkPrefs.KEY_GUEST_ID);
    }

    public static boolean isNetworkAvailable() {
        // appContext stays null until init runs.
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The query parameters of an address. */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // A repeated name keeps only its first value, since getQueryParameter returns the
            // first.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** What a page may ask of the device; with withUser "yes", the logged-in user's uid and token too. */
    public static HashMap<String, String> getDeviceParams(String withUser, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("device_id", getDeviceId(context));
        params.put("phone_model", getPhoneModel());
        params.put("language", getLanguage(context));
        params.put("os", "android");
        params.put("sdk_ver", ApiPath.SDK_VERSION);
        UserMsg userMsg = InstanceHelper.getInstance().getUserInfo();
        // withUser must be exactly "yes". The uid sent is the long uid, and with no logged-in user
        // both keys are left out.
        if ("yes".equals(withUser) && userMsg != null) {
            params.put("uid", userMsg.longUid);
            params.put("token", userMsg.token);
        }
        return params;
    }

    /** The text telling what is wrong with the address, or null when it is good. */
    public static String validateEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            return ResourceUtil.getString(context, "email_empty_mu");
        }
        // The empty check runs first, so a null address never reaches the pattern.
        if (!EMAIL.matcher(email).matches()) {
            return ResourceUtil.getString(context, "email_invalid_mu");
        }
        return null;
    }

    /** The index of the pay type with this id, or -1. */
    public static int findIndex(ArrayList<PayType> payTypes, int typeId) {
        // Linear scan; when ids repeat, the first match wins.
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).getTypeId() == typeId) {
                return i;
            }
        }
        return -1;
    }
}
