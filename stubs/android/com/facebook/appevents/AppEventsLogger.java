// Stand-in for the Facebook SDK, not the real library (README, "Stand-ins").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for Facebook app events: writes each event to the log under the tag
 * "AppEventsLogger" instead of sending it.
 */
public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + (parameters == null ? "" : " " + parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "fb_mobile_purchase " + amount + " " + currency.getCurrencyCode());
    }
}
