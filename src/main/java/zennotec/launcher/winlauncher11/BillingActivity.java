/*
 * Shows the prime offer and sells Constants.SKU_INAPP through Play Billing. The product details
 * are fetched once the connection is set up; the buy button starts the purchase flow with them.
 * A purchased result, or one saying the item is already owned, records the purchase, asks
 * MainActivity to show the prime-owned dialog and closes the screen.
 */
package zennotec.launcher.winlauncher11;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * productDetails stays null until the product query succeeds and is cleared again on
     * disconnect; the buy button checks it before starting a purchase.
     */
    BillingClient billingClient;
    ProductDetails productDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);

        TextView purchase_btn = findViewById(R.id.purchase_btn);
        ImageView close_button = findViewById(R.id.close_button);

        // Every purchase result from the flow is routed to onPurchasesUpdated through this
        // listener.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this::onPurchasesUpdated)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the details on disconnect makes the buy button show the error toast
                // instead of starting a flow on a dropped connection.
                productDetails = null;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup skips the product query, so productDetails stays null and a tap
                // on the buy button shows the error toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(Constants.SKU_INAPP)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                            .setProductList(Collections.singletonList(product))
                            .build(), (billingResult1, productDetailsList) -> {
                        // Only one product is requested, so the first entry of a non-empty result
                        // is the prime item.
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && productDetailsList.size() > 0) {
                            productDetails = productDetailsList.get(0);
                        }
                    });
                }
            }
        });

        purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap made before the details arrive, or after a disconnect, shows the error
                // toast and starts no flow.
                if (productDetails == null) {
                    Toast.makeText(BillingActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                BillingFlowParams.ProductDetailsParams detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
                billingClient.launchBillingFlow(BillingActivity.this, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(detailsParams))
                        .build());
            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Handles each purchase result. An OK result counts only purchases that list
     * Constants.SKU_INAPP and are already PURCHASED, so a pending purchase does nothing here.
     * ITEM_ALREADY_OWNED is treated as a purchase. A user cancel is silent, and any other code
     * shows the error toast.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(Constants.SKU_INAPP)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    primeOwned();
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            primeOwned();
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored purchase flag persists across restarts, while the static SHOW_PRIME_OWN lives
     * only in this process for MainActivity to read.
     */
    private void primeOwned() {
        Constants.setItemPurchased(this, true);
        Constants.SHOW_PRIME_OWN = true;
        finish();
    }
}
