// Stand-in for the billing library (see BillingProcessor).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String productId;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String productId, PurchaseData purchaseData) {
        this.productId = productId;
        this.purchaseData = purchaseData;
    }
}
