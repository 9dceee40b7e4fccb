/*
 * Connects the page's file inputs to the system chooser for a UserCenter screen. Each entry point
 * stores the page's callback on the activity and starts a chooser with its own request code:
 * selectFileRequestCode for onShowFileChooser and fileChooserResultCode for the older
 * openFileChooser.
 */
package sdk.core.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alex.haier.activity.UserCenter;

/**
 * Hands the page's file chooser to the user center: the page's callback waits in uploadMessage
 * (mUploadMessage before Lollipop) until UserCenter.onActivityResult answers it.
 */
public class FileChooserChromeClient extends WebChromeClient {
    public UserCenter activity;
    public int fileChooserResultCode;
    public int selectFileRequestCode;

    public FileChooserChromeClient(UserCenter activity, int fileChooserResultCode, int selectFileRequestCode) {
        this.activity = activity;
        this.fileChooserResultCode = fileChooserResultCode;
        this.selectFileRequestCode = selectFileRequestCode;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Any callback still unanswered gets null first, because WebView opens no further file
        // chooser until it has an answer.
        if (activity.uploadMessage != null) {
            activity.uploadMessage.onReceiveValue(null);
        }
        activity.uploadMessage = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), selectFileRequestCode);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the picker, the callback is dropped. Returning false tells
            // WebView this client did not take it.
            activity.uploadMessage = null;
            return false;
        }
        return true;
    }

    /** The file chooser of WebViews before Lollipop. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        activity.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type lets the user pick a file of any type.
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), fileChooserResultCode);
    }
}
