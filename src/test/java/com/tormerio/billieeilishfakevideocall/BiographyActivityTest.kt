/*
 * Robolectric tests of the biography screen and of the chat and ringing screens it opens. Each
 * biography test stores a configuration for one ad network and launches the activity with the
 * artist extra. It then drives buttons, the bottom sheet, permission results and back navigation,
 * waiting on the main looper with idleUntil and reading ad progress from logged lines. The shared
 * artist below must match a profile the server knows, while a different name must get none. The
 * After hook clears any test purchase, so subscribe stays local to its test.
 */
package com.tormerio.billieeilishfakevideocall

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tormerio.billieeilishfakevideocall.model.ArtistApi
import com.tormerio.billieeilishfakevideocall.ui.biography.BiographyActivity
import com.tormerio.billieeilishfakevideocall.ui.chat.ChatActivity
import com.tormerio.billieeilishfakevideocall.ui.ringing.RingingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class BiographyActivityTest {
    @get:Rule
    val config = ConfigServerRule()

    private val artist = ArtistApi("Nova Lane", "http://config.example:8102/artist.png")
    /**
     * Texts the bottom sheet must show for the shared artist, each with its label prefix.
     */
    private val profile = listOf(
        "Occupation: singer and songwriter", "Genre: pop",
        "Home town: a city by the sea", "About: writes and records songs at home"
    )

    @After
    fun noPurchase() = BillingProcessor.setTestPurchase(null)

    /**
     * The extra is parcelled, so the started screens receive an equal copy rather than this
     * instance.
     */
    private fun intent(target: Class<*>, artist: ArtistApi = this.artist) =
        Intent(RuntimeEnvironment.getApplication(), target).putExtra("artist", artist)

    /**
     * Stores the network choice before building, so the activity starts with that network's ads;
     * setup drives it through to resumed.
     */
    private fun launch(network: String = "ADMOB", artist: ArtistApi = this.artist): BiographyActivity {
        storeConfiguration(network)
        return Robolectric.buildActivity(BiographyActivity::class.java, intent(BiographyActivity::class.java, artist))
            .setup().get()
    }

    /**
     * Granting up front lets the video button go on without a permission request.
     */
    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /**
     * Each call takes the next started intent, so it consumes one; it checks the target class and
     * that the shared artist was passed on.
     */
    private fun startedWithArtist(activity: BiographyActivity, screen: Class<*>) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(artist, intent.getParcelableExtra<ArtistApi>("artist"))
    }

    @Test
    fun titleProfileAndArrowFollowTheSheet() {
        val activity = launch()
        val sheet = activity.findViewById<View>(R.id.bottom_sheet)
        assertEquals("Nova Lane", activity.findViewById<android.widget.TextView>(R.id.title).text)
        assertTrue(texts(sheet).containsAll(profile))
        val arrow = activity.findViewById<ImageView>(R.id.bottom_sheet_arrow)
        // The sheet is driven through its behavior, and each state is awaited until it settles
        // before the arrow is checked.
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        idleUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
        // The arrow shows chevron down while the sheet is expanded and chevron up while it is
        // collapsed; createdFromResId tells which drawable was set.
        assertEquals(R.drawable.icn_chevron_down, shadowOf(arrow.drawable).createdFromResId)
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        idleUntil { behavior.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertEquals(R.drawable.icn_chevron_up, shadowOf(arrow.drawable).createdFromResId)
    }

    @Test
    fun unknownArtistGetsNoProfile() {
        // Same image URL but a different name: the title still follows the extra, yet no profile
        // text may appear.
        val activity = launch(artist = ArtistApi("Someone Else", "http://config.example:8102/artist.png"))
        assertEquals("Someone Else", activity.findViewById<android.widget.TextView>(R.id.title).text)
        assertTrue(texts(activity.findViewById(R.id.bottom_sheet)).none { it in profile })
    }

    @Test
    fun unreachableServerStillShowsTheArtist() {
        // With the server down, the activity must report the failure in a toast and still show the
        // name from the extra, which needs no network.
        config.server.shutdown()
        val activity = launch()
        assertEquals("Failed to retrieve data", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals("Nova Lane", activity.findViewById<android.widget.TextView>(R.id.title).text)
    }

    @Test
    fun chatOpensTheChatWithTheArtist() {
        val activity = launch()
        activity.findViewById<View>(R.id.button_chat).performClick()
        startedWithArtist(activity, ChatActivity::class.java)
    }

    @Test
    fun videoWithPermissionsRingsTheArtist() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val activity = launch()
        activity.findViewById<View>(R.id.button_video).performClick()
        startedWithArtist(activity, RingingActivity::class.java)
    }

    @Test
    fun rationaleAllowAsksAgainAndDenialShowsSnackbar() {
        val activity = launch()
        // Rationale is set only for CAMERA, so the click shows the explanation dialog first.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.findViewById<View>(R.id.button_video).performClick()
        clickInDialog("Allow")
        val request = shadowOf(activity).lastRequestedPermission
        // Both permissions are requested together, camera first.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Denying both must show the camera snackbar text and leave the ringing screen unstarted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        idleUntil { screenTexts(activity).contains("Camera permission is needed to perform a video call.") }
        assertFalse(startedActivities(activity).contains(RingingActivity::class.java.name))
    }

    @Test
    fun backShowsTheInterstitialThenFinishes() {
        val activity = launch()
        // Waits until the interstitial has loaded so that back has an ad to show.
        idleUntil { activity.mAdmobInterstitialAd != null }
        activity.findViewById<View>(R.id.button_back).performClick()
        // The dismissal callback must be logged before the activity is seen finishing.
        idleUntil { logs("BiographyActivity").any { it.contains("onInterstitialAdDismissedFullScreenContent") } }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun toolbarHomeTakesTheSameWayBack() {
        val activity = launch("FACEBOOK_AUDIENCE_NETWORK")
        idleUntil { logs("BiographyActivity").any { it.contains("(INT) onFanAdLoaded") } }
        // android.R.id.home is the toolbar's up item; it must take the same show-ad-then-finish
        // route, here with the audience network interstitial.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        idleUntil { logs("BiographyActivity").any { it.contains("onFanInterstitialDismissed") } }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subscriberFinishesAtOnce() {
        subscribe()
        val activity = launch()
        // A subscriber's back must finish at once.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Idling afterwards gives any late ad work a chance to log, and no line may mention
        // Interstitial.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(logs("BiographyActivity").none { it.contains("Interstitial") })
    }

    @Test
    fun adsOfEachNetworkLoad() {
        val admob = launch()
        // Three native loads are awaited before the template's texts are read.
        idleUntil { logs("BiographyActivity").count { it.contains("onNativeAdLoaded") } == 3 }
        assertEquals(listOf("Ad"), texts(admob.findViewById(R.id.admob_native_template)))
        // The audience network container is checked right after setup, without waiting.
        assertTrue(texts(launch("FACEBOOK_AUDIENCE_NETWORK").findViewById(R.id.native_banner_ad_container)).contains("Advertiser"))
        val inmobi = launch("INMOBI")
        // For INMOBI the ads come through IronSource: once its interstitial is ready, the banner
        // container must hold one child.
        idleUntil { logs("BiographyActivity").any { it.contains("onIronSourceInterstitialAdReady") } }
        val banners = inmobi.findViewById<android.view.ViewGroup>(R.id.iron_source_banner_container)
        assertEquals(View.VISIBLE, banners.visibility)
        assertEquals(1, banners.childCount)
    }

    @Test
    fun sentMessageJoinsTheConversationAndEmptyOneDoesNot() {
        // ChatActivity needs no stored configuration; it only reads the name from the extra.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent(ChatActivity::class.java)).setup().get()
        assertEquals("Nova Lane", chat.findViewById<android.widget.TextView>(R.id.chat_artist_name).text)
        val input = chat.findViewById<EditText>(R.id.chat_input)
        val send = chat.findViewById<Button>(R.id.chat_send)
        val messages = chat.findViewById<ListView>(R.id.chat_messages).adapter
        input.setText("Hello there")
        send.performClick()
        // Whitespace-only input must not be added, so only the first message is listed.
        input.setText("   ")
        send.performClick()
        assertEquals(listOf("Hello there"), (0 until messages.count).map { messages.getItem(it) })
        // Checked trimmed, because ignored whitespace-only input stays in the field as typed.
        assertEquals("", input.text.toString().trim())
    }

    @Test
    fun ringingNamesTheArtistAndEndCallFinishes() {
        val ringing = Robolectric.buildActivity(RingingActivity::class.java, intent(RingingActivity::class.java)).setup().get()
        // The calling text ends with an ellipsis after the artist's name.
        assertTrue(screenTexts(ringing).contains("Calling Nova Lane…"))
        ringing.findViewById<View>(R.id.ringing_end_call).performClick()
        assertTrue(ringing.isFinishing)
    }
}
