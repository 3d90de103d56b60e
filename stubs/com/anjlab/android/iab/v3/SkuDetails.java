// Stand-in for the billing library (see BillingProcessor).
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String title;
    public final String priceText;

    /**
     * Library's SkuDetails parses these from JSON.
     */
    public SkuDetails(String productId, String title, String priceText) {
        this.productId = productId;
        this.title = title;
        this.priceText = priceText;
    }
}
