/*
 * Part of the Play Billing stand-in (see BillingClient in this folder).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
