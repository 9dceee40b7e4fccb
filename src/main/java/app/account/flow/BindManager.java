/*
 * Launches the SDK's bind, login and pay screens by starting MainActivitys with an "Action" extra,
 * and reports bind outcomes to a listener. bind stores the listener and then either forces the
 * bind-all screen or checks the user's binding and moves on to email binding. Before some screens
 * open, the forceBind and emailRequired flags are set on LoginManager2. setupWebView configures
 * the user-center WebView and copies the current user into userMsg, which the page's JavaScript
 * bridge reads.
 */
package app.account.flow;

import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alex.haier.activity.BaseActivity;
import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.BandListener;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class BindManager {


    public static String logTag = "Aili";


    /**
     * Replaced on every bind call, so notifyBindResult reports to whichever listener was set last.
     */
    public BandListener bindListener;
    /**
     * Set in setupWebView and read by PersonCenterBridge.getToken, so the page can only read a
     * token after setupWebView has run. clearUser sets it back to null.
     */
    public UserMsg userMsg;
    public boolean bindPending = false;
    public List<Activity> activities = new ArrayList<Activity>();

    public static BindManager instance;

    public static BindManager getInstance() {
        if (instance == null) {
            instance = new BindManager();
        }
        return instance;
    }

    /**
     * When there is no current activity, nothing is launched. The action string selects the screen
     * that MainActivitys opens.
     */
    public void startMainWithAction(String action) {
        Activity context = InstanceHelper.getInstance().getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivitys.class);
        intent.putExtra("Action", action);
        context.startActivity(intent);
    }

    public void openLoginEntry() {
        startMainWithAction("Loginentry");
    }

    public void openGooglePay() {
        startMainWithAction("GooglePay");
    }


    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Turns on JavaScript, DOM storage, file access and an app cache in the application cache
     * directory. The page can then reach PersonCenterBridge under the name "eg_user".
     */
    public void setupWebView(WebView webView, final BaseActivity activity) {
        webView.getSettings().setJavaScriptEnabled(true);
        // setMixedContentMode exists only from Lollipop onward, so the call is guarded by the SDK
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);

        String appCachePath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        userMsg = LoginManager2.getInstance().getUserMsg();
        webView.addJavascriptInterface(new PersonCenterBridge(activity), "eg_user");
    }


    public void showWelcome(int type, UserMsg userInfo) {
        // Only type 0 shows a toast; any other type does nothing.
        if (type == 0) {

            Activity context = InstanceHelper.getInstance().getContext();
            String welcome = userInfo.name;
            // Falls back from name to thirdNickName and then to a localized guest string. A comma
            // and a welcome suffix are then appended, so a user named Ann sees "Ann," followed by
            // the suffix.
            if (welcome == null) {
                welcome = userInfo.thirdNickName;
                if (welcome == null) {
                    welcome = ResourceUtil.getString(context, "guest_welcome_you_welcome_lianshu");
                }
            }

            welcome = welcome + "," + ResourceUtil.getString(context, "guge_welcome_you_welcome");
            DialogHelper.showToast(context, welcome);
        }
    }

    public void onEvent(String event) {
        LoginManager.getInstance().reportEvent(event, "", InstanceHelper.getInstance().getAppId());
    }

    public void clearUser() {
        userMsg = null;
    }

    public final void openBindAccount() {
        startMainWithAction("BindAccount");
    }

    public final void openBindAll() {
        startMainWithAction("BindAll");
    }

    public void openBindTips() {
        startMainWithAction("BindTips");
    }

    public final void openBindAllPending() {
        // forceBind is set before the screen is launched.
        LoginManager2.getInstance().forceBind = true;
        openBindAll();
    }

    public final void openBindEmail() {
        startMainWithAction("BindEmail");
    }


    public final void bindEmailToAccount(final UserMsg userMsg, final Activity activity) {
        LoginManager.getInstance().requestBindEmail(new LoginManager.ResultCallback() {
            @Override
            public void onResult(int code, LoginManager.Result result) {
                // Code 0 marks the email as bound and reports result 4. Code 2016 reopens the
                // email screen without notifying the listener. Any other code shows the mapped
                // error message and also does not notify the listener.
                switch (code) {
                    case 0:
                        userMsg.emailBand = true;
                        notifyBindResult(4, userMsg);
                        break;
                    case 2016:
                        openBindEmail();
                        return;
                    default:
                        DialogHelper.showToast(activity, ErrorMapper.getMessage(activity, code));
                        break;
                }
            }
        });
    }

    public void bind(String bindInfo, BandListener listener) {
        this.bindListener = listener;

        UserMsg userInfo = InstanceHelper.getInstance().getUserInfo();
        Activity context = InstanceHelper.getInstance().getContext();

        // Calling equals on the literal makes a null bindInfo fall through to checkBindAccount.
        if ("bindAccount".equals(bindInfo)) {
            openBindAllPending();
        } else {
            checkBindAccount(userInfo, context);
        }
    }

    public boolean isBindPending() {
        return bindPending;
    }

    public final void checkBindAccount(UserMsg userInfo, Activity context) {
        // With a null user nothing happens, and the listener is not notified.
        if (userInfo == null)
            return;

        // An account that is already bound moves on to email binding. Otherwise the user sees a
        // toast, both flags are set and the bind-account screen opens.
        if (userInfo.isBindAcc()) {
            bindEmailToAccount(userInfo, context);
        } else {
            DialogHelper.showToast(context, ResourceUtil.getString(context, "please_band_email_before_mu"));
            LoginManager2.getInstance().emailRequired = true;
            LoginManager2.getInstance().forceBind = true;
            openBindAccount();
        }
    }


    public void notifyBindResult(int resultCode, UserMsg userMsg) {
        SdkUtil.log(logTag, "notifyBindFinalResult:" + resultCode);
        BindInfo bindInfo = GuestBindManager.getInstance().bindInfo;
        UserInfo ui = null;
        // With a null userMsg the listener is still called, but with null user info.
        if (userMsg != null) {
            ui = InstanceHelper.getInstance().getCPUserInfo(userMsg, bindInfo);
        }

        if (bindListener != null) {
            bindListener.onBindResult(resultCode, ui);
        }
    }

}
