// Stand-in for the Facebook SDK, not the real library (README, "Stand-ins").
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (not available from a public registry): keeps the application
 * context, as the SDK does once initialised.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
