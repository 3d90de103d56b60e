/*
 * Robolectric tests that start MainActivity against the local configuration server of
 * ConfigServerRule and check what it stores, shows and starts. Each test sets the rule's
 * configuration, status or app list before launching, because the activity asks the server while
 * it starts up. Where answers arrive on other threads, idleUntil pumps the main looper until the
 * expected state appears. Activity starts are read from the shadow's queue, and each read removes
 * the intent it returns. The billing stub keeps its test purchase in a static field, so the
 * purchase is cleared after every test.
 */
package com.tormerio.billieeilishfakevideocall

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.BillingProcessor
import com.tormerio.billieeilishfakevideocall.ui.artist.ArtistActivity
import com.tormerio.billieeilishfakevideocall.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val config = ConfigServerRule()

    private val store = "https://play.google.com/store/apps/details?id=com.tormerio.billieeilishfakevideocall"

    /**
     * Without this reset, a subscriber test would leave its purchase in the static field and later
     * tests would run as a subscriber.
     */
    @After
    fun noPurchase() = BillingProcessor.setTestPurchase(null)

    /**
     * setup() runs the activity through create, start, resume and visible, so its start-up
     * requests have begun before the test acts.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun launchWithCamera(granted: Boolean = true): MainActivity {
        // Granting before launch lets the activity's permission check see the grant; with granted
        // false, the permission flow runs instead.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return launch()
    }

    private fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    @Test
    fun onlineStartStoresTheConfiguration() {
        config.configuration = configuration(network = "FACEBOOK_AUDIENCE_NETWORK")
        val prefs = launch().sharedPreferences
        // units("admob") holds metrics i and n, valued admob-i and admob-n, which are stored under
        // admob_i and admob_n; the Audience Network metrics go to fan_i and fan_n the same way.
        assertEquals("FACEBOOK_AUDIENCE_NETWORK", prefs.getString("adsnetwork", null))
        assertEquals(
            listOf("admob-i", "admob-n", "fan-i", "fan-n"),
            listOf("admob_i", "admob_n", "fan_i", "fan_n").map { prefs.getString(it, null) }
        )
    }

    @Test
    fun offlineShowsNoInternetAndMakesNoRequest() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        launch()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // A request count of zero shows that the call was skipped, not tried and failed.
        assertEquals(0, config.server.requestCount)
    }

    @Test
    fun failedResponseShowsFailedToRetrieveAndKeepsStoredNetwork() {
        config.configurationStatus = 500
        val prefs = launch().sharedPreferences
        assertEquals("Failed to retrieve data", ShadowToast.getTextOfLatestToast())
        // Nothing was stored before, so the network key stays unset after the failed answer.
        assertNull(prefs.getString("adsnetwork", null))
    }

    @Test
    fun unreachableServerShowsFailedToRetrieve() {
        // Stopping the server before launch makes the connection itself fail, rather than return
        // an error status.
        config.server.shutdown()
        val activity = launch()
        assertEquals("Failed to retrieve data", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun badMetricsClearTheUnitIds() {
        // Seeds old ids in the default preferences file, which is named after the package plus
        // _preferences.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.tormerio.billieeilishfakevideocall_preferences", 0)
            .edit().putString("admob_i", "old").putString("fan_n", "old").commit()
        config.configuration = configuration(admobMetrics = "not json")
        val prefs = launch().sharedPreferences
        assertEquals("Failed to retrieve data", ShadowToast.getTextOfLatestToast())
        // The network name is still stored, but both seeded ids are cleared, fan_n too, even
        // though the Audience Network metrics were valid.
        assertEquals("ADMOB", prefs.getString("adsnetwork", null))
        assertEquals(listOf(null, null), listOf("admob_i", "fan_n").map { prefs.getString(it, null) })
    }

    @Test
    fun moreAppsListOpensStorePagesAndButtonScrollsDown() {
        // Builds a JSON array of 30 entries, from App 1 with com.example.app1 up to App 30.
        config.moreApps = (1..30).joinToString(",", "[", "]") { """{"name":"App $it","packageName":"com.example.app$it"}""" }
        val activity = launch()
        val list = activity.view<RecyclerView>(R.id.rv_more_apps)
        // The list fills only when the moreApps answer arrives on another thread.
        idleUntil { list.adapter?.itemCount == 30 }
        val holder = list.adapter!!.createViewHolder(list, 0)
        // Binding position 1 by hand gives App 2, whatever rows the list has laid out itself.
        list.adapter!!.bindViewHolder(holder, 1)
        assertEquals(listOf("App 2"), texts(holder.itemView))
        holder.itemView.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app2",
            shadowOf(activity).nextStartedActivity.dataString)

        val scroll = activity.view<NestedScrollView>(R.id.nested_scroll_view)
        activity.view<View>(R.id.btn_more_apps).performClick()
        // The scroll may take several frames, so the test polls for any downward offset.
        idleUntil { scroll.scrollY > 0 }
    }

    @Test
    fun meetTheArtistWithCameraOpensArtistScreen() {
        val activity = launchWithCamera()
        activity.view<View>(R.id.btn_meet_artist).performClick()
        assertEquals(ArtistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun rewardedFlagShowsTheInterstitialBeforeArtistScreen() {
        config.configuration = configuration(rewarded = true)
        val activity = launchWithCamera()
        // Waits for the interstitial to load, so that the click has an ad to show.
        idleUntil { activity.mAdmobInterstitialAd != null }
        activity.view<View>(R.id.btn_meet_artist).performClick()
        // Nothing starts yet, because the artist screen waits for the ad's dismissal.
        assertNull(shadowOf(activity).nextStartedActivity)
        idleUntil { logs("MainActivity").any { it.contains("onInterstitialAdDismissedFullScreenContent") } }
        assertEquals(ArtistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun clickedInterstitialOpensArtistScreenOnce() {
        config.configuration = configuration(rewarded = true)
        val activity = launchWithCamera()
        idleUntil { activity.mAdmobInterstitialAd != null }
        val ad = activity.mAdmobInterstitialAd!!
        activity.view<View>(R.id.btn_meet_artist).performClick()
        // Drives the ad callback by hand in order: shown, clicked, then dismissed.
        ad.fullScreenContentCallback?.onAdShowedFullScreenContent()
        ad.fullScreenContentCallback?.onAdClicked()
        ad.fullScreenContentCallback?.onAdDismissedFullScreenContent()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // startedActivities drains the queue, so a single entry proves that the click and the
        // dismissal together opened the artist screen only once.
        assertEquals(listOf(ArtistActivity::class.java.name), startedActivities(activity))
    }

    @Test
    fun rationaleThenDenialShowsSnackbar() {
        val activity = launchWithCamera(granted = false)
        // With the rationale flag set, the activity explains why it needs the camera before it
        // asks.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.view<View>(R.id.btn_meet_artist).performClick()
        assertTrue(dialogTexts().contains("Permission needed"))
        clickInDialog("Allow")
        val request = shadowOf(activity).lastRequestedPermission
        // Feeds the denial back by hand, using the recorded request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { screenTexts(activity).contains("Camera permission is needed to perform a video call.") }
        assertFalse(startedActivities(activity).contains(ArtistActivity::class.java.name))
    }

    @Test
    fun neverAskAgainOpensTheAppSettings() {
        val activity = launchWithCamera(granted = false)
        activity.view<View>(R.id.btn_meet_artist).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // With no rationale flag, which the shadow leaves false, the denial leads to a dialog
        // offering the app settings.
        clickInDialog("Yes")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.tormerio.billieeilishfakevideocall", settings.dataString)
    }

    @Test
    fun premiumCardListsThePlanAndSubscribingStaysUnpaid() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.card_premium).visibility)
        activity.view<View>(R.id.btn_premium).performClick()
        // The stub lists one plan, titled Premium and priced 1.00 USD, which is shown as a single
        // item.
        clickListItem("Premium 1.00 USD")
        // The billing stub answers every subscribe() with onBillingError, so nothing gets bought.
        idleUntil { logs("MainActivity").any { it.startsWith("onBillingError") } }
    }

    @Test
    fun quitDialogExitFinishesAndCancelStays() {
        val activity = launch()
        activity.view<View>(R.id.btn_quit).performClick()
        clickInDialog("Cancel")
        assertFalse(activity.isFinishing)
        activity.view<View>(R.id.btn_quit).performClick()
        assertTrue(dialogTexts().contains("Do you really want to exit?"))
        clickInDialog("Exit")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reviewOpensThisAppsStorePage() {
        val activity = launch()
        activity.view<View>(R.id.fab_review).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(store, intent.dataString)
    }

    @Test
    fun shareOffersTheStoreLink() {
        val activity = launch()
        activity.view<View>(R.id.fab_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(store, shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateDialogWaitsForTwoLaunchesAndOneDay() {
        launch().finish()
        assertFalse(dialogTexts().contains("Rate this app"))
        launch()
        assertFalse("second launch, installed today", dialogTexts().contains("Rate this app"))
        // Moving the install date two days back meets the one-day wait, so the third launch shows
        // the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
            .putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit()
        launch()
        assertTrue(dialogTexts().contains("Rate this app"))
    }

    @Test
    fun admobLoadsNativeAndInterstitial() {
        val activity = launch()
        idleUntil { activity.mAdmobInterstitialAd != null }
        assertEquals(View.VISIBLE, activity.view<View>(R.id.admob_native_template).visibility)
        // The loaded native ad fills the template with a single text, Ad.
        assertEquals(listOf("Ad"), texts(activity.view(R.id.admob_native_template)))
    }

    @Test
    fun audienceNetworkLoadsNativeBannerAndInterstitial() {
        config.configuration = configuration(network = "FACEBOOK_AUDIENCE_NETWORK", rewarded = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        idleUntil { logs("MainActivity").any { it.contains("(INT) onFanAdLoaded") } }
        assertTrue(texts(activity.view(R.id.fan_native_banner_ad_container)).contains("Advertiser"))
        activity.view<View>(R.id.btn_meet_artist).performClick()
        // The interstitial stub reports display and dismissal right after show, so no user input
        // is needed.
        idleUntil { logs("MainActivity").any { it.contains("onFanInterstitialDismissed") } }
        assertEquals(ArtistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun inmobiLoadsIronSourceBannerAndInterstitial() {
        config.configuration = configuration(network = "INMOBI", rewarded = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        idleUntil { logs("MainActivity").any { it.contains("onIronSourceInterstitialAdReady") } }
        val banners = activity.view<android.view.ViewGroup>(R.id.iron_source_banner_container)
        assertEquals(View.VISIBLE, banners.visibility)
        assertEquals(1, banners.childCount)
        activity.view<View>(R.id.btn_meet_artist).performClick()
        idleUntil { logs("MainActivity").any { it.contains("onIronSourceInterstitialAdClosed") } }
        assertEquals(ArtistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun subscriberGetsNoAds() {
        // The purchase is set before launch because the activity checks the subscription while it
        // starts.
        subscribe()
        val activity = launch()
        assertEquals(View.GONE, activity.view<View>(R.id.admob_native_template).visibility)
        assertNull(activity.mAdmobInterstitialAd)
        assertFalse(logs("MainActivity").any { it.contains("Adapter name") })
    }
}
