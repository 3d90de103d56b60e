/*
 * Shows a single-choice list of subscription plans built from billing SKU details, and starts the
 * subscribe flow for the chosen product.
 */
package com.tormerio.billieeilishfakevideocall.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.tormerio.billieeilishfakevideocall.R

/**
 * Lists the subscription plans; choosing one asks billing to subscribe to it. [plans] may still
 * be filling when this is built, so it is read when the dialog shows.
 */
class SubscriptionDialog(
    private val activity: Activity,
    private val plans: List<SkuDetails?>,
    private val isSubscriptionUpdateSupported: Boolean,
    private val bp: BillingProcessor
) {

    fun showDialog() {
        // Null plans are dropped here, and this one filtered list backs both the labels and the
        // click lookup, so which indexes the matching plan.
        val available = plans.filterNotNull()
        AlertDialog.Builder(activity)
            .setTitle(R.string.choose_a_plan)
            .setItems(available.map { "${it.title} ${it.priceText}" }.toTypedArray()) { dialog, which ->
                bp.subscribe(activity, available[which].productId)
                // The dialog closes after the product id is handed to the billing processor.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.button_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
