// Stand-in for the billing library (see BillingProcessor).
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public String orderId;
}
