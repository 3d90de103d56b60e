package com.tormerio.billieeilishfakevideocall

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.tormerio.billieeilishfakevideocall.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val config = ConfigServerRule()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun m1_onlineStartStoresTheConfiguration() {
        config.configuration = configuration(network = "FACEBOOK_AUDIENCE_NETWORK")
        val prefs = launch().sharedPreferences
        assertEquals("FACEBOOK_AUDIENCE_NETWORK", prefs.getString("adsnetwork", null))
        assertEquals(
            listOf("admob-i", "admob-n", "fan-i", "fan-n"),
            listOf("admob_i", "admob_n", "fan_i", "fan_n").map { prefs.getString(it, null) }
        )
    }

    @Test
    fun m1_offlineShowsNoInternetAndMakesNoRequest() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        launch()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(0, config.server.requestCount)
    }
}
