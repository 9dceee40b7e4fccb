package com.alex.haier.listeners;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** What the Google subscriptions query answers: its billing code and the subscriptions owned. */
public interface GoogleSubsCallback {
    void onSubsResult(int code, List<Purchase> subs);
}
