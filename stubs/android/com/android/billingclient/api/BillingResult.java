// Stand-in for Google Play billing, not the real library (README, "Stand-ins").
package com.android.billingclient.api;

/** Stand-in for a Play billing result. */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
