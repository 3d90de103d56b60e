/*
 * Shared helpers for the activity tests. configuration() builds the JSON the app fetches, and
 * ConfigServerRule serves it and the more-apps list from a MockWebServer on port 8102, reading its
 * mutable fields on each request. idleUntil pumps the main looper while answers arrive on other
 * threads. The view helpers walk a view tree for text or a clickable label, and the rest read logs
 * and started activities or seed preferences and a purchase directly.
 */
package com.tormerio.billieeilishfakevideocall

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Ad unit metrics as the configuration carries them: a JSON string of a list of AdsDtoItem. */
fun units(prefix: String): String =
    """[{"metrics":[{"name":"i","value":"$prefix-i"},{"name":"n","value":"$prefix-n"}]}]"""

/**
 * Builds a one-element JSON array. admobMetrics goes in as a string that Jackson escapes, so a
 * test can pass text that is not JSON, such as "not json".
 */
fun configuration(
    network: String = "ADMOB",
    rewarded: Boolean = false,
    admobMetrics: String = units("admob"),
    artists: List<String> = listOf("Nova Lane", "Juniper Vale")
): String = jacksonObjectMapper().writeValueAsString(
    listOf(
        mapOf(
            "isShowRewardedAdsBeforeArtist" to rewarded,
            "adsNetwork" to network,
            "admobs" to listOf(mapOf("metrics" to admobMetrics)),
            "facebookAudienceNetworks" to listOf(mapOf("metrics" to units("fan"))),
            "videos" to artists.map { mapOf("artistName" to it) },
            "imageAllUrl" to "http://config.example:8102/artist.png"
        )
    )
)

/** The config server the app reaches at config.example:8102 (see stubs/hosts). */
class ConfigServerRule : ExternalResource() {
    val server = MockWebServer()
    var configuration = configuration()
    var configurationStatus = 200
    var moreApps = """[{"name":"Sample Piano","packageName":"com.example.piano"},{"name":"Sample Drums","packageName":"com.example.drums"}]"""

    override fun before() {
        // The dispatcher reads the fields on each request, so values set before launch take
        // effect.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/api/configuration" -> MockResponse().setResponseCode(configurationStatus).setBody(configuration)
                "/api/moreApps" -> MockResponse().setBody(moreApps)
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The fixed port must match the address the app reaches, and start fails if the port is
        // taken.
        server.start(8102)
    }

    override fun after() = server.shutdown()
}

/** Runs the main looper until [condition] holds; the network answers on other threads. */
fun idleUntil(condition: () -> Boolean) {
    // Gives up after ten seconds and fails the test.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("condition not met in time")
        // Sleeping lets the other threads deliver before the next idle.
        Thread.sleep(10)
    }
}

/**
 * Walks the tree depth-first. Buttons are TextViews too, so a dialog yields its message and its
 * button labels in layout order.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun findText(view: View, text: String): View? = when {
    // Only clickable views match, so a plain label with the same text is skipped.
    view is TextView && view.isClickable && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/**
 * Shown dialogs stay in the shadow's list after they are dismissed, so this takes the last one
 * that is still showing.
 */
fun showingDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

fun dialogTexts(): List<String> = showingDialog()?.window?.decorView?.let { texts(it) }.orEmpty()

/** Clicks the clickable view of the showing dialog that reads [text]. */
fun clickInDialog(text: String) {
    val view = showingDialog()?.window?.decorView?.let { findText(it, text) } ?: error("no \"$text\" in ${dialogTexts()}")
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks the item of the showing list dialog that reads [text]. */
fun clickListItem(text: String) {
    // The cast needs an androidx AlertDialog, and first() throws when no item reads the text.
    val list = (showingDialog() as androidx.appcompat.app.AlertDialog).listView
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
    list.performItemClick(null, position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

fun startedActivities(activity: Activity) =
    generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()

/** Stores what the main screen stores from the configuration, as the other screens read it. */
fun storeConfiguration(network: String) {
    // Uses the same file, keys and values that MainActivity stores from the default
    // configuration().
    org.robolectric.RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.tormerio.billieeilishfakevideocall_preferences", 0).edit()
        .putString("adsnetwork", network).putString("admob_i", "admob-i").putString("admob_n", "admob-n")
        .putString("fan_i", "fan-i").putString("fan_n", "fan-n").commit()
}

/**
 * The id premium must match the product the app asks for, because the stub reports the purchase
 * only on a match.
 */
fun subscribe() = com.anjlab.android.iab.v3.BillingProcessor.setTestPurchase(
    com.anjlab.android.iab.v3.PurchaseInfo("premium", com.anjlab.android.iab.v3.PurchaseData().apply { orderId = "order-1" })
)

fun logs(tag: String) = org.robolectric.shadows.ShadowLog.getLogsForTag(tag).map { it.msg }

fun screenTexts(activity: Activity) = texts(activity.window.decorView)
