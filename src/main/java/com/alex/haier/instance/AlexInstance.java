/*
 * Gives the game one object to call. Almost every method forwards to the InstanceHelper singleton,
 * which holds the activity, app id and login callbacks. init must run first with a non-null
 * activity: it initializes the helper, stores it in impl and passes on the saved state, and
 * login() depends on impl. pay, cpOfficialpay and cpGooglepay return silently unless LoginManager2
 * reports a logged-in user. The host activity is expected to forward its lifecycle and
 * activity-result calls here.
 */
package com.alex.haier.instance;

import app.account.flow.BindManager;
import app.account.flow.LoginManager2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alex.haier.listeners.BandListener;
import com.alex.haier.listeners.GoogleSubsCallback;
import com.alex.haier.listeners.LoginListener;
import com.alex.haier.listeners.payListener;

import java.util.Map;

public class AlexInstance {
	/** 单例实现 */
	public static AlexInstance muInstance;

	/** 单例 开启 */

	public static AlexInstance getInstance() {
		// Created lazily on the first call; every later call returns the same object.
		if (muInstance == null) {
			synchronized (AlexInstance.class) {
				muInstance = new AlexInstance();
			}
		}
		return muInstance;
	}

	public InstanceHelper impl;

	/**
	 * These values are the product types passed to SkuHelper.queryProducts: "subs" for
	 * subscriptions and "inapp" for one-time in-app products.
	 */
	public interface SkuType {
		String SUBS = "subs";
		String INAPP = "inapp";

	}

	/**
	 * 初始化 SDK 需要在会实现类重写的 生命周期方法中调用对应的方法
	 */
	public void init(Activity activity, final String appId, String channelId, Bundle savedInstanceState) {
		// With a null activity only a log line is written, so impl stays unset.
		if (activity == null) {
			Log.d("initError", "初始化失败-------------activity是空值");
		} else {
			impl = InstanceHelper.getInstance();
			impl.init(activity, appId, channelId);
			// Passes savedInstanceState on to the helper's onCreate, which hands it to the
			// Facebook wrapper.
			AlexInstance.getInstance().onCreate(savedInstanceState);
		}
	}

	/**
	 * 绑定账号
	 * 
	 * @param linkMethod
	 *            : 绑定类型
	 * @param listener
	 *            : 绑定后的回调接口
	 */
	public void bindingUser(String linkMethod, BandListener listener) {
		InstanceHelper.getInstance().bindingUser(linkMethod, listener);
	}

	/**
	 * 支付接口
	 */
	public void pay(Map<String,String> data, payListener listener) {
		// When no user is logged in the listener is never called, so the caller gets no result.
		if (!LoginManager2.getInstance().isLoggedIn()) {
			return;
		}
		InstanceHelper.getInstance().pay(data, listener);
	}

	/** 官方支付 */
	public void cpOfficialpay(Map<String,String> data, payListener listener) {
		if (!LoginManager2.getInstance().isLoggedIn()) {
			return;
		}
		InstanceHelper.getInstance().cpOfficialpay(data, listener);
	}

	/** Google支付 */
	public void cpGooglepay(Map<String,String> data, payListener listener) {
		if (!LoginManager2.getInstance().isLoggedIn()) {
			return;
		}
		InstanceHelper.getInstance().cpGooglepay(data, listener);
	}

	/** 登录接口 */
	public void login() {
		// Uses impl rather than getInstance, so this works only after a successful init.
		impl.login();
	}

	/** 设置登录回调 */
	public void setLoginCallback(LoginListener listener) {
		InstanceHelper.getInstance().setLoginCallback(listener);
	}

	/**
	 * Empty; lifecycle pause and resume are not forwarded.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/** 销毁 SDK */
	public void destroy() {
		InstanceHelper.getInstance().destroy();
	}

	/** 设置角色信息 */
	public void setRoleMessage(Map<String,String> role) {
		InstanceHelper.getInstance().setRoleMessage(role);
	}

	/** 获取Google商品信息 */
	public void getGoogleSubs(GoogleSubsCallback callback) {
		InstanceHelper.getInstance().getGoogleSubs(callback);
	}

	public void egLogout() {
		InstanceHelper.getInstance().logOut();
	}

	public void switchAccount() {
		InstanceHelper.getInstance().switchAccount();
	}

	public void openUCenter() {
		LoginManager2.getInstance().openUserCenter();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		InstanceHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		InstanceHelper.getInstance().onCreate(savedInstanceState);
	}

	public void setActivity(Activity activity) {
		InstanceHelper.getInstance().setActivity(activity);
	}

	public void onStart() {
		InstanceHelper.getInstance().onStart();
	}

	public void onStop() {
		InstanceHelper.getInstance().onStop();
	}

	public void onSaveInstanceState(Bundle outState) {
		InstanceHelper.getInstance().onSaveInstanceState(outState);
	}

	/**
	 * Hands the activity to BindManager; nothing else here keeps it.
	 */
	public void addActivity(Activity activity) {
		BindManager.getInstance().addActivity(activity);
	}
}
