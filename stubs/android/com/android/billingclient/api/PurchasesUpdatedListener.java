// Stand-in for Google Play billing, not the real library (README, "Stand-ins").
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play billing's purchase listener. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
