/*
 * Hosts a three-tab pager (lobby, contacts, chats) and shows ads from one network unless a premium
 * subscription is found. The network is picked by the name stored under "adsnetwork" in shared
 * preferences. onCreate builds the view binding and the pager, then calls initView, which creates
 * and starts the BillingProcessor. When billing is ready, onBillingInitialized reads the
 * subscription, builds the subscription dialog and starts the chosen network. The adsNetwork
 * string is shared state that onPause, onResume, onBackPressed and onDestroy check before touching
 * the IronSource banner.
 */
package com.tormerio.billieeilishfakevideocall.ui.artist

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.SkuDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.databinding.ActivityArtistBinding
import com.tormerio.billieeilishfakevideocall.model.AdsNetwork
import com.tormerio.billieeilishfakevideocall.ui.artist.chat.ChatsFragment
import com.tormerio.billieeilishfakevideocall.ui.artist.contact.ContactFragment
import com.tormerio.billieeilishfakevideocall.ui.artist.lobby.LobbyFragment
import com.tormerio.billieeilishfakevideocall.util.SubscriptionDialog
import com.tormerio.billieeilishfakevideocall.util.UiHelper

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

/**
 * Hilt injects uiHelper and sharedPreferences through the Hilt_ArtistActivity base class during
 * super.onCreate, so they can be read from onCreate onward.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ArtistActivity : Hilt_ArtistActivity(), BillingProcessor.IBillingHandler {
    /**
     * Assigned only in onBillingInitialized, but read by the premium button's click handler that
     * initView sets up.
     */
    private lateinit var subscriptionDialog: SubscriptionDialog
    /**
     * Assigned first in onCreate; every view access in this class goes through it, so nothing may
     * touch it before setContentView runs.
     */
    lateinit var binding: ActivityArtistBinding
    /**
     * Read from bp in onBillingInitialized and passed to SubscriptionDialog at the moment the
     * dialog is built.
     */
    private var isSubscriptionUpdateSupported: Boolean = false
    /**
     * Purchase record for the premium subscription id. It is null until billing is initialized,
     * and stays null when nothing was bought; hasSubscription reads only this field.
     */
    private var purchaseTransactionDetails: PurchaseInfo? = null
    /**
     * Created and initialized in initView and released in onDestroy; every billing callback in
     * this class comes from this instance.
     */
    private lateinit var bp: BillingProcessor
    /**
     * Holds an AdsNetwork enum name or "". A value that matches no enum name selects no branch in
     * onBillingInitialized, so no ads are loaded.
     */
    private var adsNetwork = ""
    /**
     * Created only when adsNetwork equals INMOBI. Every other access is behind the same check,
     * because reading an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var ironSourceBanner: IronSourceBannerLayout
    /**
     * The AdMob native ad currently bound to the template. It is kept so it can be destroyed when
     * a newer ad replaces it and again in onDestroy.
     */
    private var admobNativeAd: NativeAd? = null

    @Inject
    lateinit var uiHelper: UiHelper

    /**
     * Supplies the network name and the ad unit ids stored under "adsnetwork", "admob_n" and
     * "fan_n"; a missing key reads as "".
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityArtistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The default "" covers a missing key, and toString() turns the nullable result into a
        // non-null String for the equality checks below.
        adsNetwork = sharedPreferences.getString("adsnetwork", "").toString()
        // The adapter must be attached before setupWithViewPager on the next lines, since the tab
        // layout takes its tabs and titles from the pager's adapter.
        setupViewPager(binding.viewPager)
        // Starts billing, so onBillingInitialized, and with it ad loading, happens only after the
        // binding and pager exist.
        initView()
        // onResume runs right after onCreate and calls createIronSourceBanner again; that call
        // destroys this banner first, so only one banner stays live.
        if (adsNetwork == AdsNetwork.INMOBI.name)
            createIronSourceBanner()
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * After the default back handling, the IronSource banner is destroyed when that network is in
     * use, and then the activity is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (adsNetwork == AdsNetwork.INMOBI.name)
            IronSource.destroyBanner(ironSourceBanner)
        finish()
    }

    /**
     * Called by bp once initialize() has connected; everything that depends on the subscription
     * state starts here.
     */
    override fun onBillingInitialized() {
        // Reads the cached purchase for the premium product id; a null result means
        // hasSubscription() returns false below.
        purchaseTransactionDetails =
            bp.getSubscriptionPurchaseInfo(
                resources.getString(R.string.premium)
            )
        isSubscriptionUpdateSupported = bp.isSubscriptionUpdateSupported

        // Filled by the async listing callback, not at this point; it may still be empty when it
        // is handed to SubscriptionDialog.
        val subscriptions: MutableList<SkuDetails?> = mutableListOf()
        bp.getSubscriptionListingDetailsAsync(
            resources.getString(R.string.premium),
            object : BillingProcessor.ISkuDetailsResponseListener {
                override fun onSkuDetailsResponse(products: MutableList<SkuDetails>?) {
                    // A null list only logs a message. An empty list adds nothing and leaves the
                    // premium button hidden; one or more products make it visible.
                    if (products != null) {
                        subscriptions.addAll(products)
                        if (products.isNotEmpty()) {
                            binding.premium.visibility = View.VISIBLE
                        }
                    } else {
                        Log.d("ArtistActivity", "onSkuDetailsResponse: Product is null.")
                    }

                }

                override fun onSkuDetailsError(error: String?) {
                    Log.d("ArtistActivity", "onSkuDetailsError: $error")
                }

            })

        // Built right after the listing request is sent, so it receives the subscription list and
        // bp whether or not the product details have arrived yet.
        subscriptionDialog =
            SubscriptionDialog(
                this@ArtistActivity,
                subscriptions,
                isSubscriptionUpdateSupported,
                bp
            )

        // Refreshes owned purchases from Google, but the results are only logged;
        // hasSubscription() below uses purchaseTransactionDetails as read above.
        bp.loadOwnedPurchasesFromGoogleAsync(object : BillingProcessor.IPurchasesResponseListener {
            override fun onPurchasesSuccess() {
                Log.d("ArtistActivity", "onPurchasesSuccess: ")
            }

            override fun onPurchasesError() {
                Log.d("ArtistActivity", "onPurchasesError: ")
            }
        })

        // The branches are matched by network name and are mutually exclusive, so at most one
        // network is started per call.
        if (!hasSubscription()) {
            when {
                adsNetwork == AdsNetwork.ADMOB.name -> {
                    // Shown before loading starts; onAdFailedToLoad sets it back to GONE.
                    binding.admobNativeTemplate.visibility = View.VISIBLE
                    // The ad request is built inside the initialization callback, so loading
                    // starts only after MobileAds reports each adapter's status.
                    MobileAds.initialize(this) { initializationStatus ->
                        val statusMap = initializationStatus.adapterStatusMap
                        for (adapterClass in statusMap.keys) {
                            val status = statusMap[adapterClass]
                            // Each entry produces a line such as "Adapter name: X, Description:
                            // Ready, Latency: 12", with the latency taken as an integer from the
                            // status.
                            val log = String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass,
                                status!!.description,
                                status.latency
                            )
                            Log.d("ArtistActivity", "onBillingInitialized: $log")
                        }
                        MobileAds.initialize(this) {}

                        // The ad unit id comes from "admob_n" and reads as "" when the key is
                        // missing.
                        val adLoader: AdLoader = AdLoader.Builder(
                            this,
                            sharedPreferences.getString("admob_n", "").toString()
                        )
                            .forNativeAd { ad : NativeAd ->
                                // Show the ad.
                                val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build()
                                val template: TemplateView = binding.admobNativeTemplate
                                template.setStyles(styles)
                                template.setNativeAd(ad)
                                // Any ad held from an earlier delivery is destroyed before the new
                                // one is stored, so at most one AdMob native ad is kept.
                                admobNativeAd?.destroy()
                                admobNativeAd = ad
                                // If the activity is already destroyed when the ad arrives, the ad
                                // is destroyed at once instead of being kept.
                                if (isDestroyed) {
                                    ad.destroy()
                                    return@forNativeAd
                                }
                            }
                            .withAdListener(object : AdListener() {
                                override fun onAdLoaded() {
                                    Log.d(
                                        "ArtistActivity",
                                        "onBillingInitialized: onNativeAdLoaded: "
                                    )
                                    super.onAdLoaded()
                                }

                                override fun onAdClicked() {
                                    Log.d(
                                        "ArtistActivity",
                                        "onBillingInitialized: onNativeAdClicked: "
                                    )
                                    super.onAdClicked()
                                }

                                override fun onAdClosed() {
                                    Log.d(
                                        "ArtistActivity",
                                        "onBillingInitialized: onNativeAdClosed: "
                                    )
                                    super.onAdClosed()
                                }

                                override fun onAdImpression() {
                                    Log.d(
                                        "ArtistActivity",
                                        "onBillingInitialized: onNativeAdImpression: "
                                    )
                                    super.onAdImpression()
                                }

                                override fun onAdOpened() {
                                    Log.d(
                                        "ArtistActivity",
                                        "onBillingInitialized: onNativeAdOpened: "
                                    )
                                    super.onAdOpened()
                                }

                                // On failure the template is hidden and nothing is retried; the
                                // other callbacks only log.
                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    Log.d(
                                        "ArtistActivity",
                                        "onBillingInitialized: onNativeAdFailedToLoad: ${adError.message}"
                                    )
                                    binding.admobNativeTemplate.visibility = View.GONE
                                }

                            })
                            .build()
                        // Requests up to three native ads. Each one that arrives goes through
                        // forNativeAd and is bound to the single template, so a later ad replaces
                        // and destroys an earlier one.
                        adLoader.loadAds(AdRequest.Builder().build(), 3)
                    }
                }
                // Facebook native banners go in two containers, top and bottom, and the AdMob
                // template is hidden. Each container gets its own NativeBannerAd, both with the
                // placement id stored under "fan_n".
                adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name -> {
                    binding.nativeBannerAdContainerBottom.visibility = View.VISIBLE
                    binding.nativeBannerAdContainerTop.visibility = View.VISIBLE
                    binding.admobNativeTemplate.visibility = View.GONE
                    val nativeTopAd =
                        NativeBannerAd(
                            this,
                            sharedPreferences.getString("fan_n", "")
                                .toString()
                        )

                    val nativeAdListenerTop = object : NativeAdListener {
                        override fun onError(ad: Ad?, adError: AdError?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE TOP) onFanError: ${adError?.errorMessage}"
                            )
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Log.d("ArtistActivity", "onBillingInitialized: (NATIVE TOP) onFanAdLoaded: ")
                            // The ad is rendered only when the callback refers to this same top
                            // instance, so the bottom container cannot be filled from here.
                            if (nativeTopAd == ad) {
                                loadTopFanNativeAds(nativeTopAd)
                            }
                        }

                        override fun onAdClicked(ad: Ad?) {
                            Log.d("ArtistActivity", "onBillingInitialized: (NATIVE TOP) onFanAdClicked: ")
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE TOP) onFanLoggingImpression: "
                            )
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE TOP) onFanMediaDownloaded: "
                            )
                        }

                    }

                    val nativeBottomAd =
                        NativeBannerAd(
                            this,
                            sharedPreferences.getString("fan_n", "")
                                .toString()
                        )

                    val nativeAdListenerBottom = object : NativeAdListener {
                        override fun onError(ad: Ad?, adError: AdError?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE BOTTOM) onFanError: ${adError?.errorMessage}"
                            )
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE BOTTOM) onFanAdLoaded: "
                            )
                            // Same identity check as the top listener, so only this bottom
                            // instance fills the bottom container.
                            if (nativeBottomAd == ad) {
                                loadBottomFanNativeAds(nativeBottomAd)
                            }
                        }

                        override fun onAdClicked(ad: Ad?) {
                            Log.d("ArtistActivity", "onBillingInitialized: (NATIVE BOTTOM) onFanAdClicked: ")
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE BOTTOM) onFanLoggingImpression: "
                            )
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                            Log.d(
                                "ArtistActivity",
                                "onBillingInitialized: (NATIVE BOTTOM) onFanMediaDownloaded: "
                            )
                        }
                    }

                    // The listener is attached through the load config. The top and bottom
                    // requests run separately, and each renders on its own whenever it finishes,
                    // in any order.
                    val loadAdConfigTop = nativeTopAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListenerTop)
                        .build()
                    nativeTopAd.loadAd(loadAdConfigTop)

                    val loadAdConfigBottom = nativeBottomAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListenerBottom)
                        .build()
                    nativeBottomAd.loadAd(loadAdConfigBottom)
                }
                // This branch only initializes the IronSource SDK with the app key; the banner
                // itself is created in onCreate and onResume.
                adsNetwork == AdsNetwork.INMOBI.name -> {
                    IronSource.init(
                        this@ArtistActivity,
                        resources.getString(R.string.iron_source_app_key)
                    ) {
                        Log.d(
                            "ArtistActivity",
                            "onBillingInitialized: onIronSourceInitializationComplete: "
                        )
                    }
                }
            }
        } else {
            // With a subscription only the AdMob template is hidden here; the Facebook containers
            // and the IronSource banner are not changed in this method.
            binding.admobNativeTemplate.visibility = View.GONE
        }
    }

    /**
     * Purchases only produce a log line; the subscription state and the ads are not updated until
     * the next onBillingInitialized.
     */
    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
        Log.d(this.javaClass.name, "onProductPurchased: id = $productId")
    }

    override fun onPurchaseHistoryRestored() {
        Log.d(this.javaClass.simpleName, "onPurchaseHistoryRestored: ")
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {

    }

    /**
     * Billing is released and the held AdMob ad is destroyed before super.onDestroy; the
     * IronSource banner is destroyed after it when that network is in use.
     */
    override fun onDestroy() {
        bp.release()
        admobNativeAd?.destroy()
        super.onDestroy()

        if (adsNetwork == AdsNetwork.INMOBI.name)
            IronSource.destroyBanner(ironSourceBanner)
    }

    /**
     * For the IronSource network the SDK is paused and the banner destroyed on every pause;
     * onResume builds a fresh banner.
     */
    override fun onPause() {
        super.onPause()
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.onPause(this)
            IronSource.destroyBanner(ironSourceBanner)
        }
    }

    /**
     * For the IronSource network the SDK is resumed and a new banner is created, which pairs with
     * the destroy in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.onResume(this)
            createIronSourceBanner()
        }
    }

    /**
     * Replaces any current IronSource banner with a new LARGE one, attaches its listener, starts
     * loading and inserts it into the container. The container is made visible only when
     * onBannerAdLoaded fires.
     */
    private fun createIronSourceBanner() {
        // On the first call the property is still unassigned, so the check stops destroyBanner
        // from reading it and throwing.
        if (::ironSourceBanner.isInitialized) IronSource.destroyBanner(ironSourceBanner)
        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.LARGE)
        ironSourceBanner.bannerListener = object : BannerListener {
            override fun onBannerAdLoaded() {
                Log.d("ArtistActivity", "onBillingInitialized: onIronSourceBannerAdLoaded: ")
                binding.ironSourceBannerContainer.visibility = View.VISIBLE
            }

            override fun onBannerAdLoadFailed(error: IronSourceError?) {
                Log.d(
                    "ArtistActivity",
                    "onBillingInitialized: onIronSourceBannerAdLoadFailed: ${error?.errorMessage}"
                )
            }

            override fun onBannerAdClicked() {
                Log.d("ArtistActivity", "onBillingInitialized: onIronSourceBannerAdClicked: ")
            }

            override fun onBannerAdScreenPresented() {
                Log.d(
                    "ArtistActivity",
                    "onBillingInitialized: onIronSourceBannerAdScreenPresented: "
                )
            }

            override fun onBannerAdScreenDismissed() {
                Log.d(
                    "ArtistActivity",
                    "onBillingInitialized: onIronSourceBannerAdScreenDismissed: "
                )
            }

            override fun onBannerAdLeftApplication() {
                Log.d(
                    "ArtistActivity",
                    "onBillingInitialized: onIronSourceBannerAdLeftApplication: "
                )
                // Leaving the app through the banner destroys it; the onResume that follows
                // creates a new one.
                IronSource.destroyBanner(ironSourceBanner)
            }
        }
        IronSource.loadBanner(ironSourceBanner)
        // The banner is inserted as the container's first child and fills its width, while its
        // height follows the content.
        binding.ironSourceBannerContainer.addView(
            ironSourceBanner,
            0,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Sets up the toolbar, starts billing and wires the back and premium buttons.
     */
    private fun initView() {
        setSupportActionBar(binding.toolbar)
        // The license key comes from resources and this activity is the handler, so
        // onBillingInitialized and the purchase callbacks arrive here after initialize().
        bp = BillingProcessor.newBillingProcessor(
            this,
            resources.getString(R.string.play_console_license),
            this
        )
        bp.initialize()
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        // The dialog is assigned in onBillingInitialized, and the button only becomes visible
        // after product details arrive there.
        binding.premium.setOnClickListener {
            subscriptionDialog.showDialog()
        }
    }

    /**
     * Page order is lobby, contacts, chats (positions 0, 1 and 2), and the tab titles follow the
     * same order.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = SectionsPagerAdapter(supportFragmentManager)
        adapter.addFragment(LobbyFragment(), getString(R.string.tabTitle_lobby))
        adapter.addFragment(ContactFragment(), getString(R.string.tabTitle_contacts))
        adapter.addFragment(ChatsFragment(), getString(R.string.tabTitle_chats))
        viewPager.adapter = adapter
    }

    /**
     * Renders a loaded Facebook native banner into the top container. It is called only from the
     * top listener's onAdLoaded, with the instance that loaded.
     */
    fun loadTopFanNativeAds(nativeBannerAd: NativeBannerAd) {
        // Clears any earlier view registration for this ad before it is bound to the newly
        // inflated views.
        nativeBannerAd.unregisterView()

        val nativeAdLayout = binding.nativeBannerAdContainerTop
        val inflater: LayoutInflater = LayoutInflater.from(this@ArtistActivity)
        val adView: LinearLayout = inflater.inflate(
            R.layout.native_banner_ad_unit,
            nativeAdLayout,
            false
        ) as LinearLayout
        // Inflated with attachToRoot false and then added explicitly; any children already in the
        // container stay, and the new unit is appended after them.
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.ad_choices_container)
        // The AdOptionsView replaces whatever was in the ad-choices slot, because that slot is
        // emptied first.
        val adOptionsView = AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
        val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
        val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdIconView: MediaView = adView.findViewById(R.id.native_icon_view)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // To set the Visibility of the Button.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the Title and CTA button to listen for clicks.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        // The whole unit is registered with the icon MediaView, but only the title and the
        // call-to-action button are passed as clickable views.
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdIconView,
            clickableViews
        )
    }

    /**
     * Same steps as loadTopFanNativeAds, applied to the bottom container; it is called from the
     * bottom listener's onAdLoaded.
     */
    fun loadBottomFanNativeAds(nativeBannerAd: NativeBannerAd) {
        nativeBannerAd.unregisterView()

        val nativeAdLayout = binding.nativeBannerAdContainerBottom
        val inflater: LayoutInflater = LayoutInflater.from(this@ArtistActivity)
        val adView: LinearLayout = inflater.inflate(
            R.layout.native_banner_ad_unit,
            nativeAdLayout,
            false
        ) as LinearLayout
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
        val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
        val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdIconView: MediaView = adView.findViewById(R.id.native_icon_view)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // To set the Visibility of the Button.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the Title and CTA button to listen for clicks.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdIconView,
            clickableViews
        )

    }

    /**
     * True only when the purchase info, its purchase data and its orderId are all non-null; with
     * no premium purchase the chain yields null and the result is false.
     */
    private fun hasSubscription(): Boolean =
        purchaseTransactionDetails?.purchaseData?.orderId != null

    /**
     * Adapter for the viewPager.
     */
    private inner class SectionsPagerAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The fragment list and the title list run in parallel: addFragment appends to both, so
         * index i in each describes the same page.
         */
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        /**
         * Returns the instance stored by addFragment; position must be from 0 to getCount() - 1.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        /**
         * Equals 3 once setupViewPager has added its pages.
         */
        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Pages are appended in call order, so the order of addFragment calls fixes each page's
         * position and tab.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        /**
         * The tab layout takes its tab labels from here when setupWithViewPager runs in onCreate.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }


    }
}
