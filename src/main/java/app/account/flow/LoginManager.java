/*
 * Builds request parameter maps for guest, device, account and third-party login, account binding,
 * order creation, purchase verification, config and event reporting, then posts or gets them
 * through HttpClient and turns the reply into callbacks via ResponseParser. Almost every call does
 * its network work inside a Runnable handed to ThreadRunner.run; verifyGooglePurchase alone runs
 * on the caller's thread and returns a boolean. sendRequest adds device_id and the signature
 * itself, while executeRequest sends the map exactly as given, so its callers sign first. Login
 * flows keep the parsed user in LoginManager2.getInstance().userMsg, which the entry points clear
 * before they start.
 */
package app.account.flow;

import app.util.ApiPath;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.HttpClient;
import app.account.util.ResponseParser;
import app.util.SdkUtil;
import app.util.SdkPrefs;
import app.account.util.ThreadRunner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.OurUseCallback;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    /**
     * Log tag used by every SdkUtil.log call in this class, read directly or through getTag().
     */
    public static String TAG = "NetWork";
    public static String DEFAULT_ERROR_CODE = "-100";
    /**
     * Index 0 is the network-failure text and index 1 the server-failure text; Result reads them
     * through getErrorMessages, so replacing this array changes the messages Result sets.
     */
    public static String[] ERROR_MESSAGES = {"please check your network", "server is error"};
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    public static LoginManager instance = null;
    public static String[] getErrorMessages() {
        return ERROR_MESSAGES;
    }


    /**
     * Receives the parsed Result together with a copy of result.code; sendRequest and
     * executeRequest call it from inside the Runnable they pass to ThreadRunner.run.
     */
    public interface ResultCallback {
        void onResult(int code, LoginManager.Result result);
    }

    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * A new Result already carries code -200, the same code setNetworkError sets, but its message
     * stays null until one of the setters runs.
     */
    public static class Result {
        public String message;
        public  int  code = -200;

        public void setNetworkError() {
            code = -200;
            message = getErrorMessages()[0];
        }

        public void setServerError() {
            // Uses -1 to separate a server failure from the -200 network code.
            code = -1;
            message = getErrorMessages()[1];
        }
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The map is empty when signed, so the signature covers no fields, and executeRequest adds no
     * device_id. autoLogin treats result.message from this call as the new guest id.
     */
    public void requestGuestLogin(final ResultCallback callback) {
        SdkUtil.log(TAG, "getFaseLoginGenneId .....");
        Map<String, String> params = new HashMap<>();
        params.put("sign", SdkUtil.sign(params));
        executeRequest(HttpClient.HttpMethod.POST, ApiPath.GUEST_LOGIN, params, callback);
    }



    /**
     * 获取支付订单号
     *
     * @param callback
     */
    public void requestPurchaseOrderId(String order_type, final ResultCallback callback) {
        // When PayManager has no payParams, the method returns here and the callback is never
        // called. Otherwise the order fields are taken from payParams, and sendRequest adds
        // device_id and sign on the worker thread.
        SdkUtil.log(TAG, "doGetPurchaseOrderId ......");

        UserMsg userMsg = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> payParams = PayManager.getInstance().payParams;
        final Map<String, String> params = new HashMap<>();

        // uid, cp_uid and access_token are omitted when no user is logged in. The request is still
        // sent without them.
        if (userMsg != null) {
            params.put("uid", userMsg.longUid);
            params.put("cp_uid", userMsg.uid);
        }
        if (payParams == null) {
            return;
        }
        params.put("order_type", order_type);//生成订单类型
        params.put("goods_count", "1");
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("app_platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        params.put("os", "android ");
        params.put("phone_model", SdkUtil.getPhoneModel());
        params.put("pay_description", payParams.get("pay_description"));
        params.put("server_id", payParams.get("server_id"));
        params.put("role_id", payParams.get("role_id"));

        // Both a missing weight and an empty weight become "0", so the server always receives the
        // field.
        if (!TextUtils.isEmpty(payParams.get("weight"))) {
            params.put("weight", payParams.get("weight"));
        } else {
            params.put("weight", "0");
        }


        params.put("goods_id", payParams.get("goods_id"));
        params.put("notify_cp_url", payParams.get("notify_cp_url"));
        if (userMsg != null) {
            params.put("access_token", userMsg.token);
        }

        // Only order_type "1" goes to ORDER_PAY_ID. Every other value goes to ORDER_ID: "6" and
        // "7" through the explicit branch, and anything else, for example "3", through the final
        // else.
        if ("1".equals(order_type)) {
            sendRequest(HttpClient.HttpMethod.POST, ApiPath.ORDER_PAY_ID, params, callback);
        } else if ("6".equals(order_type) || "7".equals(order_type)) {
            sendRequest(HttpClient.HttpMethod.POST, ApiPath.ORDER_ID, params, callback);
        } else {
            sendRequest(HttpClient.HttpMethod.POST, ApiPath.ORDER_ID, params, callback);
        }
    }

    /**
     * Generic sender for maps that still lack device_id and sign. It changes the caller's map in
     * place, then sends it as URL query parameters for GET or as the body for POST. Any other
     * method leaves result null. A null result, from that case or from the parser, means the
     * callback is skipped entirely.
     */
    public void sendRequest(final HttpClient.HttpMethod method, final String url, final Map<String, String> params, final ResultCallback callback) {
        ThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                // This must run before buildUrl or doPost so that device_id is included in the
                // signature and both fields are actually sent.
                addDeviceParams(params);
                Result result = null;
                String data = null;
                if (method == HttpClient.HttpMethod.GET) {
                    data = HttpClient.doGet(HttpClient.buildUrl(url, params));
                    result = ResponseParser.parseGetResult(data);
                } else if (method == HttpClient.HttpMethod.POST) {
                    data = HttpClient.doPost(url, params);
                    result = ResponseParser.parsePostResult(data);
                }

                SdkUtil.log(getTag(), "doReqForEGNetCall " + url + " " + data);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * 获取绑定邮箱
     *
     * @param callback
     */
    public void requestBindEmail(final ResultCallback callback) {
        // The map is signed here because executeRequest adds nothing. When no user is logged in,
        // the request goes out with only sign.
        SdkUtil.log(TAG, "doGetBindEmail .....");
        UserMsg userMsg = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userMsg != null) {
            params.put("uid", userMsg.longUid);
        }
        params.put("sign", SdkUtil.sign(params));
        executeRequest(HttpClient.HttpMethod.GET, ApiPath.GET_BIND_EMAIL, params, callback);
    }

    /**
     * Same flow as sendRequest without addDeviceParams, so the map goes out exactly as the caller
     * built it. Each caller in this class adds sign itself before calling, for example bindEmail
     * and bindThirdId.
     */
    public void executeRequest(final HttpClient.HttpMethod method, final String url, final Map<String, String> params, final ResultCallback callback) {
        ThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                String data = null;
                if (method == HttpClient.HttpMethod.GET) {
                    data = HttpClient.doGet(HttpClient.buildUrl(url, params));
                    result = ResponseParser.parseGetResult(data);
                } else if (method == HttpClient.HttpMethod.POST) {
                    data = HttpClient.doPost(url, params);
                    result = ResponseParser.parsePostResult(data);
                }

                SdkUtil.log(getTag(), "doReqForEGNetCall " + url + " " + data);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * Unlike the two request senders, this calls the callback without checking the loaded value,
     * so the callback gets exactly what loadBitmap returned.
     */
    public void loadImage(final String url, final BitmapCallback callback) {
        ThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = HttpClient.loadBitmap(url);

                SdkUtil.log(getTag(), "doReqForEGNetCall " + url + " " + bitmap);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        });
    }

    /**
     * device_id is added first so the signature computed next covers it. If a NullPointerException
     * is raised while reading the device id, the sign line is skipped too. The exception is only
     * printed, so the caller continues and sends the map without either field.
     */
    public final void addDeviceParams(Map<String, String> params) {
        Activity activity = InstanceHelper.getInstance().getContext();
        try {
            params.put("device_id", SdkUtil.getDeviceId(activity));
            params.put("sign", SdkUtil.sign(params));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not signed here: sendRequest adds device_id and sign. uid and access_token are included only
     * when a user is logged in.
     */
    public void bindAccountRegister(final String username, final String pwd, final ResultCallback callback) {
        SdkUtil.log(TAG, "doBindingRegister .....");
        UserMsg userMsg = InstanceHelper.getInstance().getUserInfo();

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", pwd);
        if (userMsg != null) {
            params.put("uid", userMsg.longUid);
            params.put("access_token", userMsg.token);
        }
        params.put("platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        params.put("os", "android");
        params.put("phone_pattern", "android");
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("phone_model", SdkUtil.getPhoneModel());
        sendRequest(HttpClient.HttpMethod.POST, ApiPath.BIND_ACCOUNT_REGISTER, params, callback);
    }

    /**
     * 绑定第三方账号
     *
     * @param third_uid
     * @param callback
     */
    public void bindThirdAccount(String third_uid, final ResultCallback callback) {
        // The sign is computed last so it covers uid and third_type. The request goes through
        // executeRequest, so no device_id is added.
        Map<String, String> thirdParams = new HashMap<>();

        UserMsg msg = InstanceHelper.getInstance().getUserInfo();
        if (msg != null) {
            thirdParams.put("uid", msg.longUid);
        }
        thirdParams.put("third_type", third_uid);
        thirdParams.put("sign", SdkUtil.sign(thirdParams));
        executeRequest(HttpClient.HttpMethod.POST, ApiPath.THIRD_PARTY_BIND, thirdParams, callback);
    }

    /**
     * 绑定邮箱
     */
    public void bindEmail(String email, final ResultCallback callback) {
        // uid is sent only when a user is logged in. The signature is computed after email and
        // app_id are in place, so it covers all three fields.
        SdkUtil.log(TAG, "doBindingEmail .....");
        UserMsg userMsg = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userMsg != null) {
            params.put("uid", userMsg.longUid);
        }
        params.put("email", email);
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("sign", SdkUtil.sign(params));
        executeRequest(HttpClient.HttpMethod.POST, ApiPath.BIND_EMAIL, params, callback);
    }

    /**
     * 账号注册
     *
     * @param username
     * @param password
     * @param callback
     */
    public void register(final String username, final String password, final ResultCallback callback) {
        // No user fields are sent. sendRequest adds device_id and sign before posting to REGISTER.
        SdkUtil.log(TAG, "doRegister .....");

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("os", "android");
        params.put("phone_pattern", "android");
        params.put("platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("phone_model", SdkUtil.getPhoneModel());

        sendRequest(HttpClient.HttpMethod.POST, ApiPath.REGISTER, params, callback);
    }


    /**
     * Third-party registration shared by the Google login path, which passes type "4" and silent
     * false. The parsed UserMsg is used without a null check, so parseUserMsg must return an
     * object even when the post fails. The third-party id, type and silent flag are copied onto
     * it. The user is stored only when the call is not silent, and it is stored whatever code the
     * server returned.
     */
    public void fastRegister(final String thirdUid, final String thirdType, final String thirdName,
                             final boolean silent, final OurUseCallback.LoginCallback callback) {
        SdkUtil.log(TAG, "doFastRegister third_uid=" + thirdUid + " third_type=" + thirdType + " third_name=" + thirdName);
        ThreadRunner.run(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<>();

                params.put("third_id", thirdUid);
                params.put("third_name", thirdName);
                params.put("third_type", thirdType);

                params.put("app_id", InstanceHelper.getInstance().getAppId());
                params.put("phone_model", SdkUtil.getPhoneModel());
                params.put("sdk_ver", ApiPath.SDK_VERSION);
                params.put("client_plat", "android");
                params.put("app_channel", InstanceHelper.getInstance().CHANNEL_ID);

                // Must come after all other fields are added, because the signature is computed
                // over the map as it stands at this point.
                addDeviceParams(params);
                String data = HttpClient.doPost(ApiPath.FAST_REGISTER, params);
                SdkUtil.log(getTag(), "doFastRegister " + ApiPath.FAST_REGISTER + " " + data);
                UserMsg userMsg = ResponseParser.parseUserMsg(data);
                userMsg.thirdUid = thirdUid;
                userMsg.thirdAccountType = thirdType;
                userMsg.isSlient = silent;
                if (!silent) {
                    LoginManager2.getInstance().userMsg = userMsg;
                }
                if (callback != null) {
                    callback.onLoginResult(userMsg.code, userMsg);
                }
            }
        });
    }

    /**
     * 设备自动登录
     *
     * @param callback
     */
    public void autoLogin(final OurUseCallback.LoginCallback callback) {
        // The current user is cleared first, so the session stays empty until a device login
        // finishes. A guest id is requested only when both stored ids are empty and the network is
        // available. For example, on a first run with a network, the new guest id is saved under
        // KEY_GUEST_ID and then used as newDeviceId. In every other case, including an unavailable
        // network, the stored ids go straight to fastDeviceLogin.
        LoginManager2.getInstance().userMsg = null;
        final Context context = InstanceHelper.getInstance().getContext();
        String oldDeviceId = LoginManager2.getInstance().getDeviceId(context);
        String newDeviceId = SdkUtil.getSavedGuestId(context);
        boolean isNetworkAvailable = SdkUtil.isNetworkAvailable();
        if (TextUtils.isEmpty(oldDeviceId) && TextUtils.isEmpty(newDeviceId) && isNetworkAvailable) {
            LoginManager.getInstance().requestGuestLogin(new ResultCallback() {
                @Override
                public void onResult(int code, LoginManager.Result result) {
                    // On failure the loading dialog is dismissed and a mapped error is shown, but
                    // the LoginCallback is never called on this path.
                    if ( code != 0 || result == null) {
                        DialogHelper.dismissLoading((Activity) context);
                        DialogHelper.showMessageDialog((Activity) context, ErrorMapper.getMessage((Activity) context, code));
                        return;
                    }
                    SdkPrefs.putString(context, SdkPrefs.KEY_GUEST_ID, result.message);
                    LoginManager.getInstance().fastDeviceLogin(null, result.message, callback);
                }
            });
        } else {
            LoginManager.getInstance().fastDeviceLogin(oldDeviceId, newDeviceId, callback);
        }
    }

    /**
     * 账号密码登录
     *
     * @param username
     * @param password
     * @param callback
     */
    public void loginWithAccount(final String username, final String password, final OurUseCallback.LoginCallback callback) {
        // The username is sent as login_name. addDeviceParams signs the map just before the post.
        SdkUtil.log(TAG, "doLogin .....");
        ThreadRunner.run(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("login_name", username);
                params.put("password", password);
                params.put("app_id", InstanceHelper.getInstance().getAppId());
                params.put("phone_model", SdkUtil.getPhoneModel());
                params.put("sdk_ver", ApiPath.SDK_VERSION);
                params.put("client_plat", "android");
                params.put("app_channel", InstanceHelper.getInstance().CHANNEL_ID);
                addDeviceParams(params);
                String data = HttpClient.doPost(ApiPath.LOGIN, params);
                SdkUtil.log(getTag(), "doLogin " + ApiPath.LOGIN + " " + data);
                UserMsg userMsg = ResponseParser.parseUserMsg(data);
                userMsg.isSlient = false;
                // Unlike fastDeviceLogin and fbRegister, a non-zero code clears the stored user.
                // The callback still receives the parsed UserMsg either way.
                LoginManager2.getInstance().userMsg = userMsg.code == 0 ? userMsg : null;
                if (callback != null) {
                    callback.onLoginResult(userMsg.code, userMsg);
                }
            }
        });
    }

    /**
     * Facebook 登录
     *
     * @param callback // 登陆结果返回
     */
    public void loginWithFacebook(final OurUseCallback.LoginCallback callback) {
        // The stored user is cleared before the login starts. On success, the token, id and name
        // are read from static members of Fb.FbUserInfo, and userInfo itself is only checked for
        // null. Failure reports code 2 with a null user.
        LoginManager2.getInstance().userMsg = null;
        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int resultCode) {
                SdkUtil.log(TAG, "loginFb result:" + resultCode);
                if (resultCode == 0 && userInfo != null && Fb.FbUserInfo.getBtoken() != null &&
                        Fb.FbUserInfo.getBtoken().length() > 0) {
                    String facebookUid = Fb.FbUserInfo.getBtoken();
                    fbRegister(facebookUid, Fb.FbUserInfo.FbId, Fb.FbUserInfo.Name, callback);
                } else {
                    callback.onLoginResult(2, null);
                }
            }
        });
    }

    /**
     * 获取服务器中心配置
     */
    public void syncConfig(final String platformId, final String appId, final Activity activity) {
        // There is no callback: the response goes to ResponseParser.parseConfig with the activity.
        // device_id is sent empty and is included in the signature.
        ThreadRunner.run(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", appId);
                params.put("platform_id", platformId);
                params.put("version", "1");
                params.put("os", "android");
                params.put("device_id", "");
                params.put("sign", SdkUtil.sign(params));
                String data = HttpClient.doPost(ApiPath.SYNC_CONFIG, params);
                SdkUtil.log(getTag(), "syncCfg " + ApiPath.SYNC_CONFIG + " " + data);
                ResponseParser.parseConfig(data, activity);
            }
        });
    }

    /**
     * Google绑定
     *
     * @param callback
     */
    public void loginWithGoogleResult(final ResultCallback callback) {
        // Binds to the current account instead of logging in: a successful Gp login calls
        // bindThirdId with type "4", the same type loginWithGoogle registers with. Failure reports
        // code 2 with a null Result.
        SdkUtil.log(TAG, "loginFastGoogle....");

        Gp.getInstance().login(false, new Gp.GpLoginCallback() {

            @Override
            public void OnLoginResult(Gp.GpUserInfo info, int state) {

                if (state == 0 && info != null && info.getId() != null && info.getId().length() > 0) {
                    String uid = info.getId();
                    SdkUtil.log(getTag(), "uid = " + uid);
                    bindThirdId(uid, "4", Gp.GpUserInfo.Name, callback);
                } else {
                    callback.onResult(2, null);
                }

            }

        });

    }

    /**
     * Clears the stored user, then on a successful Gp login registers the id through fastRegister
     * as non-silent, so that call stores the resulting user. Failure reports code 2 with a null
     * user.
     */
    public void loginWithGoogle(final OurUseCallback.LoginCallback callback) {
        SdkUtil.log(TAG, "loginFastGoogle....");

        LoginManager2.getInstance().userMsg = null;
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {

            @Override
            public void OnLoginResult(Gp.GpUserInfo info, int state) {

                if (state == 0 && info != null && info.getId() != null && info.getId().length() > 0) {
                    String uid = info.getId();
                    SdkUtil.log(getTag(), "uid = " + uid);
                    fastRegister(uid, "4", Gp.GpUserInfo.Name, false, callback);
                } else {
                    callback.onLoginResult(2, null);
                }

            }

        });

    }

    /**
     * Bind counterpart of loginWithFacebook: the token goes to bindThirdId with type "2", the same
     * account type fbRegister records. The stored user is not cleared here.
     */
    public void loginWithFacebookResult(final ResultCallback callback) {
        Fb.getInstance().login(false, new Fb.LoginCallback() {

            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int resultcode) {
                SdkUtil.log(getTag(), "loginFb result:" + resultcode);

                if (resultcode == 0 && userInfo != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
                    String uid = Fb.FbUserInfo.getBtoken();
                    bindThirdId(uid, "2", Fb.FbUserInfo.Name, callback);
                } else {
                    callback.onResult(2, null);
                }
            }

        });


    }

    /**
     * When newDeviceId is null, the IMEI is used instead and sent only if it is non-empty. The
     * checks are null checks only, so an empty id passed in by autoLogin is still sent. Signing
     * happens here directly, so no device_id field is added.
     */
    public final void fastDeviceLogin(final String oldDeviceId, final String newDeviceId,
                                 final OurUseCallback.LoginCallback callback) {
        SdkUtil.log(TAG, "doFastDeviceLogin ....." + oldDeviceId + " new " + newDeviceId);
        ThreadRunner.run(new Runnable() {
            public void run() {
                String deviceId = newDeviceId;
                InstanceHelper instance = InstanceHelper.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("app_id", instance.getAppId());
                params.put("phone_model", SdkUtil.getPhoneModel());
                params.put("sdk_ver", ApiPath.SDK_VERSION);
                params.put("client_plat", "android");
                params.put("app_channel", instance.CHANNEL_ID);
                if (oldDeviceId != null) {
                    params.put("old_device_id", oldDeviceId);
                }
                if (newDeviceId != null) {
                    params.put("new_device_id", newDeviceId);
                } else {
                    deviceId = SdkUtil.getImei(InstanceHelper.getInstance().getContext());
                    if (!TextUtils.isEmpty(deviceId)) {
                        params.put("new_device_id", deviceId);
                    }
                }
                params.put("sign", SdkUtil.sign(params));
                String data = HttpClient.doPost(ApiPath.DEVICE_LOGIN, params);
                SdkUtil.log(getTag(), "doFastDeviceLogin " + ApiPath.DEVICE_LOGIN + " " + data);
                UserMsg userMsg = ResponseParser.parseUserMsg(data);
                // When deviceId is non-null it overwrites oldDeviceId. For example, old "A" with
                // new null and no IMEI gives thirdUid "A", while old "A" with new "B" gives "B".
                if (oldDeviceId != null) {
                    userMsg.thirdUid = oldDeviceId;
                }

                if (deviceId != null) {
                    userMsg.thirdUid = deviceId;
                }

                userMsg.thirdAccountType = "1";
                userMsg.isSlient = false;
                // The user is stored whatever code the server returned. loginWithAccount differs: it
                // stores the user only when the code is 0.
                LoginManager2.getInstance().userMsg = userMsg;
                if (callback != null) {
                    callback.onLoginResult(userMsg.code, userMsg);
                }
            }
        });
    }


    /**
     * The map is signed by addDeviceParams. The token becomes third_id, and the resulting user is
     * recorded with account type "2". Like fastDeviceLogin, it stores the user whatever code the
     * server returned.
     */
    public final void fbRegister(final String thirdUid, final String fbid, final String thirdName, final OurUseCallback.LoginCallback callback) {
        SdkUtil.log(TAG, "doFbRegister third_uid=" + thirdUid + " third_name=" + thirdName);
        ThreadRunner.run(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<>();

                params.put("third_id", thirdUid);
                params.put("third_name", thirdName);
                params.put("fb_id", fbid);
                params.put("client_plat", "android");
                params.put("app_channel", InstanceHelper.getInstance().CHANNEL_ID);
                params.put("sdk_ver", ApiPath.SDK_VERSION);
                params.put("app_id", InstanceHelper.getInstance().getAppId());
                params.put("phone_model", SdkUtil.getPhoneModel());
                addDeviceParams(params);

                String data = HttpClient.doPost(ApiPath.FB_REGISTER, params);
                SdkUtil.log(getTag(), "doFbRegister " + ApiPath.FB_REGISTER + " " + data);
                UserMsg userMsg = ResponseParser.parseUserMsg(data);
                userMsg.thirdUid = thirdUid;
                userMsg.thirdAccountType = "2";
                userMsg.isSlient = false;
                LoginManager2.getInstance().userMsg = userMsg;
                if (callback != null) {
                    callback.onLoginResult(userMsg.code, userMsg);
                }
            }
        });
    }

    /**
     * purcase验证
     *
     * @param purchase
     * @param activity
     */
    public boolean verifyGooglePurchase(Purchase purchase, Map<String, String> orderMap, String eg_order_id, Activity activity) {
        // Runs the post on the calling thread and returns whatever ResponseParser.handleGooglePay
        // reports for the reply. eg_order_id must be non-null because equals is called on it.
        UserMsg msg = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> verifyParams = new HashMap<>();
        verifyParams.put("signed_data", purchase.getOriginalJson());
        verifyParams.put("eg_order_id", eg_order_id);
        verifyParams.put("google_signature", purchase.getSignature());
        verifyParams.put("app_id", InstanceHelper.getInstance().getAppId());
        verifyParams.put("os", "android ");
        verifyParams.put("phone_model", SdkUtil.getPhoneModel());
        // 玩家登陆信息
        if (msg != null) {
            verifyParams.put("uid", msg.longUid);
            verifyParams.put("cp_uid", msg.uid);
            verifyParams.put("access_token", msg.token);
        }
        //玩家游戏信息
        if (orderMap != null && eg_order_id.equals("0")) {
            verifyParams.put("player_role_id", orderMap.get("role_id"));
            verifyParams.put("player_role_level", orderMap.get("role_level"));
            verifyParams.put("player_server_id", orderMap.get("server_id"));
            verifyParams.put("server_id", orderMap.get("server_id"));
            verifyParams.put("player_role_name", orderMap.get("role_name"));
        }

        verifyParams.put("platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        // Called last so that the signature covers the purchase data, the user fields and the role
        // fields.
        addDeviceParams(verifyParams);
        String data = HttpClient.doPost(ApiPath.GOOGLE_PAY_VERIFY, verifyParams);
        SdkUtil.log(TAG, "handleGGPayByServer获取得数据是 .... " + ApiPath.GOOGLE_PAY_VERIFY + "---->" + data);
        return ResponseParser.handleGooglePay(data, activity);
    }

    /**
     * 上报事件
     * appId
     */
    public void reportEvent(final String eventName, final String eventValue, final String appId) {
        // The response is only logged, and there is no callback. event_value is left out when it
        // is null or empty, and phone_type is still added before signing.
        ThreadRunner.run(new Runnable() {
            public void run() {
                Map<String, String> event_params = new HashMap<>();
                event_params.put("app_id", appId);
                event_params.put("event_name", eventName);
                if (!TextUtils.isEmpty(eventValue)) {
                    event_params.put("event_value", eventValue);
                }
                event_params.put("phone_type", "android");
                event_params.put("sign", SdkUtil.sign(event_params));

                String data = HttpClient.doPost(ApiPath.REPORT_EVENT, event_params);
                SdkUtil.log(getTag(), "syncCfg " + ApiPath.REPORT_EVENT + " " + data);
            }
        });
    }

    /**
     * 获取Google Key
     */
    public void syncGoogleKey(final String platformId, final String appId, final Activity activity) {
        // Sent as GET, with the signed fields placed in the URL by buildUrl. The response is
        // passed to ResponseParser.parseGoogleKey with the activity, and no callback follows.
        ThreadRunner.run(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("platform_id", platformId);
                params.put("device_id", "");
                params.put("app_id", appId);

                params.put("sign", SdkUtil.sign(params));

                String googkeyUrl = HttpClient.buildUrl(ApiPath.GOOGLE_KEY, params);
                String data = HttpClient.doGet(googkeyUrl);
                SdkUtil.log(getTag(), "syncGetKey " + googkeyUrl + " GoogleKey json " + data);
                ResponseParser.parseGoogleKey(data, activity);
            }

        });
    }

    /**
     * 获取绑定状态信息
     *
     * @param callback
     */
    public void getBindInfo(final OurUseCallback.BindInfoCallback callback) {
        // GuestBindManager keeps the BindInfo only when its code is 0, and is cleared otherwise.
        // The callback receives the parsed BindInfo either way. parseBindInfo must return an
        // object, because getCode is called on it without a check.
        SdkUtil.log(TAG, "doGetBindInfo....");
        ThreadRunner.run(new Runnable() {
            public void run() {
                UserMsg msg = InstanceHelper.getInstance().getUserInfo();
                Map<String, String> params = new HashMap<>();
                if (msg != null) {
                    params.put("uid", msg.longUid);
                }
                params.put("sign", SdkUtil.sign(params));

                String getInfoUrl = HttpClient.buildUrl(ApiPath.BIND_INFO, params);
                String data = HttpClient.doGet(getInfoUrl);
                SdkUtil.log(getTag(), "doGetBindInfo.." + ApiPath.BIND_INFO + "result " + data);
                BindInfo bindInfo = ResponseParser.parseBindInfo(data);
                GuestBindManager.getInstance().bindInfo = bindInfo.getCode() == 0 ? bindInfo : null;
                if (callback != null) {
                    callback.onBindInfoResult(bindInfo.getCode(), bindInfo);
                }
            }
        });
    }

    /**
     * bind ID
     *
     * @param id
     */
    public final void bindThirdId(final String id, String type, String name, final ResultCallback callback) {
        // Shared by both bind flows, which pass type "4" for Gp and "2" for Fb. The map is signed
        // after all fields are set because executeRequest adds nothing.
        Map<String, String> thirdParams = new HashMap<>();
        UserMsg userMsg = InstanceHelper.getInstance().getUserInfo();
        if (userMsg != null) {
            thirdParams.put("uid", userMsg.longUid);
        }
        thirdParams.put("third_id", id);
        thirdParams.put("third_type", type);
        thirdParams.put("third_name", name);

        thirdParams.put("sign", SdkUtil.sign(thirdParams));
        executeRequest(HttpClient.HttpMethod.POST, ApiPath.BIND_THIRD, thirdParams, callback);
    }


    /**
     * Requires a logged-in user and PayManager payParams, since both are dereferenced without
     * checks. role_vip is sent only when it is non-empty. The reply is handed to parsePayUser,
     * then parsed again with parseGetResult to build the Result passed to the callback.
     */
    public void requestThirdPayUser(final ResultCallback callback) {
        SdkUtil.log(TAG, "getThirdpayUser ......");
        ThreadRunner.run(new Runnable() {
            public void run() {
                InstanceHelper mInstanceHelper = InstanceHelper.getInstance();
                UserMsg mUserMsg = InstanceHelper.getInstance().getUserInfo();
                Map<String, String> contentMap = new HashMap<>();

                contentMap.put("uid", mUserMsg.longUid);
                contentMap.put("cp_uid", mUserMsg.uid);
                contentMap.put("app_id", mInstanceHelper.getAppId());
                contentMap.put("platform", "android");
                contentMap.put("language", SdkUtil.getLanguage(InstanceHelper.getInstance().getContext()));
                contentMap.put("goods_id", PayManager.getInstance().payParams.get("goods_id"));
                String role_vip = PayManager.getInstance().payParams.get("role_vip");
                if (!TextUtils.isEmpty(role_vip)) {
                    contentMap.put("role_vip", role_vip);
                }

                contentMap.put("sign", SdkUtil.sign(contentMap));
                String data = HttpClient.doPost(ApiPath.THIRDPAY_USER, contentMap);
                SdkUtil.log(getTag(), "getThirdpayUser " + ApiPath.THIRDPAY_USER + " " + data);
                ResponseParser.parsePayUser(data);
                Result result = ResponseParser.parseGetResult(data);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

}
