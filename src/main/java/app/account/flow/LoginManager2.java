/*
 * Coordinates startup login. If the stored auto-login flag is set, the method is chosen from the
 * stored login type; otherwise the login entry screen opens. Saved-account results pass through
 * internalCallback, which updates the auto-login flag before notifyLoginDone forwards the result
 * to the caller's callback. The class also holds the session user that isLoggedIn checks, and the
 * forceBind and emailRequired flags that BindManager sets.
 */
package app.account.flow;

import app.util.DialogHelper;
import app.util.ResourceUtil;
import app.util.SdkPrefs;
import app.util.SdkUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alex.haier.activity.UserCenter;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.OurUseCallback;

public class LoginManager2 {

    public boolean forceBind = false;
    public boolean emailRequired = false;
    /**
     * Replaced on every login call. notifyLoginDone and resetLogin report to the callback that was
     * set last.
     */
    public OurUseCallback.LoginCallback loginCallback;
    public UserMsg userMsg;

    public OurUseCallback.LoginCallback internalCallback = new OurUseCallback.LoginCallback() {
        @Override
        public void onLoginResult(int resultCode, UserMsg userMsg) {
            switch (resultCode) {
                // Code 2007 disables auto-login and blanks the saved credentials of the front
                // account. Code 0 enables auto-login, and every other code disables it.
                case 2007:
                    setAutoLogin(false);
                    AccountHistory.getInstance().clearCurrent();
                    break;
                case 0:
                    setAutoLogin(true);
                    break;
                default:
                    setAutoLogin(false);
                    break;
            }
            notifyLoginDone(resultCode, userMsg);
        }

    };

    public static LoginManager2 instance;

    public static LoginManager2 getInstance() {
        if (instance == null) {
            instance = new LoginManager2();
        }
        return instance;
    }

    public void login(OurUseCallback.LoginCallback callback) {
        SdkUtil.log("Login", "login");
        this.loginCallback = callback;
        Activity context = InstanceHelper.getInstance().getContext();
        if (isAutoLogin()) {
            DialogHelper.showLoading(context);
            loginByType(context);
        } else {
            BindManager.getInstance().openLoginEntry();
        }
    }

    public final void loginByType(Activity context) {

        // The stored type selects the method: 0 saved account, 1 guest, 2 loginFastFb, 4
        // loginFastGoogle. Any other value, including 3 and -1, dismisses the loading dialog and
        // opens the login entry screen.
        switch (getLoginType()) {
            case 0:
                loginWithSavedAccount(context);
                break;
            case 1:
                GuestBindManager.getInstance().bindGuestAccount();
                break;
            case 2:
                DialogHelper.dismissLoading(context);
                InstanceHelper.getInstance().loginFastFb();
                break;
            case 4:
                DialogHelper.dismissLoading(context);
                InstanceHelper.getInstance().loginFastGoogle();
                break;
            default:
                DialogHelper.dismissLoading(context);
                BindManager.getInstance().openLoginEntry();
                break;
        }
    }

    public final void loginWithSavedAccount(Activity context) {
        AccountHistory.AccountEntry firstAccount = AccountHistory.getInstance().getFirst();
        // With no saved account, auto-login is turned off so the next login goes straight to the
        // entry screen.
        if (firstAccount == null) {
            setAutoLogin(false);
            DialogHelper.dismissLoading(context);
            BindManager.getInstance().openLoginEntry();
            return;
        }
        // Logs in with the saved account name and its token; the stored password is not used.
        LoginManager.getInstance().loginWithAccount(firstAccount.account, firstAccount.token, internalCallback);
    }

    public int getLoginType() {
        // When no type is stored the default is 0, which selects the saved-account path.
        return SdkPrefs.getInt(InstanceHelper.getInstance().getContext(), SdkPrefs.KEY_LOGIN_TYPE, 0);
    }

    public UserMsg getUserMsg() {
        return userMsg;
    }

    public boolean isAutoLogin() {
        return SdkPrefs.getInt(InstanceHelper.getInstance().getContext(), SdkPrefs.KEY_AUTO_LOGIN, 0) == 1;
    }

    public boolean isLoggedIn() {
        // A user counts as logged in only when userMsg, longUid and uid are all non-null.
        if (userMsg == null || userMsg.longUid == null || userMsg.uid == null) {
            return false;
        }
        return true;
    }

    public void logout() {
        // resetLogin reports code 3 with a null user before the auto-login flag is cleared.
        resetLogin();
        setAutoLogin(false);
    }

    public void openUserCenter() {
        Activity context = InstanceHelper.getInstance().getContext();

        if (!isLoggedIn()) {
            DialogHelper.showToast(context, ResourceUtil.getString(context, "you_not_login_mu"));
        } else {
            context.startActivity(new Intent(context, UserCenter.class));
        }
    }

    public String getDeviceId(Context context) {
        String deviceId = null;
        if (context == null) {
            return null;
        }

        deviceId = SdkPrefs.getString(context, SdkPrefs.KEY_DEVICE_ID);

        // Expects getString to return a non-null string. An empty value, or one containing the
        // NO_DEVICE_ID marker, is returned as null.
        if (deviceId.equals("") || deviceId.contains(SdkUtil.NO_DEVICE_ID)) {
            return null;
        }
        return deviceId;
    }

    public void notifyLoginDone(int resultCode, UserMsg userMsg) {
        SdkUtil.log("Login", "notifyLoginDone code = " + resultCode);
        switch (resultCode) {
            // Any non-zero code falls back to InstanceHelper's login before the caller's callback
            // runs.
            case 0:
                break;
            default:
                InstanceHelper.getInstance().login();
                break;
        }

        if (this.loginCallback != null) {
            this.loginCallback.onLoginResult(resultCode, userMsg);
        }
    }

    public void resetLogin() {
        userMsg = null;
        if (loginCallback != null) {
            loginCallback.onLoginResult(3, null);
        }
    }

    public void setAutoLogin(boolean isLogin) {
        SdkUtil.log("Login", "setAutoLogin " + isLogin);
        Activity context = InstanceHelper.getInstance().getContext();
        // Without a context the flag is left unchanged.
        if (context == null) {
            Log.d("Login", "---------------context为空值");
            return;
        }
        SdkPrefs.putInt(context, SdkPrefs.KEY_AUTO_LOGIN, isLogin ? 1 : 0);
    }

    public void setLoginType(int loginType) {
        // Values outside -1 to 4 are ignored, so setting 5 keeps the type already stored.
        if (loginType >= -1 && loginType <= 4) {
            SdkPrefs.putInt(InstanceHelper.getInstance().getContext(), SdkPrefs.KEY_LOGIN_TYPE, loginType);
        }
    }


}
