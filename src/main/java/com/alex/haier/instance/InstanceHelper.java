/*
 * Keeps the SDK's shared state (activity, app id, channel id) and passes every login result
 * through mLoginCallbackHook to the game's LoginListener. init counts launches, sets up SdkUtil,
 * Fb and Gp, reports a first install once, syncs the Google key and config, and builds the hook.
 * After a successful login the hook fetches bind info, then notifyCpLoginCallback turns UserMsg
 * and that bind info into a UserInfo for the listener. The three pay methods share the preparePay
 * gate and then start a payment, query a result or open a pay page.
 */
package com.alex.haier.instance;

import app.sdk.account.billing.google.SkuHelper;
import app.account.flow.BindManager;
import app.account.flow.GuestBindManager;
import app.account.flow.LoginManager;
import app.account.flow.LoginManager2;
import app.account.flow.PayManager;
import app.util.SdkPrefs;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;
import com.alex.haier.listeners.BandListener;
import com.alex.haier.listeners.GoogleSubsCallback;
import com.alex.haier.listeners.LoginListener;
import com.alex.haier.listeners.OurUseCallback;
import com.alex.haier.listeners.payListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class InstanceHelper {

	public Activity mActivity;

	public static final String TAG = "tag**";
	/** 单例实现 */
	public static InstanceHelper mInstance;

	public String CHANNEL_ID;

	public OurUseCallback.LoginCallback mLoginCallbackHook;

	public LoginListener mCPLoginListener;
	public static String APPID;

	/** 单例 开启 */

	public static InstanceHelper getInstance() {
		if (mInstance == null) {
			synchronized (InstanceHelper.class) {
				mInstance = new InstanceHelper();
			}
		}
		// The hash code is logged on every call, so a new object after destroy reset mInstance
		// shows up in the log.
		Log.d(TAG, "egsdkimpl-------------mInstance的hashcode:" + mInstance.hashCode());
		return mInstance;
	}

	/** 单例结束 */

	/** 初始化 */
	public void init(Activity activity, String appId, String channelId) {

		// Reads the stored launch count, defaulting to 0, and writes it back plus one; the first
		// launch stores 1.
		SdkPrefs.putInt(activity, SdkPrefs.KEY_LAUNCH_COUNT, SdkPrefs.getInt(activity, SdkPrefs.KEY_LAUNCH_COUNT, 0) + 1);

		// Static so that getAppId returns the value even to callers that reach the helper only
		// through getInstance.
		APPID = appId;
		mActivity = activity;
		CHANNEL_ID = channelId;
		SdkUtil.init(mActivity);
		Fb.getInstance().init(mActivity);
		// Shared by LoginManager2.login, autoLogin and the Google and Facebook logins. It stays null
		// until init has run.
		mLoginCallbackHook = new OurUseCallback.LoginCallback() {
			@Override
			public void onLoginResult(int code, UserMsg userMsg) {
				DialogHelper.dismissLoading(mActivity);

				// Code 0 turns auto-login on, saves the third uid and bind count, then fetches
				// bind info, and the listener is told only after that fetch returns. Code 3 turns
				// auto-login off and notifies without reopening login. Any other code turns
				// auto-login off, reopens login and then notifies.
				if (code == 0) {
					LoginManager2.getInstance().setAutoLogin(true);

					GuestBindManager.getInstance().saveThirdUid(userMsg, mActivity);
					GuestBindManager.getInstance().recordBindCount(userMsg, mActivity);
					

					DialogHelper.showLoading(mActivity);
					LoginManager.getInstance().getBindInfo(new OurUseCallback.BindInfoCallback() {
						@Override
						public void onBindInfoResult(int code, BindInfo bindInfo) {
							SdkUtil.log(TAG,  "bind info ..." + code);
							DialogHelper.dismissLoading(mActivity);

							if (code == 0) {
								GuestBindManager.getInstance().bindInfo = bindInfo;
							} else {
								DialogHelper.showToast(mActivity, ErrorMapper.getMessage(mActivity, code));
							}
							// Here code is the bind-info result, which hides the outer login code,
							// so the listener gets 0 only when the bind info also loaded.
							notifyCpLoginCallback(code, userMsg);
						}
					});// query bind info.
				} else if (code == 3) {
					LoginManager2.getInstance().setAutoLogin(false);
					notifyCpLoginCallback(code, userMsg);
				} else {
					LoginManager2.getInstance().setAutoLogin(false);
					InstanceHelper.getInstance().login();
					notifyCpLoginCallback(code, userMsg);
				}
			}
		};

		// The "app_install" marker in preferences makes the install event fire only once, on the
		// first init.
		if (TextUtils.isEmpty(SdkPrefs.getString(mActivity, "app_install"))) {
			LoginManager.getInstance().reportEvent("app_install", "", appId);

			SdkPrefs.putString(mActivity, "app_install", "app_install");
		}

		LoginManager.getInstance().syncGoogleKey(channelId, appId, mActivity);
		LoginManager.getInstance().syncConfig(channelId, appId, mActivity);

		Gp.getInstance().init(mActivity);
	}

	/**
	 * A null userMsg leaves the uid, token and bound flags at their defaults. bound_type_list is
	 * created only when the bind map is non-empty, so it stays null for null or empty bind info.
	 * Keys "0", "2" and "4" become "EG", "FB" and "GP", and other keys are skipped; keys {"0","4"}
	 * give ["EG","GP"] in the map's iteration order.
	 */
	public UserInfo getCPUserInfo(UserMsg userMsg, BindInfo bindInfo) {
		UserInfo info = new UserInfo();
		if (userMsg != null) {
			info.cp_uid = userMsg.uid;
			info.cp_token = userMsg.token;
			info.is_email_bound = userMsg.emailBand; // 邮箱绑定
			info.is_account_bound = userMsg.isAccountBand; // 账号绑定
		}
		if (bindInfo != null) {
			Map<String, String> maps = bindInfo.getMaps();
			Set<String> strings = maps.keySet();
			if (maps.size() > 0) {
				info.bound_type_list = new ArrayList<String>();
				for (String string : strings) {
					if (string.equals("0")) {
						info.bound_type_list.add("EG");
					} else if (string.equals("2")) {
						info.bound_type_list.add("FB");
					} else if (string.equals("4")) {
						info.bound_type_list.add("GP");
					}
				}
			}
		}

		return info;
	}

	public String getAppId() {
		return APPID;
	}

	/**
	 * When nobody is logged in, a toast shows the "you_not_login_mu" string, looked up by name.
	 * Otherwise the login is reset and auto-login turned off, and the game listener is not called.
	 */
	public void logOut() {
		if (!LoginManager2.getInstance().isLoggedIn()) {
			DialogHelper.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("you_not_login_mu", "string", mActivity.getPackageName())));
			return;
		}
		LoginManager2.getInstance().resetLogin();
		LoginManager2.getInstance().setAutoLogin(false);

	}

	/** 绑定账号 */
	public void bindingUser(String linkMethod, BandListener listener) {

		if (!LoginManager2.getInstance().isLoggedIn()) {
			DialogHelper.showToast(mActivity, ResourceUtil.getString(mActivity, "you_not_login_mu"));
			return;
		}

		BindManager.getInstance().bind(linkMethod, listener);
	}

	/** 登录接口 */
	public void login() {

		// If init never set an activity the call just returns, and no callback fires.
		if (mActivity == null) {
			Log.d("initError", "mActivity null");
			return;
		}

		LoginManager2.getInstance().login(mLoginCallbackHook);
	}

	/** 设置登录回调 */
	public void setLoginCallback(LoginListener listener) {
		mCPLoginListener = listener;
	}

	/** 支付接口 */
	public void pay(Map<String,String> data, payListener listener) {

		// A non-zero result from preparePay stops the payment; this gate is the same for all three
		// pay methods.
		if (PayManager.getInstance().preparePay(data, listener) != 0) {
			return;
		}
		PayManager.getInstance().startPay(data, listener);

	}

	/** 官方支付 */
	public void cpOfficialpay(Map<String,String> data, payListener listener) {
		if (PayManager.getInstance().preparePay(data, listener) != 0) {
			return;
		}
		PayManager.getInstance().queryPayResult(mActivity);
	}

	/** Google支付 */
	public void cpGooglepay(Map<String,String> data, payListener listener) {
		if (PayManager.getInstance().preparePay(data, listener) != 0) {
			return;
		}
		PayManager.getInstance().openPayPage();
	}

	/** 设置角色信息 */
	public void setRoleMessage(Map<String,String> role) {
		// The role parameters are stored in SkuHelper before the in-app product query runs.
		SkuHelper.getInstance().setRoleParams(role);
		SkuHelper.getInstance().queryProducts(mActivity, AlexInstance.SkuType.INAPP);
	}

	/** 获取Google商品信息 */
	public void getGoogleSubs(GoogleSubsCallback callback) {
		SkuHelper.getInstance().setCallback(callback);
		SkuHelper.getInstance().queryProducts(mActivity, AlexInstance.SkuType.SUBS);
	}

	/** 销毁SDk */
	public void destroy() {
		// Once mInstance is cleared, the next getInstance builds a fresh helper with empty fields,
		// so init must run again.
		BindManager.getInstance().clearUser();
		mInstance = null;
		// 释放FB相关资源
		Fb.getInstance().onDestroy();
	}

	/** 切换账号 */
	public void switchAccount() {
		// Logs out in LoginManager2, then opens the login flow again through the same hook.
		LoginManager2.getInstance().logout();
		login();
	}

	/** 在登陆界面点击取消时回调的的接口 */
	public void setUserCancelCallback() {
		if (mCPLoginListener != null) {
			mCPLoginListener.onLoginResult(1, null);
		}
	}

	public UserMsg getUserInfo() {
		return LoginManager2.getInstance().getUserMsg();
	}

	public Activity getContext() {
		return mActivity;
	}

	/**
	 * With no listener set, nothing happens, including the welcome. For thirdAccountType "2" the
	 * nickname comes from Fb, and for "4" from Gp; each is read only when that wrapper has a last
	 * user and is null otherwise.
	 */
	private void notifyCpLoginCallback(int code, UserMsg userMsg) {
		if (mCPLoginListener != null) {
			if (userMsg != null && userMsg.thirdAccountType != null) {
				if (userMsg.thirdAccountType.contentEquals("2")) {
					userMsg.thirdNickName = Fb.getInstance().mLastUser != null ? Fb.FbUserInfo.Name : null;
				} else if (userMsg.thirdAccountType.contentEquals("4")) {
					userMsg.thirdNickName = Gp.getInstance().mLastUser != null ? Gp.GpUserInfo.Name : null;
		            
				}
			}

			BindManager.getInstance().showWelcome(code, userMsg);

			UserInfo cpUserInfo = getCPUserInfo(userMsg, GuestBindManager.getInstance().bindInfo);

			mCPLoginListener.onLoginResult(code, cpUserInfo);
		}
	}

	/**
	 * The three fast logins use the same hook, so they end in the same bind-info fetch and
	 * listener notification.
	 */
	public void loginFastDevice() {
		LoginManager.getInstance().autoLogin(mLoginCallbackHook);
	}

	public void loginFastGoogle() {
		LoginManager.getInstance().loginWithGoogle(mLoginCallbackHook);
	}

	public void loginFastFb() {
		LoginManager.getInstance().loginWithFacebook(mLoginCallbackHook);
	}

	/**
	 * The result goes to both Fb and Gp, whatever the request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		
		Fb.getInstance().onCreate(savedInstanceState);
	}

	public void setActivity(Activity activity) {
		Fb.getInstance().setActivity(activity);
		Gp.getInstance().setActivity(activity);
	}

	public void onStart() {
		Gp.getInstance().onStart();
	}

	public void onStop() {
		Gp.getInstance().onStop();
	}

	public void onSaveInstanceState(Bundle outState) {
		Fb.getInstance().onSaveInstanceState(outState);
	}

}
