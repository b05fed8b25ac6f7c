// Stand-in for Google Play Billing's PurchasesResponseListener: no registry serves the library.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
