/*
 * Base for the analytics trackers. Subclasses report installs, first opens, named events and
 * purchases, and they share the activity set through setActivity. getInstance lazily creates one
 * process-wide tracker, which is always an AppsFlyerTracker here, so callers must call setActivity
 * before tracking anything.
 */
package com.melbevia.paw.sdk;

import android.app.Activity;
import android.app.Application;

public abstract class PawTracker {

	/**
	 * 初始化tracker，eg：方法中需要Application
	 */
	public abstract void initTracker(Application application);

	/**
	 * Set through setActivity and read by subclasses when they send events; null until then.
	 */
	protected Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public abstract void trackEvent(String event);

	/**
	 * 安装统计
	 */
	public abstract void trackInstall();

	/**
	 * 第一次打开app统计
	 */
	public abstract void trackFirstOpen();

	/**
	 * 充值行为统计
	 * 
	 * @param money
	 *            充值金额，eg: 0.99 、 10.99
	 * @param currency
	 *            货币种类， eg：“USD”、“CNY”
	 * @param itemType
	 *            充值商品类型，不能为空， 可自定义，eg：product1\default\ inapp
	 */
	public abstract void trackPurchase(double money, String currency, String itemType);
	
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static PawTracker instance;

	public static PawTracker getInstance() {
		if (instance == null) {
			instance = new AppsFlyerTracker();
		}
		return instance;
	}
}
