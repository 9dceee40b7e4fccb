// Stand-in for Google Play billing, not the real library (README, "Stand-ins").
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play billing's purchases query listener. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
