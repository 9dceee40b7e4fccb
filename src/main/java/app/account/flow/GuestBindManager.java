/*
 * Handles guest (device) login after the SDK's auto-login returns. On success it stores the user's
 * third uid as the device id and branches on whether the user is a visitor. A visitor is checked
 * against the configured guest-login limit, which decides between the bind-tips screen and fast
 * device login. A non-visitor is marked guestBound, and its bind info is fetched and shown in a
 * dialog. BindManager.notifyBindResult reads the bindInfo field, which this class never assigns.
 */
package app.account.flow;

import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.ResourceUtil;
import app.util.SdkConfig;
import app.util.SdkPrefs;
import app.util.SdkUtil;

import android.app.Activity;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.OurUseCallback;

import java.util.Map;

public class GuestBindManager {
    public static GuestBindManager instance;
    public BindInfo bindInfo;
    public boolean guestBound = false;

    public static GuestBindManager getInstance() {
        if (instance == null)
            instance = new GuestBindManager();
        return instance;
    }

    public final void checkGuestAndLogin(Activity context) {
        if (isLimitReached(context)) {
            BindManager.getInstance().openBindTips();
        } else {
            InstanceHelper.getInstance().loginFastDevice();
        }
    }

    public boolean isLimitReached(Activity context) {
        int count = SdkConfig.getGuestLoginCount(context);
        // The limit is stored as a string, and Integer.valueOf throws NumberFormatException when
        // it is not numeric.
        int maxLimit = Integer.valueOf(SdkConfig.getGuestLoginLimit(context));
        // The comparison is strict. With a limit of 3, counts 0 through 3 log in directly and
        // count 4 opens the bind tips.
        if (count > maxLimit) {
            return true;
        } else {
            return false;
        }
    }

    public void recordBindCount(UserMsg userInfo, Activity context) {
        // The count rises only for users whose thirdAccountType is "1"; all other users leave it
        // unchanged.
        if (isThirdPartyType(userInfo)) {
            int count = SdkConfig.getGuestLoginCount(context);
            count++;
            SdkConfig.setGuestLoginCount(context, count);
        }
    }

    public void saveThirdUid(UserMsg userMsg, Activity activity) {
        if (isThirdPartyType(userMsg)) {
            String thirdUid = userMsg.thirdUid;
            SdkPrefs.putString(activity, SdkPrefs.KEY_DEVICE_ID, thirdUid);
            SdkPrefs.putShared(SdkPrefs.KEY_DEVICE_ID, thirdUid);
        }
    }

    public final boolean isThirdPartyType(UserMsg userMsg) {
        // A null type gives false, and the match is on the exact string "1".
        return userMsg.thirdAccountType != null && userMsg.thirdAccountType.equals("1");
    }

    public void queryBindInfo(final Activity activity) {
        SdkUtil.log("BindHelper", "guest is bound....");
        LoginManager.getInstance().getBindInfo(new OurUseCallback.BindInfoCallback() {
            @Override
            public void onBindInfoResult(int resultCode, BindInfo bindInfo) {
                SdkUtil.log("BindHelper", "bind info ..." + resultCode);
                DialogHelper.dismissLoading(activity);
                if (resultCode == 0) {
                    Map<String, String> boundInfo = bindInfo.getMaps();
                    showBoundDialog(boundInfo, activity);
                } else {
                    DialogHelper.showToast(activity, ErrorMapper.getMessage(activity, resultCode));
                }
            }
        });
    }

    /**
     * Picks the dialog text by priority. Key "0" fills the account template with its value;
     * otherwise "2" gives the Facebook text and then "4" the Google text. If none of these keys is
     * present, the unformatted account template is used. A null map shows no dialog and goes to
     * fast device login.
     */
    public final void showBoundDialog(final Map<String, String> boundInfo, final Activity activity) {
        String msg = ResourceUtil.getString(activity, "login_guest_bound_dialog_content_account_mu");
        if (boundInfo != null) {
            if (boundInfo.containsKey("0")) {
                // For example, a map holding both "0" and "2" shows the account text filled with
                // the value under "0", because "0" is checked first.
                msg = String.format(ResourceUtil.getString(activity, "login_guest_bound_dialog_content_account_mu"), boundInfo.get("0"));
            } else if (!boundInfo.containsKey("0") && boundInfo.containsKey("2")) {
                msg = ResourceUtil.getString(activity, "guest_bound_dialog_content_facebook_lainshu");
            } else if (!boundInfo.containsKey("0") && !boundInfo.containsKey("2") && boundInfo.containsKey("4")) {
                msg = ResourceUtil.getString(activity, "guge_google_guest_bound_dialog_content_gp");
            }
            DialogHelper.showMessageDialog(activity, msg);
        } else {
            InstanceHelper.getInstance().loginFastDevice();
        }
    }

    public final void handleLoginResult(final UserMsg userInfo) {
        Activity context = InstanceHelper.getInstance().getContext();
        if (userInfo.isVisitor()) {
            checkGuestAndLogin(context);
        } else {
            guestBound = true;
            queryBindInfo(context);
        }
    }

    public void bindGuestAccount() {
        final Activity context = InstanceHelper.getInstance().getContext();

        LoginManager.getInstance().autoLogin(new OurUseCallback.LoginCallback() {
            @Override
            public void onLoginResult(int resultCode, UserMsg userInfo) {
                // The loading dialog is dismissed before the result code is examined, whatever the
                // code is.
                DialogHelper.dismissLoading(context);
                // Code 0 writes the device id to both the preference store and the shared store
                // before continuing. Code 2 asks the user to retry. Any other code turns off
                // auto-login, opens the normal login and shows the mapped error.
                switch (resultCode) {
                    case 0:
                        String temp = userInfo.thirdUid;
                        SdkPrefs.putString(context, SdkPrefs.KEY_DEVICE_ID, temp);
                        SdkPrefs.putShared(SdkPrefs.KEY_DEVICE_ID, temp);
                        GuestBindManager.this.handleLoginResult(userInfo);
                        break;
                    case 2:
                        DialogHelper.showToast(context, ResourceUtil.getString(context, "login_failure_please_try_again_mu"));
                        break;
                    default:
                        LoginManager2.getInstance().setAutoLogin(false);
                        InstanceHelper.getInstance().login();
                        DialogHelper.showToast(context, ErrorMapper.getMessage(context, resultCode));
                        break;
                }
            }
        });
    }


}
