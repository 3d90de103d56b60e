// Stand-in for the billing library (the served one needs the Play Store, which cannot run here).
// It answers initialize() later on the main looper, lists one plan for the asked product id, owns
// nothing (unpaid) and answers subscribe() with onBillingError. Only a test's own call to
// setTestPurchase may give it a purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static PurchaseInfo testPurchase;

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean released;

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    /**
     * Ignores the context and license key, which the library uses to connect to the Play Store and
     * verify purchases.
     */
    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    /** For tests only: the purchase the processor then reports as owned (null: none). */
    public static void setTestPurchase(PurchaseInfo purchase) {
        testPurchase = purchase;
    }

    public void initialize() {
        mainHandler.post(() -> {
            if (!released && handler != null) handler.onBillingInitialized();
        });
    }

    public void release() {
        released = true;
    }

    public boolean isSubscriptionUpdateSupported() {
        // Fixed false here, where the library asks the Play Store.
        return false;
    }

    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        // Always reports success, with nothing loaded.
        mainHandler.post(listener::onPurchasesSuccess);
    }

    public PurchaseInfo getSubscriptionPurchaseInfo(String productId) {
        PurchaseInfo purchase = testPurchase;
        return purchase != null && productId.equals(purchase.productId) ? purchase : null;
    }

    public void getSubscriptionListingDetailsAsync(String productId, ISkuDetailsResponseListener listener) {
        List<SkuDetails> plans = Collections.singletonList(new SkuDetails(productId, "Premium", "1.00 USD"));
        mainHandler.post(() -> listener.onSkuDetailsResponse(plans));
    }

    public boolean subscribe(Activity activity, String productId) {
        mainHandler.post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                new IllegalStateException("Billing is unavailable: " + productId + " stays unpaid")));
        return false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }
}
