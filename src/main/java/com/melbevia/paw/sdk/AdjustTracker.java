/*
 * PawTracker variant that writes events only to the bridge log with a "Trigger Adjust:" prefix;
 * install sends a fixed event token, and the other hooks do nothing.
 */
package com.melbevia.paw.sdk;

import android.app.Application;

import framework.util.JsBridgeHelper;

public class AdjustTracker extends PawTracker {

	@Override
	public void initTracker(Application application) {

	}

	@Override
	public void trackEvent(String event) {
		JsBridgeHelper.log("Trigger Adjust:" + event);
	}

	@Override
	public void trackInstall() {
		trackEvent("4isajp");
	}

	@Override
	public void trackFirstOpen() {
	}

	@Override
	public void trackPurchase(double money, String currency, String itemType) {

	}
}
