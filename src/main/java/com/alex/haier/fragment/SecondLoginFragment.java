/*
 * Shows a login page from a bundled HTML asset in a WebView and carries out the account,
 * registration, guest, Facebook and Google logins that the page asks for. The page calls the
 * jsInterface methods, which are registered under the name "android". Account login and
 * registration decode the Base64 password, encrypt it with SdkUtil.encrypt and pass it to
 * LoginManager; results come back to mLoginCallback or regNetCallback. Guest login goes through
 * LoginManager.autoLogin and then either shows bind tips or queries bind info through
 * GuestBindManager. item_login holds the pending account between login() and mLoginCallback, which
 * adds it to AccountHistory on success.
 */
package com.alex.haier.fragment;

import app.account.flow.AccountHistory;
import app.account.flow.GuestBindManager;
import app.account.flow.LoginManager;
import app.account.flow.LoginManager2;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.SdkPrefs;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.OurUseCallback;
import com.facebook.FacebookSdk;

import java.util.regex.Matcher;

public class SecondLoginFragment extends BaseFragment {
    public static final String TAG = "SecondLoginFragment";
    public View view;
    public WebView webview;
    /**
     * Selects the path doLoginByType takes; the default "eg" makes it do nothing.
     */
    public String loginType = "eg";
    /**
     * Set by jsInterface.login. mLoginCallback resends its account and token on code 2022 and
     * saves it to history on success.
     */
    public AccountHistory.AccountEntry item_login;
    public Activity mActivity;
    public long lastClick;

    /**
     * Layout and view ids are looked up by name through ResourceUtil, so layout
     * "layout_fragment_login_second" must contain a view with id "webview_second". initWebView
     * runs before the view is returned, so the page starts loading once the fragment is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, ResourceUtil.getLayout(context, "layout_fragment_login_second"), null);
        webview = view.findViewById(ResourceUtil.getId(context, "webview_second"));
        initWebView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only a loginType other than "eg" starts a login. "fast" picks guest login, "fb" calls
     * fbLogin, "gp" calls gpLogin, and any other value does nothing.
     */
    private void doLoginByType() {
        if (!"eg".equals(loginType)) {
            fastDoLoginByType();
        }
    }

    private void fastDoLoginByType() {
        if ("fast".equals(loginType)) {
            fastLogin();
        } else if ("fb".equals(loginType)) {
            fbLogin();
        } else if ("gp".equals(loginType)) {
            gpLogin();
        }
    }


    private void fastLogin() {
        loginGuest();
    }

    /**
     * JavaScript is enabled because the page drives the login through jsInterface, while file-URL
     * access is switched off. setMixedContentMode exists only from Lollipop (API 21), hence the
     * version check.
     */
    private void initWebView() {
        webview.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDomStorageEnabled(true);
        // The cache path comes from the Facebook SDK's application context, so that SDK must
        // already be initialized when the view is built.
        String cacheDirPath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(cacheDirPath);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setAppCacheEnabled(true);
        // Registered before loadUrl so that scripts on the page can reach window.android as soon
        // as it loads.
        webview.addJavascriptInterface(new jsInterface(), "android");
        // The language and app id are passed to the page as query parameters.
        webview.loadUrl("file:///android_asset/web/login.html?lang=" + SdkUtil.getLanguage(context) + "&app_id=" + InstanceHelper.getInstance().getAppId());
    }

    public Matcher matter;

    public String reg_username;
    public String reg_pwd;

    /**
     * Each method is callable from page script as window.android.<name>.
     */
    public class jsInterface {

        @JavascriptInterface
        public void loginguest() {
            SdkUtil.log(TAG, "-----loginguest----");
            loginGuest();
        }

        @JavascriptInterface
        public void loginfb() {
            SdkUtil.log(TAG, "-----loginfb----");
            fbLogin();
        }

        @JavascriptInterface
        public void loginGoogle() {
            SdkUtil.log(TAG, "-----loginGoogle----");
            gpLogin();
        }

        /**
         * The page sends the password Base64-encoded. It is decoded with the platform default
         * charset and encrypted, and the encrypted form is also kept in item_login.token so that a
         * 2022 retry can resend it.
         */
        @JavascriptInterface
        public void login(String username, String pwd) {
            SdkUtil.log(TAG, "-----login----" + username);
            byte[] binPwd = Base64.decode(pwd, Base64.DEFAULT);
            String enPwd = new String(binPwd);//解密后的密码

            item_login = new AccountHistory.AccountEntry();
            item_login.account = username;
            item_login.token = SdkUtil.encrypt(enPwd);
            item_login.extra = "0";
            DialogHelper.showLoading(mActivity);
            LoginManager.getInstance().loginWithAccount(username, SdkUtil.encrypt(enPwd),mLoginCallback );
        }


        /**
         * The decoded plain password is kept in reg_pwd, and reg_username holds the name, so that
         * regNetCallback can log in with the same credentials once registration succeeds. Only the
         * encrypted form goes to register.
         */
        @JavascriptInterface
        public void reg(String username, String p) {
            SdkUtil.log(TAG, "-----reg----" + username);
            DialogHelper.showLoading(context);
            byte[] binPwd = Base64.decode(p, Base64.DEFAULT);
            String enPwd = SdkUtil.encrypt(new String(binPwd));
            reg_username = username;
            reg_pwd = new String(Base64.decode(p, Base64.DEFAULT));
            LoginManager.getInstance().register(username, enPwd,regNetCallback);
        }

        /**
         * On code 0 it logs in with the stored credentials, encrypting reg_pwd again. If that
         * login succeeds it finishes the activity and then calls regAccDone. A failure at either
         * step dismisses the loading dialog and shows the mapped error message.
         */
        public LoginManager.ResultCallback regNetCallback = new LoginManager.ResultCallback() {
            @Override
            public void onResult(int code, LoginManager.Result result) {
                if (code == 0) {
                    LoginManager.getInstance().loginWithAccount(reg_username, SdkUtil
                            .encrypt(reg_pwd), new OurUseCallback.LoginCallback() {
                        @Override
                        public void onLoginResult(int code, UserMsg userMsg) {
                            DialogHelper.dismissLoading(context);
                            if (code != 0) {
                                DialogHelper.showToast(context, ErrorMapper.getMessage(context, code));
                                return;
                            }
                            context.finish();
                            regAccDone(reg_username, reg_pwd, code, userMsg);
                        }
                    });
                } else {
                    DialogHelper.dismissLoading(context);
                    DialogHelper.showToast(context, ErrorMapper.getMessage(context, code));
                }
            }
        };
    }


    /**
     * Code 0 sets login type 0, turns auto-login on, records item_login, finishes the activity and
     * notifies LoginManager2. Code 2022 resends the same credentials through this same callback
     * and leaves the loading dialog up, so item_login must still be set. Any other code turns
     * auto-login off, clears the current history entry and shows the error.
     */
    public OurUseCallback.LoginCallback mLoginCallback = new OurUseCallback.LoginCallback() {

        @Override
        public void onLoginResult(int code, UserMsg userMsg) {
            SdkUtil.log(TAG,  "loginInUI:code=" + code);

            if (code == 0) {
                DialogHelper.dismissLoading(context);

                LoginManager2.getInstance().setLoginType(0);
                LoginManager2.getInstance().setAutoLogin(true);

                if (item_login != null) AccountHistory.getInstance().add(item_login);
                // Cleared after saving, so that a later callback cannot add the same entry again.
                item_login = null;
                context.finish();

                LoginManager2.getInstance().notifyLoginDone(code, userMsg);
            } else if (code == 2022) {
                LoginManager2.getInstance().setLoginType(0);
                LoginManager.getInstance().loginWithAccount(item_login.account, item_login.token,mLoginCallback);
            } else {
                LoginManager2.getInstance().setAutoLogin(false);
                DialogHelper.dismissLoading(context);
                AccountHistory.getInstance().clearCurrent();
                DialogHelper.showToast(context, ErrorMapper.getMessage(context, code));
            }
        }
    };


    /**
     * On success the third uid is stored under KEY_DEVICE_ID before the bind check decides what to
     * show. On failure auto-login is turned off and InstanceHelper.login reopens the login flow.
     */
    private void loginGuest() {

        DialogHelper.showLoading(context);
        LoginManager.getInstance().autoLogin(new OurUseCallback.LoginCallback() {
            @Override
            public void onLoginResult(int code, UserMsg userMsg) {
                if (code == 0) {
                    String thirdUid = userMsg.thirdUid;
                    // The third uid is written both to preferences and to SdkPrefs' shared values.
                    SdkPrefs.putString(context, SdkPrefs.KEY_DEVICE_ID, thirdUid);
                    SdkPrefs.putShared(SdkPrefs.KEY_DEVICE_ID, thirdUid);
                    showBindTipsOrBindInfo(userMsg);
                } else {

                    DialogHelper.dismissLoading(context);
                    // 自动登陆失败，将自动登陆的缓存清除
                    LoginManager2.getInstance().setAutoLogin(false);
                    InstanceHelper.getInstance().login();
                    // By the time the callback runs the fragment may be detached, and then
                    // getActivity returns null and the toast is skipped.
                    if (getActivity() != null)
                    DialogHelper.showToast(context, ErrorMapper.getMessage(getActivity(), code));
                }
            }
        });
    }


    /**
     * Visitors get the bind-tips check. Other users have guestBound reset to false before bind
     * info is queried.
     */
    private void showBindTipsOrBindInfo(UserMsg userMsg) {
        if (userMsg.isVisitor()) {
            showBindTipsByFragment(context, userMsg);
        } else {
            GuestBindManager.getInstance().guestBound = false;
            GuestBindManager.getInstance().queryBindInfo(context);
        }

    }

    private void showBindTipsByFragment(Activity activity, UserMsg userMsg) {

        DialogHelper.dismissLoading(activity);
        // When the limit is reached a "BindTips" dialog fragment opens instead; otherwise the
        // guest login is reported as successful with code 0.
        if (GuestBindManager.getInstance().isLimitReached(activity)) {
            MainActivitys.getInstance().createFragmentForDialog("BindTips");
        } else {
            notifyFastLoginByFragment(0, userMsg);
        }
    }
}
