/*
 * Default PawTracker, the one that PawTracker.getInstance creates, reporting to the AppsFlyer SDK.
 * Named events go out with an empty value map against the stored activity, so setActivity must run
 * first. Purchases carry the revenue, the currency, and the item type as both content type and
 * content id. Install and first open map to the fixed event names App Installs and Firstopen.
 */
package com.melbevia.paw.sdk;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker extends PawTracker {

	@Override
	public void initTracker(Application application) {
		String devKey = "YOUR_APPSFLYER_DEV_KEY";
		AppsFlyerLib.getInstance().startTracking(application, devKey);
	}

	@Override
	public void trackEvent(String event) {
		Map<String, Object> eventValue = new HashMap<>();
		AppsFlyerLib.getInstance().trackEvent(activity, event, eventValue);
	}

	@Override
	public void trackPurchase(double money, String currency, String itemType) {
		// For example, 0.99 USD with item type default sends af_revenue 0.99, af_currency USD, and
		// default as both af_content_type and af_content_id.
		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("af_revenue", money);
		eventValue.put("af_content_type", itemType);
		eventValue.put("af_content_id", itemType);
		eventValue.put("af_currency", currency);
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "purchase", eventValue);
	}

	@Override
	public void trackInstall() {
		trackEvent("App Installs");
	}

	@Override
	public void trackFirstOpen() {
		trackEvent("Firstopen");
	}
}
