/*
 * A non-cancelable progress dialog tied to one activity. startLoadingDialog shows a new dialog,
 * and dismissDialog closes the current one and forgets it, so dismissing with none shown does
 * nothing.
 */
package com.tormerio.billieeilishfakevideocall.util

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.tormerio.billieeilishfakevideocall.R

class LoadingDialog(private val activity: Activity) {

    private var dialog: AlertDialog? = null

    /**
     * The title and a plain ProgressBar are built on the given activity's context.
     */
    fun startLoadingDialog() {
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.loading)
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
