/*
 * JavaScript bridge that BindManager.setupWebView registers on the user-center page as "eg_user".
 * The page calls the annotated methods to read the token, open banner links, copy text, record ad
 * dismissals, and close or log out. WebView calls these methods off the main thread, so loading a
 * URL into the current WebView is posted with runOnUiThread.
 */
package app.account.flow;

import app.util.DialogHelper;
import app.util.HttpClient;
import app.util.ResourceUtil;
import app.util.SdkConfig;
import app.util.SdkUtil;
import app.util.TimeUtil;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.alex.haier.activity.BaseWebActivity;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterBridge {
    public static String TAG = "PersonCenterPlugin";
    public Activity activity;

    public PersonCenterBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close(String type) {
        SdkUtil.log(TAG, "type = " + type);
    }

    @JavascriptInterface
    public String getToken() {
        // Reads the user that setupWebView stored in BindManager.
        return BindManager.getInstance().userMsg.token;
    }


    @JavascriptInterface
    public void clickBanner(String imgType, String locationOpenValue) {
        String newUrl = buildUrl(locationOpenValue);
        // "self" loads the link in the current page; any other value opens a browser chooser.
        if (imgType.equals("self")) {//在当前webview中打开
            openInSelf(newUrl);
        } else {//在外部浏览器中打开
            openInBrowser(newUrl);
        }

    }

    /**
     * Keeps only the query keys that also exist in the device parameters, with the values replaced
     * by the device values, and drops all other keys. The URL is then rebuilt from the part before
     * "?". For example, "page?uid=x&foo=1" with a device uid of 42 becomes "page" with uid=42.
     */
    public final String buildUrl(String locationOpenValue) {
        Map<String, String> map = SdkUtil.parseParams(locationOpenValue);
        HashMap<String, String> deviceInfo = SdkUtil.getDeviceParams("yes", activity);
        HashMap<String, String> needInfo = new HashMap<String, String>();

        for (String param : map.keySet()) {
            if (deviceInfo.containsKey(param)) {
                needInfo.put(param, deviceInfo.get(param));
            }
        }

        locationOpenValue = locationOpenValue.split("[?]")[0];
        locationOpenValue = HttpClient.appendParams(locationOpenValue, needInfo);
        return locationOpenValue;
    }

    @JavascriptInterface
    public void SuccessRecharge(int tag) {

    }

    @JavascriptInterface
    public void logout() {
        activity.finish();
        // The activity is finished before logout, and logout reports code 3 to the login callback.
        LoginManager2.getInstance().logout();
    }

    @JavascriptInterface
    public void cancel() {
        activity.finish();
    }

    @JavascriptInterface
    public void noMoreShow(String advId, boolean isClick) {
        // A click stores the current time under the ad id, and a non-click removes that key.
        if (isClick) {
            String operator = String.valueOf(TimeUtil.currentTime());
            SdkConfig.putValue(activity, advId, operator);
        } else {
            SdkConfig.removeValue(activity, advId);
        }
    }

    @JavascriptInterface
    public void toCopy(String firstName) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The clipboard receives the trimmed text, while the toast shows the untrimmed text
        // followed by a localized suffix.
        clipboard.setText(firstName.trim());

        firstName = firstName + " " + ResourceUtil.getString(activity, "ucenter_tocope_success_mu");
        DialogHelper.showToast(activity, firstName);
    }


    public final void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(Intent.createChooser(intent, ResourceUtil.getString(activity, "please_choose_browse_mu")));
    }

    /**
     * The activity must be a BaseWebActivity, because it is cast to reach its WebView.
     */
    public final void openInSelf(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseWebActivity) activity).webvi.loadUrl(url);
            }
        });
    }
}
