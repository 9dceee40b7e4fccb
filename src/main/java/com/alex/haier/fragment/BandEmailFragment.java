/*
 * Shows a local HTML page in a WebView where the user types an email to bind to the account. The
 * page calls into Java through an object registered as "android". Its bindemail trims and
 * validates the address, shows a loading dialog and asks LoginManager to bind it.
 * bindEmailCallback then hides the dialog and either shows the mapped error or a success toast and
 * closes the activity. close() finishes the activity and reports bind result 1 to BindManager.
 */
package com.alex.haier.fragment;

import app.account.flow.BindManager;
import app.account.flow.LoginManager;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookSdk;

/**
 * 去绑定email页面
 */
public class BandEmailFragment extends BaseFragment {
	public View view;
	public Activity mActivity;
	public static String TAG = "BandEmailFragment";
	public WebView webview;
	/**
	 * Runs when the bind request ends. Code 0 is success and closes the screen. Any other code is
	 * turned into text by ErrorMapper, and the page stays open so the user can try again.
	 */
	public LoginManager.ResultCallback bindEmailCallback = new LoginManager.ResultCallback() {
		@Override
		public void onResult(int code, LoginManager.Result result) {
			DialogHelper.dismissLoading(context);
			/**
			 * 如果绑定失败 弹提示
			 */
			if (code != 0) {
				DialogHelper.showToast(context,
						ErrorMapper.getMessage(context, code));
			} else {
				DialogHelper.showToast(
						context,
						ResourceUtil.getString(mActivity,
								"email_fire_success_mu"));
				mActivity.finish();

			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * 初始化 核心控件 WebView
	 */
	private void initWebView() {

		// JavaScript must be on, or the page script cannot reach the "android" bridge at all.
		webview.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			webview.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDomStorageEnabled(true);
		String appCachePath = FacebookSdk.getApplicationContext()
				.getCacheDir().getAbsolutePath();
		webview.getSettings().setAppCachePath(appCachePath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
		// Registered before loadUrl, so the page can call bindemail and close from its first
		// script run.
		webview.addJavascriptInterface(new jsInterface(), "android");
		// The page gets the SDK language from SdkUtil.getLanguage as its lang query parameter.
		String url = "file:///android_asset/web/bindEmail.html?lang="
				+ SdkUtil.getLanguage(context);
		webview.loadUrl(url);
	}

	public class jsInterface {

		/**
		 * 
		 * description: 提交绑定email
		 */
		@JavascriptInterface
		public void bindemail(String email) {
			// Trimmed before validation, so surrounding spaces neither fail the check nor reach
			// the server. validateEmail returns null for an accepted address, otherwise the
			// message to show.
			String emailToUse = email.trim();
			String errorMessage = SdkUtil.validateEmail(mActivity, emailToUse);
			if (errorMessage != null) {
				DialogHelper.showToast(context, errorMessage);
			} else {
				DialogHelper.showLoading(context);
				LoginManager.getInstance().bindEmail(emailToUse,
						bindEmailCallback);
			}
		}

		/**
		 * 
		 * description: 关闭
		 */
		@JavascriptInterface
		public void close() {
			mActivity.finish();
			BindManager.getInstance().notifyBindResult(1, null);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// context was set in BaseFragment.onCreate, which runs before onCreateView.
		view = View.inflate(context, ResourceUtil.getLayout(context,
				"layout_fragment_band_email"), null);
		webview = view.findViewById(ResourceUtil.getId(context,
				"webview_band_email"));
		initWebView();
		return view;

	}
}
