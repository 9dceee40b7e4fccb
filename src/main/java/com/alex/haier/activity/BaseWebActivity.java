/*
 * Sets up a screen whose content is a layout looked up by name, finds its header, title, progress
 * bar and WebView the same way, and hands the WebView and this activity to BindManager for setup.
 * centerUrl then builds the user-center address from the session that LoginManager2 holds, so it
 * is meant for use after a login.
 */
package com.alex.haier.activity;

import app.account.flow.BindManager;
import app.account.flow.LoginManager2;
import app.util.ApiPath;
import app.util.HttpClient;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.haier.bean.UserMsg;
import com.alex.haier.instance.InstanceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with a header (rela, with its title and progress bar) above a WebView whose pages
 * reach the SDK through the "eg_user" bridge.
 */
public class BaseWebActivity extends BaseActivity {
    public WebView webvi;
    public TextView title;
    public ProgressBar pb;
    public RelativeLayout rela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at run time through ResourceUtil, so these
        // strings must match the resource names shipped with the SDK.
        setContentView(ResourceUtil.getLayout(this, "layout_activity_web_mu"));
        webvi = findViewById(ResourceUtil.getId(this, "webview_web_mu"));
        title = findViewById(ResourceUtil.getId(this, "tv_web_title_mu"));
        pb = findViewById(ResourceUtil.getId(this, "pb_web_mu"));
        rela = findViewById(ResourceUtil.getId(this, "rela_web_header_mu"));
        // Comes after the lookups because it needs webvi already found.
        BindManager.getInstance().setupWebView(webvi, this);
    }

    /** The user-center page of the logged-in user. */
    public String centerUrl() {
        UserMsg userMsg = LoginManager2.getInstance().getUserMsg();
        // The user's long uid and token go in together with the app id and the device language,
        // and HttpClient.buildUrl joins them with ApiPath.USER_CENTER.
        Map<String, String> params = new HashMap<>();
        params.put("uid", userMsg.longUid);
        params.put("token", userMsg.token);
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("language", SdkUtil.getLanguage(this));
        return HttpClient.buildUrl(ApiPath.USER_CENTER, params);
    }
}
