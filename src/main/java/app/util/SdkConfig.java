package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's configuration kept on the device (filled by ResponseParser.parseConfig), and the
 * marks the user center stores.
 */
public class SdkConfig {
    public static final String PREFS_NAME = "sdk_config";
    public static final String KEY_GUEST_LOGIN_COUNT = "guest_login_count";
    public static final String KEY_GUEST_LOGIN_LIMIT = "guest_login_limit";
    public static final String KEY_PRIVATE_PAY = "private_pay";
    public static final String KEY_ROLE_LEVEL = "rolelevel";
    public static final String KEY_GOOGLE_KEY = "google_key";
    public static final String DEFAULT_GUEST_LOGIN_LIMIT = "3";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getGuestLoginCount(Context context) {
        return prefs(context).getInt(KEY_GUEST_LOGIN_COUNT, 0);
    }

    public static void setGuestLoginCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_GUEST_LOGIN_COUNT, count).apply();
    }

    /** How many guest logins pass before the bind tips show, as a number in a String. */
    public static String getGuestLoginLimit(Context context) {
        return getValue(context, KEY_GUEST_LOGIN_LIMIT, DEFAULT_GUEST_LOGIN_LIMIT);
    }

    /** "yes" when the server allows the private pay, else another value; never null. */
    public static String getPrivatePayFlag(Context context) {
        return getValue(context, KEY_PRIVATE_PAY, "no");
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
