/*
 * Robolectric tests of the artist screen against a configuration server rule. Each test stores a
 * configuration naming one ad network, then builds the activity through setup. The tests check the
 * tabs, the screens a tap opens, the premium dialog and each network's ad containers, and
 * subscribe turns the ads off. The After hook clears the test purchase so a subscription does not
 * carry into the next test.
 */
package com.tormerio.billieeilishfakevideocall

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.material.tabs.TabLayout
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.tormerio.billieeilishfakevideocall.model.ArtistApi
import com.tormerio.billieeilishfakevideocall.ui.artist.ArtistActivity
import com.tormerio.billieeilishfakevideocall.ui.artist.chat.ChatsFragment
import com.tormerio.billieeilishfakevideocall.ui.artist.contact.ContactFragment
import com.tormerio.billieeilishfakevideocall.ui.artist.lobby.LobbyFragment
import com.tormerio.billieeilishfakevideocall.ui.biography.BiographyActivity
import com.tormerio.billieeilishfakevideocall.ui.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArtistActivityTest {
    /**
     * The assertions below expect the served configuration to list two artists, the second with
     * the artist.png image under config.example:8102.
     */
    @get:Rule
    val config = ConfigServerRule()

    @After
    fun noPurchase() = BillingProcessor.setTestPurchase(null)

    /**
     * The configuration is stored first so the activity built next sees the chosen network.
     */
    private fun controller(network: String = "ADMOB") =
        storeConfiguration(network).let { Robolectric.buildActivity(ArtistActivity::class.java).setup() }

    @Test
    fun tabsListTheConfiguredArtistsAndOpenTheirScreens() {
        val activity = controller().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Tab positions 0 to 2 must be Lobby, Contacts and Chats, which the loop below pairs with
        // their fragments and target screens.
        assertEquals(listOf("Lobby", "Contacts", "Chats"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        listOf(
            LobbyFragment::class.java to BiographyActivity::class.java,
            ContactFragment::class.java to BiographyActivity::class.java,
            ChatsFragment::class.java to ChatActivity::class.java
        ).forEachIndexed { position, (tab, screen) ->
            pager.currentItem = position
            // Set inside idleUntil once the tab's fragment has a view, and read after it returns.
            lateinit var list: RecyclerView
            idleUntil {
                val fragment = activity.supportFragmentManager.fragments.firstOrNull { tab.isInstance(it) }
                // Returns false until the paged fragment is attached and has a view.
                list = fragment?.view as? RecyclerView ?: return@idleUntil false
                // Waits for the fetch to fill the adapter with both configured artists.
                list.adapter?.itemCount == 2
            }
            // Position 1 is bound by hand instead of laying out the list, so the click fires the
            // second artist's listener.
            val holder = list.adapter!!.createViewHolder(list, 0)
            list.adapter!!.bindViewHolder(holder, 1)
            holder.itemView.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component?.className)
            // The extra must come through the parcel equal, with the image URL taken from the
            // configuration's imageAllUrl.
            @Suppress("DEPRECATION")
            assertEquals(ArtistApi("Juniper Vale", "http://config.example:8102/artist.png"),
                intent.getParcelableExtra<ArtistApi>("artist"))
        }
    }

    @Test
    fun backButtonFinishes() {
        val activity = controller().get()
        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun premiumButtonOpensTheSubscriptionDialog() {
        val activity = controller().get()
        val premium = activity.findViewById<View>(R.id.premium)
        assertEquals(View.VISIBLE, premium.visibility)
        premium.performClick()
        // The label is the SKU title and price text joined by a space, as SubscriptionDialog
        // builds it; choosing it must close the dialog.
        clickListItem("Premium 1.00 USD")
        idleUntil { showingDialog() == null }
    }

    @Test
    fun admobShowsTheNativeTemplate() {
        val activity = controller().get()
        // Waits for three native ad loads logged under the ArtistActivity tag before reading the
        // template's texts.
        idleUntil { logs("ArtistActivity").count { it.contains("onNativeAdLoaded") } == 3 }
        assertEquals(listOf("Ad"), texts(activity.findViewById(R.id.admob_native_template)))
    }

    @Test
    fun audienceNetworkFillsTopAndBottomBanners() {
        val activity = controller("FACEBOOK_AUDIENCE_NETWORK").get()
        for (id in listOf(R.id.native_banner_ad_container_top, R.id.native_banner_ad_container_bottom)) {
            val container = activity.findViewById<View>(id)
            assertEquals(View.VISIBLE, container.visibility)
            assertTrue(texts(container).contains("Advertiser"))
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.admob_native_template).visibility)
    }

    @Test
    fun inmobiBannerLivesFromResumeToPause() {
        val controller = controller("INMOBI")
        val container = controller.get().findViewById<ViewGroup>(R.id.iron_source_banner_container)
        // Counts only IronSource banner views, so other children of the container do not affect
        // the checks.
        fun banners() = (0 until container.childCount).count { container.getChildAt(it) is IronSourceBannerLayout }
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(1, banners())
        // The banner must be gone after pause and exactly one must be back after resume.
        controller.pause()
        assertEquals(0, banners())
        controller.resume()
        assertEquals(1, banners())
    }

    @Test
    fun subscriberGetsNoAds() {
        // The subscription is set before the activity is built; the template must then be hidden
        // and no "Adapter name" line may be logged.
        subscribe()
        val activity = controller().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.admob_native_template).visibility)
        assertTrue(logs("ArtistActivity").none { it.contains("Adapter name") })
    }
}
