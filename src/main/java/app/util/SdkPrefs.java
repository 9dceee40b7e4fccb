package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's saved state on the device: login type and auto-login, the saved accounts, the
 * guest's ids and the launch count. putShared keeps a value in memory for this process only.
 */
public class SdkPrefs {
    public static final String PREFS_NAME = "sdk_prefs";

    public static final String KEY_ACCOUNT = "account_";
    public static final String KEY_PASSWORD = "password_";
    public static final String KEY_TOKEN = "token_";
    public static final String KEY_EXTRA = "extra_";
    public static final String KEY_ACCOUNT_COUNT = "account_count";
    public static final String KEY_AUTO_LOGIN = "auto_login";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_DEVICE_ID = "third_uid";
    public static final String KEY_GUEST_ID = "guest_id";
    public static final String KEY_LAUNCH_COUNT = "launch_count";

    private static final Map<String, String> shared = new HashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved value, or "" when there is none. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void putShared(String key, String value) {
        shared.put(key, value);
    }
}
