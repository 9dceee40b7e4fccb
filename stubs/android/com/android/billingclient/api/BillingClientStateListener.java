// Stand-in for Google Play billing, not the real library (README, "Stand-ins").
package com.android.billingclient.api;

/** Stand-in for Play billing's connection listener. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
