package sdk.core.common;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * The SDK's WebViewClient: pages open in the same WebView.
 */
public class BaseWebClient extends WebViewClient {
    public Activity activity;

    public BaseWebClient(Activity activity) {
        this.activity = activity;
    }
}
