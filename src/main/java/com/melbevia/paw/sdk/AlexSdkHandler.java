/*
 * Connects the web game to the AlexInstance account and payment SDK and to Facebook and PawTracker
 * analytics. init stores the Kqczrauv activity and the WebView, fills methodMap through
 * JsBridgeHelper.registerMethods with this class's name, registers the login callback, starts the
 * SDK and logs the app-open events. Native2Js forwards unknown bridge commands to ToCallFunc
 * through the static instance, which dispatches them by name, so init must run before the first
 * such call. Most command methods post their work to the UI thread and return at once, and results
 * reach JavaScript later through JsBridgeHelper.callJs.
 */
package com.melbevia.paw.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alex.haier.bean.UserInfo;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.instance.AlexInstance;
import com.alex.haier.listeners.BandListener;
import com.alex.haier.listeners.LoginListener;
import com.alex.haier.listeners.payListener;
import com.melbevia.paw.Kqczrauv;

import framework.model.Ulajfi;
import framework.util.JsBridgeHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AlexSdkHandler {

	/**
	 * Returns whatever the dispatched command method returns. methodMap is null until init runs.
	 */
	public String ToCallFunc(Ulajfi param) {
		return JsBridgeHelper.dispatch(this, methodMap, param);
	}

	public static AlexSdkHandler instance;

	protected WebView webView;
	protected Kqczrauv gameActivity;
	private Map<String, Method> methodMap;
	private PawTracker analyticsTracker;

	/**
	 * Channel passed to AlexInstance.init together with APP_ID.
	 */
	private String channel_id = "104";
	private static final String APP_ID = "YOUR_APP_ID";
	/**
	 * Preferences key. A non-empty value means the install events were already sent.
	 */
	private static final String FIRST_APP_KEY = "first_app";

	public void init(Kqczrauv activity, WebView webView, Bundle savedInstanceState) {
		gameActivity = activity;
		this.webView = webView;
		methodMap = new HashMap<>();
		JsBridgeHelper.registerMethods(methodMap, AlexSdkHandler.class.getName());
		initSdk(savedInstanceState);
	}

	public void onStart() {
		AlexInstance.getInstance().onStart();
	}

	public void onResume() {
		AlexInstance.getInstance().onResume();
	}

	public void onPause() {
		AlexInstance.getInstance().onPause();
	}

	public void onStop() {
		AlexInstance.getInstance().onStop();
	}

	public void onDestroy() {
		AlexInstance.getInstance().destroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		AlexInstance.getInstance().onSaveInstanceState(outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AlexInstance.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	protected final void initSdk(Bundle bundle) {

		AlexInstance.getInstance().setLoginCallback(new LoginListener() {

			@Override
			public void onLoginResult(int code, UserInfo info) {
				// Code 0 sends onLoginSuccess with the user fields to JavaScript and hides the
				// activity's bar. Code 3 sends onLoginOut. Other codes are ignored.
				if (code == 0) {
					Ulajfi json = new Ulajfi();
					json.putString("cmd", "onLoginSuccess");
					putUserInfo(info, json);
					gameActivity.hideBar();
				} else if (code == 3) {
					onLoginOut();
				}
			}
		});
		AlexInstance.getInstance().init(gameActivity, APP_ID, channel_id, bundle);
		trackAppOpen();
	}

	/**
	 * Every launch logs Firstopen to Facebook and to the tracker. The App Installs events are
	 * added only while FIRST_APP_KEY is still empty, and the "1" stored then makes later launches
	 * skip them.
	 */
	protected void trackAppOpen() {
		// Must come before the track calls, because AppsFlyerTracker uses this activity when it
		// sends events.
		PawTracker.getInstance().setActivity(gameActivity);
		if (isFirstApp()) {
			gameActivity.saveString(FIRST_APP_KEY, "1");
			logFbEvent("App Installs");
			PawTracker.getInstance().trackInstall();
		}
		logFbEvent("Firstopen");
		PawTracker.getInstance().trackFirstOpen();
	}

	private boolean isFirstApp() {
		// True when nothing, or an empty string, is stored under FIRST_APP_KEY.
		return gameActivity.loadString(FIRST_APP_KEY, "").length() <= 0;
	}

	/**
	 * The level is read inside the runnable on the UI thread. This method returns null, where the
	 * others return an empty string.
	 */
	public String onRoleLvlUp(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				int level = json.getInt("level");
				JsBridgeHelper.log("fb logger level" + level);
				Fb.getInstance().loggerLevel(level);
			}
		});
		return null;
	}

	public String onTutorial(Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JsBridgeHelper.log("fb logger tutorial");
				Fb.getInstance().loggerTutorial();
			}
		});
		return "";
	}

	public String onCustomEvent(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String event = json.getString("event");
				String market = json.getString("market");
				// FB goes to Facebook and AF goes to the PawTracker singleton. Adjust and any
				// other market are dropped.
				if (market.equals("FB")) {
					logFbEvent(event);
				} else if (market.equals("Adjust")) {
					// Adjust events are not forwarded.
				} else if (market.equals("AF")) {
					PawTracker.getInstance().trackEvent(event);
				}
			}
		});
		return "";
	}

	private void logFbEvent(String eventStr) {
		JsBridgeHelper.log("fb logger eventStr" + eventStr);
		Fb.getInstance().logEvent(eventStr);
	}

	public String doOpenCenter(Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlexInstance.getInstance().openUCenter();
			}
		});
		return "";
	}

	public String doFeed(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> kw = new HashMap<>();
				kw.put("Url", json.getString("url"));
				Fb.getInstance().feed(kw, new Fb.FeedCallback() {
					@Override
					public void onFeedResult(int code) {
					}
				});
			}
		});
		return "";
	}

	/**
	 * doPay and doThirdPay build the same parameters and send them to cpGooglepay and
	 * cpOfficialpay respectively. Both ignore the result code.
	 */
	public String doPay(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = buildPayParams(json);
				AlexInstance.getInstance().cpGooglepay(params, new payListener() {

					@Override
					public void onPayResult(int code) {

					}
				});
			}
		});
		return "";
	}

	public String doThirdPay(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlexInstance.getInstance().cpOfficialpay(buildPayParams(json), new payListener() {

					@Override
					public void onPayResult(int code) {
					}
				});
			}
		});
		return "";
	}

	/**
	 * Maps bridge fields to SDK keys: the bridge field ext becomes pay_description, and goods_type
	 * is always inapp.
	 */
	private Map<String, String> buildPayParams(Ulajfi json) {
		Map<String, String> kw = new HashMap<>();
		kw.put("goods_id", json.getString("goods_id"));
		kw.put("goods_name", json.getString("goods_name"));
		kw.put("role_id", json.getString("role_id"));
		kw.put("role_level", json.getString("role_level"));
		kw.put("server_id", json.getString("server_id"));
		kw.put("pay_description", json.getString("ext"));
		kw.put("notify_cp_url", json.getString("notify_cp_url"));
		kw.put("role_vip", json.getString("role_vip"));
		kw.put("goods_type", "inapp");
		return kw;
	}

	/**
	 * The bind result goes to JavaScript as onBindAccount with the user fields, whatever the code.
	 * If info is null, nothing is sent.
	 */
	public String doBindAccount(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String type = json.getString("type");
				AlexInstance.getInstance().bindingUser(type, new BandListener() {
					@Override
					public void onBindResult(int code, UserInfo info) {
						Ulajfi json = new Ulajfi();
						json.putString("cmd", "onBindAccount");
						putUserInfo(info, json);
					}
				});
			}
		});
		return "";
	}

	/**
	 * Builds the message on the calling thread and sends it from the UI thread.
	 */
	protected void onLoginOut() {
		final Ulajfi json = new Ulajfi();
		json.putString("cmd", "onLoginOut");
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JsBridgeHelper.callJs(json, webView);
			}
		});
	}

	public String login(Ulajfi json) {
		JsBridgeHelper.log("to login at once ");
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlexInstance.getInstance().login();
			}
		});
		return "";
	}

	/**
	 * Logout asks the SDK to switch account.
	 */
	public String logout(Ulajfi json) {
		JsBridgeHelper.log("to logout at once ");
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlexInstance.getInstance().switchAccount();
			}
		});
		return "";

	}

	public String exit(Ulajfi json) {
		return "";
	}

	public String onCreateRole(Ulajfi json) {
		return "";
	}

	/**
	 * Role fields go into a TreeMap, so they are sorted by key. The level is read as an int and
	 * sent as its decimal string, so 12 becomes "12".
	 */
	public String onEnterGame(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String roleId = json.getString("roleId");
				String roleName = json.getString("roleName");
				String zoneId = json.getString("zoneId");
				int roleLvl = json.getInt("roleLvl");
				TreeMap<String, String> dataValues = new TreeMap<String, String>();
				dataValues.put("role_id", roleId);
				dataValues.put("server_id", zoneId);
				dataValues.put("role_name", roleName);
				dataValues.put("role_level", String.valueOf(roleLvl));
				AlexInstance.getInstance().setRoleMessage(dataValues);
			}
		});
		return "";
	}

	public String onRechargeSuccess(final Ulajfi json) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				double money = json.getDouble("cost");
				String currency = json.getString("currency");
				String itemType = json.getString("goods_name");
				// A null or empty goods_name becomes "default", and AppsFlyerTracker then uses it
				// as both content type and content id.
				if (itemType == null || itemType.isEmpty()) {
					itemType = "default";
				}
				JsBridgeHelper.log("money:" + money + " currency:" + currency);
				Fb.getInstance().logPurchase(money, currency);
				PawTracker.getInstance().trackPurchase(money, currency, itemType);
			}
		});
		return "";
	}

	/**
	 * Unlike doBindAccount, only codes 0 and 4 reach JavaScript, and they arrive as the plain
	 * string bindSuccess.
	 */
	public String bindAccountResult(final Ulajfi json) {
		gameActivity.runOnUiThread((new Runnable() {
			@Override
			public void run() {
				String type = json.getString("type");
				AlexInstance.getInstance().bindingUser(type, new BandListener() {
					@Override
					public void onBindResult(int code, UserInfo info) {
						if (code == 4 || code == 0) {
							JsBridgeHelper.callJs("bindSuccess", webView);
						}
					}
				});
			}
		}));
		return "";
	}

	/**
	 * Adds plat_uid and the two bound flags as "1" or "0", then sends the message from the UI
	 * thread. A null info sends nothing, so the caller's cmd is dropped as well.
	 */
	protected void putUserInfo(UserInfo info, final Ulajfi json) {
		if (info != null) {
			json.putString("plat_uid", info.cp_uid);
			json.putString("isBindAccount", info.is_account_bound ? "1" : "0");
			json.putString("isBindEmail", info.is_email_bound ? "1" : "0");
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JsBridgeHelper.callJs(json, webView);
				}
			});
		}
	}

	public void doNothing(Ulajfi u) {

	}
}
