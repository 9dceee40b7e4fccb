/*
 * Hosts the user center web page in the activity's web view and tracks whether the shown page is a
 * home path. onCreate loads centerUrl() only when a logged-in user message exists, and it wires up
 * CenterWebClient and FileChooserChromeClient first. CenterWebClient updates the static isFirst
 * flag after each page finishes, and onKeyDown reads that flag to choose between web history and
 * closing. onActivityResult hands file picker results back through one of two pending callbacks,
 * chosen by request code.
 */
package com.alex.haier.activity;

import app.account.flow.BindManager;
import app.account.flow.LoginManager2;
import app.util.ApiPath;
import sdk.core.common.BaseWebClient;
import app.util.DialogHelper;
import sdk.core.common.FileChooserChromeClient;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用户中心
 */
public class UserCenter extends BaseWebActivity {
    public static final String TAG = "UserCenter";

    /**
     * Request code for the single-Uri callback mUploadMessage, whose result is taken from the
     * returned Intent's data.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request code for the Uri-array callback uploadMessage, whose result is parsed with
     * FileChooserParams.parseResult.
     */
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Static, so every UserCenter instance shares it. True means the last finished page was a home
     * path or no page has finished yet, and in that case back closes the activity.
     */
    public static Boolean isFirst = true;
    public ValueCallback<Uri[]> uploadMessage;

    // Paths treated as the user center home page
    public String[] indexarray = new String[]{
            "/user",
            "/user/visitor",
            "/index.php/user",
            "/user/index",
            "/index.php/user/index",
    };

    private void isCenterIndex() {
        isFirst = true;
        SdkUtil.log(TAG, "isCenterIndex");
    }

    private void isCenterOtherPage() {
        isFirst = false;
        SdkUtil.log(TAG, "isCenterOtherPage");
    }

    private boolean isDirect(String url) {
        URL url1 = null;
        try {
            url1 = new URL(url);
            String path = url1.getPath();
            for (String string : indexarray) {
                if (string.equals(path))
                    return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public UserCenter mInstance;

    public boolean canGoBack() {
        return webvi.canGoBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Below Lollipop, results for every request code are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // The callback is cleared after delivery so a later result for the same code is
                // ignored until a new callback is set.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            } else if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled pick or a missing Intent delivers null, which still completes the
                // callback.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                // Any other request code only shows a toast and completes no callback.
                DialogHelper.showToast(mInstance, ResourceUtil.getString(mInstance, "upload_file_falie_mu"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        title.setText(ResourceUtil.getString(mInstance, "user_center_header_mu"));
        // Without a user message the activity closes and loads nothing.
        if (LoginManager2.getInstance().userMsg != null) {
            String url = centerUrl();
            SdkUtil.log(TAG, "UserCenter-------->" + url);
            BindManager.getInstance().onEvent("center");
            // Both clients are set before loadUrl so that the first page's start and finish events
            // reach CenterWebClient.
            webvi.setWebChromeClient(new FileChooserChromeClient(mInstance, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
            webvi.setWebViewClient(new CenterWebClient(pb, mInstance));
            webvi.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the web history until a home path is shown or no history is
            // left, then closes the activity. The key is consumed either way.
            if (!isFirst && webvi.canGoBack()) {
                webViewGoBack();
                return true;
            } else {
                mInstance.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void webViewGoBack() {
        webvi.goBack();
    }

    public void webViewReload() {
        webvi.reload();
    }

    public class CenterWebClient extends BaseWebClient {

        public ProgressBar mProgressBar = null;

        private CenterWebClient(ProgressBar progressBar, Activity context) {
            super(context);
            mProgressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar.getVisibility() != View.GONE)
                mProgressBar.setVisibility(View.GONE);
            SdkUtil.log(TAG, "url = "+ url);
            // Runs on every finished page, so isFirst always reflects the most recently finished
            // URL.
            if (isDirect(url))
                isCenterIndex();
            else {
                isCenterOtherPage();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            SdkUtil.log(TAG, "center url==" + url);
            // Pages whose URL contains the no-title path hide rela, and all others show it again,
            // because visibility stays as set from the previous page.
            if (url.contains(SdkUtil.getPath(ApiPath.NO_TITLE_PATH))) {
                rela.setVisibility(View.GONE);
            } else {
                rela.setVisibility(View.VISIBLE);
            }

        }
    }
}
