// Stand-in for Google Play Billing's Purchase: no registry serves the library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes products and a state directly, not the library's purchase JSON and signature.
 */
public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products;
    private final int purchaseState;

    public Purchase(List<String> products, int purchaseState) {
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
