/*
 * App-wide helper, one instance per application, that checks connectivity and shows short toasts
 * and snackbars.
 */
package com.tormerio.billieeilishfakevideocall.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.tormerio.billieeilishfakevideocall.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UiHelper @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Uses the deprecated activeNetworkInfo. It returns true only when an active network exists
     * and is connected, and false when none is active.
     */
    @Suppress("DEPRECATION")
    fun getConnectivityStatus(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * The toasts use the context passed in, not the injected application context.
     */
    fun showToastNoInternet(context: Context) {
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
    }

    fun showToastShortFailedToRetrieveData(context: Context) {
        Toast.makeText(context, R.string.failed_to_retrieve_data, Toast.LENGTH_SHORT).show()
    }

    fun showSnackBarShort(activity: Activity, message: String) {
        // The snackbar is anchored to the activity's android.R.id.content frame.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }
}
