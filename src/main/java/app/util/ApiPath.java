/*
 * Holds the account and pay server's addresses as constants, built once when the class loads by
 * joining BASE_URL to fixed paths. Setting the sdk.server.url property after the class is first
 * used changes none of them.
 */
package app.util;

/**
 * Addresses of the SDK's account and pay server. The base address is a setting: the system
 * property "sdk.server.url", by default the account server on this machine.
 */
public class ApiPath {
    public static final String BASE_URL = System.getProperty("sdk.server.url", "http://localhost:18080");
    /**
     * Sent as sdk_ver by SdkUtil.getDeviceParams.
     */
    public static final String SDK_VERSION = "1.0";

    public static final String GUEST_LOGIN = BASE_URL + "/account/guest";
    public static final String DEVICE_LOGIN = BASE_URL + "/account/device_login";
    public static final String LOGIN = BASE_URL + "/account/login";
    public static final String REGISTER = BASE_URL + "/account/register";
    public static final String FAST_REGISTER = BASE_URL + "/account/fast_register";
    public static final String FB_REGISTER = BASE_URL + "/account/fb_register";

    public static final String BIND_ACCOUNT_REGISTER = BASE_URL + "/bind/account";
    public static final String BIND_THIRD = BASE_URL + "/bind/third";
    public static final String THIRD_PARTY_BIND = BASE_URL + "/bind/third_party";
    public static final String BIND_EMAIL = BASE_URL + "/bind/email";
    public static final String GET_BIND_EMAIL = BASE_URL + "/bind/get_email";
    public static final String BIND_INFO = BASE_URL + "/bind/info";

    public static final String REPORT_EVENT = BASE_URL + "/sdk/event";
    public static final String GOOGLE_KEY = BASE_URL + "/sdk/google_key";
    public static final String SYNC_CONFIG = BASE_URL + "/sdk/config";

    public static final String THIRDPAY_USER = BASE_URL + "/pay/user";
    public static final String ORDER_PAY_ID = BASE_URL + "/pay/google_order";
    public static final String ORDER_ID = BASE_URL + "/pay/order";
    public static final String GOOGLE_PAY_VERIFY = BASE_URL + "/pay/google_verify";
    /**
     * PayTypeSelector adds order_id and pay_type to this address as its query.
     */
    public static final String PAY_PAGE = BASE_URL + "/pay/page";

    public static final String USER_CENTER = BASE_URL + "/user/index";
    public static final String NO_TITLE_PATH = BASE_URL + "/user/notitle";
}
