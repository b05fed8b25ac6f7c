// Stand-in for Google Play Billing's BillingClientStateListener: no registry serves the library.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
