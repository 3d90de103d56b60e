/*
 * Runs the app's home screen. It fetches a remote configuration that picks one ad network and its
 * ad-unit ids, writes them to shared preferences, and then reads them back to prepare that
 * network's interstitial and native or banner ads. The order is configuration, then billing, then
 * ads: ads are loaded from the billing callback, and only when no subscription order id is found.
 * The meet-artist button goes through a camera permission check and, when the configuration asks
 * for it, shows the chosen network's interstitial, whose dismiss or failure callbacks open
 * ArtistActivity. The adsNetwork string is read once in onCreate and selects the matching branch
 * in every later lifecycle method and callback.
 */
package com.tormerio.billieeilishfakevideocall.ui.main

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.kobakei.ratethisapp.RateThisApp
import dev.shreyaspatil.MaterialDialog.MaterialDialog
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.databinding.ActivityMainBinding
import com.tormerio.billieeilishfakevideocall.di.NetworkViewModel
import com.tormerio.billieeilishfakevideocall.model.AdsDtoItem
import com.tormerio.billieeilishfakevideocall.model.AdsNetwork
import com.tormerio.billieeilishfakevideocall.model.ResultData
import com.tormerio.billieeilishfakevideocall.ui.artist.ArtistActivity
import com.tormerio.billieeilishfakevideocall.util.LoadingDialog
import com.tormerio.billieeilishfakevideocall.util.RetrofitBuilder
import com.tormerio.billieeilishfakevideocall.util.SubscriptionDialog
import com.tormerio.billieeilishfakevideocall.util.UiHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

private const val TAG = "MainActivity"

/**
 * Hilt injects uiHelper and sharedPreferences, which are used from onCreate after super.onCreate.
 * The activity is also the billing handler, so BillingProcessor reports initialization, purchases
 * and errors to the overrides below.
 */
@AndroidEntryPoint(AppCompatActivity::class)
@RuntimePermissions
class MainActivity : Hilt_MainActivity(), BillingProcessor.IBillingHandler {

    private lateinit var binding: ActivityMainBinding
    /**
     * Started in onCreate and again in moveToArtistActivity; it is dismissed at the end of
     * onCreate and in onStop.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Created and initialized in onCreate, queried in onBillingInitialized and released in
     * onDestroy.
     */
    private lateinit var bp: BillingProcessor
    /**
     * Read from bp in onBillingInitialized and passed on to SubscriptionDialog; nothing else reads
     * it.
     */
    private var isSubscriptionUpdateSupported = false
    /**
     * Subscription purchase for the premium product id, read in onBillingInitialized. It stays
     * null until then, so hasSubscription reports false before billing has initialized.
     */
    private var purchaseTransactionDetails: PurchaseInfo? = null
    /**
     * Assigned only in onBillingInitialized, so the btnPremium handler relies on billing having
     * initialized before the tap.
     */
    private lateinit var subscriptionDialog: SubscriptionDialog

    private lateinit var adapter: MoreAppsAdapter

    /**
     * These two fields are created in onCreate only when the stored network is
     * FACEBOOK_AUDIENCE_NETWORK. Every later use sits behind the same adsNetwork check, and
     * adsNetwork is not reassigned after onCreate.
     */
    private lateinit var fanInterstitialAdListener: InterstitialAdListener
    private lateinit var fanInterstitialAd: InterstitialAd

    /**
     * Set by the AdMob load callback and cleared on load failure or once the ad has been shown.
     * While it is null, moveToArtistActivity goes straight on to ArtistActivity.
     */
    var mAdmobInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    /**
     * Replaced by each createIronSourceBanner call, which destroys the previous banner first. It
     * is used only when adsNetwork is INMOBI.
     */
    private lateinit var ironSourceBanner: IronSourceBannerLayout
    /**
     * Kept so that onDestroy can release the native ad the AdMob loader delivered.
     */
    private var admobNativeAd: NativeAd? = null
    /**
     * Copied from the first configuration item. It stays null when there is no connection or the
     * fetch fails, and only true makes moveToArtistActivity show an interstitial.
     */
    private var isShowRewardedAdsBeforeArtistActivity: Boolean? = null

    /**
     * Supplies the more-apps LiveData that getAllMoreApps observes.
     */
    private val networkViewModel: NetworkViewModel by viewModels()

    @Inject
    lateinit var uiHelper: UiHelper

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Name of an AdsNetwork constant read from preferences in onCreate, or empty when none is
     * stored. Every ad branch compares against it by name.
     */
    private var adsNetwork: String = ""

    /**
     * Sets up the screen in a fixed order: loading dialog, remote configuration (only with a
     * connection), billing, the stored ad network, the FAN interstitial, the rating prompt and the
     * click handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        loadingDialog = LoadingDialog(this)

        loadingDialog.startLoadingDialog()
        // Without connectivity, the configuration and more-apps requests are skipped. Ads then run
        // on whatever network and ids an earlier launch stored, and
        // isShowRewardedAdsBeforeArtistActivity stays null.
        if (!uiHelper.getConnectivityStatus()) {
            uiHelper.showToastNoInternet(this@MainActivity)
        } else {
            // Remote ad configuration is loaded before the rest of the screen is set up
            runBlocking {
                initConfigurations()
            }
            // Starts observing the more-apps list; its result arrives through LiveData once the
            // activity is started, after onCreate returns.
            getAllMoreApps()
        }

        // The license key comes from resources, and this activity is the handler, so
        // onBillingInitialized runs when billing setup completes.
        bp = BillingProcessor.newBillingProcessor(
            this@MainActivity,
            resources.getString(R.string.play_console_license),
            this
        )

        bp.initialize()

        // Read after initConfigurations, so a successful fetch takes precedence over the stored
        // value. A missing key gives the empty default, which matches no AdsNetwork name and
        // selects no ad branch anywhere.
        adsNetwork = sharedPreferences.getString("adsnetwork", "").toString()

        // Only the listener and the ad object are built here; the ad itself is loaded in
        // onBillingInitialized, for non-subscribers only.
        if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
            fanInterstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {
                    Log.d(TAG, "onBillingInitialized: (INT) onFanInterstitialDisplayed: ")
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    Log.d(TAG, "onBillingInitialized: (INT) onFanInterstitialDismissed: ")
                    // Closing the interstitial is what moves the user on to ArtistActivity after
                    // moveToArtistActivity has shown it.
                    startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
                }

                override fun onError(ad: Ad?, error: AdError?) {
                    Log.d(TAG, "onBillingInitialized: (INT) onFanError: ${error?.errorMessage}")
                }

                override fun onAdLoaded(ad: Ad?) {
                    Log.d(TAG, "onBillingInitialized: (INT) onFanAdLoaded: ")
                }

                override fun onAdClicked(ad: Ad?) {
                    Log.d(TAG, "onBillingInitialized: (INT) onFanAdClicked: ")
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Log.d(TAG, "onBillingInitialized: (INT) onFanLoggingImpression: ")
                }
            }

            // The placement id comes from the fan_i key that initConfigurations writes.
            fanInterstitialAd = InterstitialAd(
                this@MainActivity,
                sharedPreferences.getString("fan_i", "").toString()
            )
        }

        // The rating prompt and click handlers are set up whether or not the configuration loaded.
        rateThisApp()
        initViews()

        // Dismissed here even though billing and ad loading continue later in callbacks.
        loadingDialog.dismissDialog()
    }

    override fun onStop() {
        super.onStop()
        // Also closes the dialog that moveToArtistActivity opens, once ArtistActivity covers this
        // screen.
        loadingDialog.dismissDialog()
    }

    /**
     * Reads the subscription state. For non-subscribers only, it initializes and loads the ads of
     * the stored network, so subscribers get no ads from here.
     */
    override fun onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized: ")
        isSubscriptionUpdateSupported = bp.isSubscriptionUpdateSupported
        // The result of this refresh is only logged. The purchase info below is read right away
        // from whatever bp holds at that moment.
        bp.loadOwnedPurchasesFromGoogleAsync(object : BillingProcessor.IPurchasesResponseListener {
            override fun onPurchasesSuccess() {
                Log.d(TAG, "onPurchasesSuccess: ")
            }

            override fun onPurchasesError() {
                Log.d(TAG, "onPurchasesError: ")
            }
        })

        // Feeds hasSubscription, both below and in moveToArtistActivity.
        purchaseTransactionDetails =
            bp.getSubscriptionPurchaseInfo(resources.getString(R.string.premium))
        // This same list instance is handed to SubscriptionDialog below and is filled by the SKU
        // callback.
        val productPlanList = ArrayList<com.anjlab.android.iab.v3.SkuDetails?>()
        bp.getSubscriptionListingDetailsAsync(
            resources.getString(R.string.premium),
            object : BillingProcessor.ISkuDetailsResponseListener {
                override fun onSkuDetailsResponse(products: List<com.anjlab.android.iab.v3.SkuDetails?>?) {
                    // A null product list is only logged and leaves the premium card unchanged.
                    if (products != null) {
                        productPlanList.addAll(products)
                        // An empty list keeps the premium card hidden.
                        if (products.isNotEmpty()) {
                            binding.cardPremium.visibility = View.VISIBLE
                        }
                    } else {
                        Log.d(TAG, "onSkuDetailsResponse: Product is null.")
                    }
                }

                override fun onSkuDetailsError(error: String?) {
                    Log.d(TAG, "onSkuDetailsError: $error")
                }
            }
        )

        // The dialog gets bp as well, so purchases started from it report back through this
        // activity's billing handler.
        subscriptionDialog = SubscriptionDialog(
            this,
            productPlanList,
            isSubscriptionUpdateSupported,
            bp
        )

        // This block runs for non-subscribers only. Each branch matches one AdsNetwork name, and
        // the last branch only logs when adsNetwork matches none of them.
        if (!hasSubscription()) {
            if (adsNetwork == AdsNetwork.ADMOB.name) {
                // The template is made visible up front and is hidden again if the native ad fails
                // to load.
                binding.admobNativeTemplate.visibility = View.VISIBLE

                // Everything below runs inside the initialization callback, so the interstitial
                // and native requests wait until the SDK has finished initializing.
                MobileAds.initialize(this@MainActivity) { initializationStatus ->
                    val statusMap = initializationStatus.adapterStatusMap
                    // Logs each mediation adapter's description and latency; nothing else reads
                    // these values.
                    for (adapterClass in statusMap.keys) {
                        val status: AdapterStatus? = statusMap[adapterClass]
                        val log = String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass,
                            status!!.description,
                            status.latency
                        )
                        Log.d(TAG, "onBillingInitialized: $log")
                    }

                    val adRequest = AdRequest.Builder().build()

                    // The ad unit id comes from the admob_i key. A successful load stores the ad
                    // for initIntAdmobMediationAdsBeforeNextActivity; a failure clears it, so a
                    // later tap goes straight to ArtistActivity.
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(this@MainActivity,
                        sharedPreferences.getString("admob_i", "").toString(),
                        adRequest, object : InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                Log.d(TAG, "onBillingInitialized: onInterstitialAdFailedToLoad: ResponseInfo: ${adError.responseInfo}")
                                mAdmobInterstitialAd = null
                            }

                            override fun onAdLoaded(admobInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                                Log.d(TAG, "onBillingInitialized: onInterstitialAdLoaded: ")
                                mAdmobInterstitialAd = admobInterstitialAd
                            }
                        })

                    MobileAds.initialize(this@MainActivity) {}

                    // The native ad unit comes from the admob_n key, and the delivered ad is
                    // rendered into the template on a white background.
                    val adLoader =
                        AdLoader.Builder(this@MainActivity, sharedPreferences.getString("admob_n", "").toString())
                            .forNativeAd { nativeAd ->
                                val styles =
                                    NativeTemplateStyle.Builder().withMainBackgroundColor(
                                        ColorDrawable(
                                            Color.WHITE
                                        )
                                    ).build()
                                binding.admobNativeTemplate.setStyles(styles)
                                binding.admobNativeTemplate.setNativeAd(nativeAd)
                                // Stored so that onDestroy can release it.
                                admobNativeAd = nativeAd

                                // If the activity was destroyed while the request was in flight,
                                // onDestroy has already run, so the ad is released here instead.
                                if (isDestroyed) {
                                    nativeAd.destroy()
                                }

                            }
                            .withAdListener(object : AdListener() {
                                override fun onAdLoaded() {
                                    Log.d(TAG, "onBillingInitialized: onNativeAdLoaded: ")
                                    super.onAdLoaded()
                                }

                                override fun onAdClicked() {
                                    Log.d(TAG, "onBillingInitialized: onNativeAdClicked: ")
                                    super.onAdClicked()
                                }

                                override fun onAdClosed() {
                                    Log.d(TAG, "onBillingInitialized: onNativeAdClosed: ")
                                    super.onAdClosed()
                                }

                                override fun onAdImpression() {
                                    Log.d(TAG, "onBillingInitialized: onNativeAdImpression: ")
                                    super.onAdImpression()
                                }

                                override fun onAdOpened() {
                                    Log.d(TAG, "onBillingInitialized: onNativeAdOpened: ")
                                    super.onAdOpened()
                                }

                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    Log.d(TAG, "onBillingInitialized: onNativeAdFailedToLoad: ResponseInfo: ${adError.responseInfo}")
                                    // A failed native load hides the template that was made
                                    // visible above.
                                    binding.admobNativeTemplate.visibility = View.GONE
                                }
                            })
                            .build()

                    adLoader.loadAd(AdRequest.Builder().build())
                }
            } else if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
                // The container is shown at once, but the native banner view is added to it only
                // when the ad loads.
                binding.fanNativeBannerAdContainer.visibility = View.VISIBLE
                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE)
                AudienceNetworkAds.initialize(this)
                val initListener = AudienceNetworkAds.InitListener { initResult ->
                    if (initResult.isSuccess) {
                        Log.d(
                            TAG,
                            "onBillingInitialized: init FAN ${
                                AudienceNetworkAds.isInitialized(
                                    this@MainActivity
                                )
                            }"
                        )
                    } else {
                        Log.d(
                            TAG,
                            "onBillingInitialized: init FAN ${
                                AudienceNetworkAds.isInitialized(
                                    this@MainActivity
                                )
                            }"
                        )
                    }
                }
                // Loads the interstitial built in onCreate, with the listener whose dismiss
                // callback opens ArtistActivity.
                fanInterstitialAd.loadAd(
                    fanInterstitialAd.buildLoadAdConfig()
                        .withAdListener(fanInterstitialAdListener)
                        .build()
                )

                // The placement id comes from the fan_n key.
                val nativeBannerAd = NativeBannerAd(
                    this@MainActivity,
                    sharedPreferences.getString("fan_n", "").toString()
                )

                val nativeAdListener: NativeAdListener = object : NativeAdListener {
                    override fun onMediaDownloaded(ad: Ad?) {
                        // Native ad finished downloading all assets
                        Log.d(TAG, "onBillingInitialized: (NATIVE) onFanMediaDownloaded: ")
                    }

                    override fun onError(ad: Ad?, adError: AdError?) {
                        // Native ad failed to load
                        Log.d(TAG, "onBillingInitialized: (NATIVE) onFanError: ${adError?.errorMessage}")
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        // Native ad is loaded and ready to be displayed
                        Log.d(TAG, "onBillingInitialized: (NATIVE) onFanAdLoaded: ")
                        // Only the ad this listener was created for is shown
                        if (nativeBannerAd != ad) {
                            return
                        }
                        // Unregister last ad
                        nativeBannerAd.unregisterView()

                        // Add the ad view to your activity layout
                        val adView = LayoutInflater.from(this@MainActivity).inflate(
                            R.layout.native_banner_ad_unit,
                            binding.fanNativeBannerAdContainer,
                            false
                        ) as LinearLayout
                        // The view is inflated without attaching and then added here, so it takes
                        // the container's layout params and is added once per load.
                        binding.fanNativeBannerAdContainer.addView(adView)

                        // Add the AdOptionsView
                        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                        // The ad choices view is tied to this ad; any previous child of its slot
                        // is cleared before it is placed at index 0.
                        val adOptionsView = AdOptionsView(this@MainActivity, nativeBannerAd, binding.fanNativeBannerAdContainer)
                        adChoicesContainer.removeAllViews()
                        adChoicesContainer.addView(adOptionsView, 0)

                        // Create native UI using the ad metadata.
                        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
                        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
                        val nativeAdSponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                        val nativeAdIconView = adView.findViewById<MediaView>(R.id.native_icon_view)
                        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

                        // Set the Text.
                        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
                        // INVISIBLE keeps the button's space in the row when the ad has no call to
                        // action.
                        nativeAdCallToAction.visibility =
                            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                        nativeAdTitle.text = nativeBannerAd.advertiserName
                        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
                        nativeAdSponsoredLabel.text = nativeBannerAd.sponsoredTranslation

                        // Register the Title and CTA button to listen for clicks.
                        val clickableViews: MutableList<View> = ArrayList()
                        clickableViews.add(nativeAdTitle)
                        clickableViews.add(nativeAdCallToAction)
                        // Only the title and the call-to-action button respond to clicks, and
                        // nativeAdIconView receives the ad icon.
                        nativeBannerAd.registerViewForInteraction(
                            adView,
                            nativeAdIconView,
                            clickableViews
                        )
                    }

                    override fun onAdClicked(ad: Ad?) {
                        // Native ad clicked
                        Log.d(TAG, "onBillingInitialized: (NATIVE) onFanAdClicked: ")
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                        // Native ad impression
                        Log.d(TAG, "onBillingInitialized: (NATIVE) onFanLoggingImpression: ")
                    }
                }

                nativeBannerAd.loadAd(
                    nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build()
                )
            } else if (adsNetwork == AdsNetwork.INMOBI.name) {
                // Initializes IronSource and creates a banner. onResume repeats both, so
                // ironSourceBanner holds whichever banner was created last.
                initIronSourceSdk()
                createIronSourceBanner()

                IronSource.loadInterstitial()

                IronSource.setInterstitialListener(object : InterstitialListener {
                    override fun onInterstitialAdReady() {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdReady: ")
                    }

                    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdLoadFailed: ${error?.errorMessage}")
                    }

                    override fun onInterstitialAdOpened() {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdOpened: ")
                    }

                    // Closing the ad and failing to show it (below) both destroy the banner and
                    // open ArtistActivity; these are the two ways the IronSource path in
                    // moveToArtistActivity moves on.
                    override fun onInterstitialAdClosed() {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdClosed: ")
                        IronSource.destroyBanner(ironSourceBanner)
                        startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
                    }

                    override fun onInterstitialAdShowSucceeded() {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdShowSucceeded: ")
                    }

                    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdShowFailed: ${error?.errorMessage}")
                        IronSource.destroyBanner(ironSourceBanner)
                        startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
                    }

                    override fun onInterstitialAdClicked() {
                        Log.d(TAG, "onBillingInitialized: onIronSourceInterstitialAdClicked: ")
                    }
                })
            } else {
                Log.d(TAG, "onBillingInitialized: No adsNetwork passed")
            }
        }
    }

    /**
     * Purchases made through the subscription dialog land here and are only logged.
     * hasSubscription does not change until purchaseTransactionDetails is read again in
     * onBillingInitialized.
     */
    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
        Log.d(TAG, "onProductPurchased: id = $productId")
    }

    override fun onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: ")
    }

    /**
     * Only logs the error message and code; no state changes.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.d(TAG, "onBillingError: Operation cancelled. ${error?.message}")
        Log.d(TAG, "onBillingError: Operation cancelled. $errorCode")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Releases billing and the AdMob native ad before super, then destroys the IronSource banner
     * after it when that network is in use.
     */
    override fun onDestroy() {
        bp.release()
        admobNativeAd?.destroy()
        super.onDestroy()
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.destroyBanner(ironSourceBanner)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate; each run initializes IronSource and replaces the
        // banner at index 0 with a new one, and the field then refers to the newest one.
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.onResume(this@MainActivity)
            initIronSourceSdk()
            createIronSourceBanner()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            // Pairs with the IronSource.onResume call in onResume.
            IronSource.onPause(this)
        }
    }

    /**
     * Runs only after the camera permission is granted, reached through
     * moveToArtistActivityWithPermissionCheck from btnMeetArtist. It shows the loading dialog,
     * which onStop closes once the next screen covers this one.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun moveToArtistActivity() {
        loadingDialog.startLoadingDialog()
        // true shows an ad first, while false and null (no configuration loaded) go straight on.
        // Within true, an adsNetwork matching none of the three names starts nothing.
        when (isShowRewardedAdsBeforeArtistActivity) {
            true -> {
                if (adsNetwork == AdsNetwork.ADMOB.name) {
                    // Subscribers skip the AdMob interstitial here.
                    if (!hasSubscription()) {
                        initIntAdmobMediationAdsBeforeNextActivity()
                    } else {
                        startActivity(Intent(this, ArtistActivity::class.java))
                    }
                } else if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
                    // For a subscriber, onBillingInitialized never loaded this interstitial, so
                    // isAdLoaded is false and the else branch runs.
                    if (fanInterstitialAd.isAdLoaded) {
                        // ArtistActivity then opens from onInterstitialDismissed.
                        fanInterstitialAd.show()
                    } else {
                        startActivity(Intent(this, ArtistActivity::class.java))
                    }
                } else if (adsNetwork == AdsNetwork.INMOBI.name) {
                    if (IronSource.isInterstitialReady()) {
                        // ArtistActivity then opens from onInterstitialAdClosed or
                        // onInterstitialAdShowFailed.
                        IronSource.showInterstitial()
                    } else {
                        // The banner is destroyed before leaving, as the interstitial listener
                        // callbacks also do.
                        IronSource.destroyBanner(ironSourceBanner)
                        startActivity(Intent(this, ArtistActivity::class.java))
                    }
                }
            }
            else -> {
                startActivity(Intent(this, ArtistActivity::class.java))
            }
        }
    }

    /**
     * Explains why the camera is needed. Allow continues the system request and Cancel aborts it;
     * the dialog cannot be dismissed any other way.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    fun showRationaleForCamera(request: PermissionRequest) {
        MaterialDialog.Builder(this)
            .setTitle(getString(R.string.permission_needed))
            .setMessage(getString(R.string.camera_permission_is_needed_to_perform_video_call))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.button_allow)) { dialogInterface, _ ->
                request.proceed()
                dialogInterface.dismiss()
            }
            .setNegativeButton(getString(R.string.button_cancel)) { dialogInterface, _ ->
                request.cancel()
                dialogInterface.dismiss()
            }
            .build()
            .show()
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraDenied() {
        uiHelper.showSnackBarShort(
            this,
            getString(R.string.camera_permission_is_needed_to_perform_video_call)
        )
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        MaterialDialog.Builder(this)
            .setTitle(getString(R.string.permission_needed))
            .setMessage(getString(R.string.camera_permission_is_needed_to_perform_video_call_please_allow_the_permission_in_the_application_s_setting))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.button_yes)) { dialog, _ ->
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The package URI selects this app's own settings page.
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
                uiHelper.showSnackBarShort(
                    this,
                    getString(R.string.camera_permission_is_needed_to_perform_video_call)
                )
                dialog.dismiss()
            }
            .build()
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the permissions library's two-argument overload for this activity.
        // That overload routes it to moveToArtistActivity or to the denied and never-ask-again
        // methods.
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    /**
     * The app key comes from resources. It is called from both onBillingInitialized and onResume
     * for the INMOBI setting, so it can run more than once per activity.
     */
    private fun initIronSourceSdk() {
        IronSource.init(
            this,
            resources.getString(R.string.iron_source_app_key)
        ) {
            Log.d(TAG, "onBillingInitialized: onIronSourceInitializationComplete: ")
        }
    }

    private fun createIronSourceBanner() {
        // Destroys the previous banner if one exists, so each call leaves ironSourceBanner as the
        // only banner object this class still refers to.
        if (::ironSourceBanner.isInitialized) IronSource.destroyBanner(ironSourceBanner)
        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.LARGE)
        ironSourceBanner.bannerListener = object : BannerListener {
            override fun onBannerAdLoaded() {
                Log.d(TAG, "onBillingInitialized: onIronSourceBannerAdLoaded: ")
                // The container is revealed only once a banner has loaded.
                binding.ironSourceBannerContainer.visibility = View.VISIBLE
            }

            override fun onBannerAdLoadFailed(error: IronSourceError?) {
                Log.d(TAG, "onBillingInitialized: onIronSourceBannerAdLoadFailed: ${error?.errorMessage}")
            }

            override fun onBannerAdClicked() {
                Log.d(TAG, "onBillingInitialized: onIronSourceBannerAdClicked: ")
            }

            override fun onBannerAdScreenPresented() {
                Log.d(TAG, "onBillingInitialized: onIronSourceBannerAdScreenPresented: ")
            }

            override fun onBannerAdScreenDismissed() {
                Log.d(TAG, "onBillingInitialized: onIronSourceBannerAdScreenDismissed: ")
            }

            override fun onBannerAdLeftApplication() {
                Log.d(TAG, "onBillingInitialized: onIronSourceBannerAdLeftApplication: ")
                // Destroys the banner when a click takes the user out of the app; onResume creates
                // a new one on return.
                IronSource.destroyBanner(ironSourceBanner)
            }
        }

        IronSource.loadBanner(ironSourceBanner)

        // Inserted at index 0, ahead of any views already in the container, at full width and
        // wrapped height.
        binding.ironSourceBannerContainer.addView(ironSourceBanner, 0, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Fetches the remote configuration and writes adsnetwork, admob_i, admob_n, fan_i and fan_n to
     * preferences. Only the first item of the body is read, and for each network only the first
     * metrics entry.
     */
    private suspend fun initConfigurations() {
        // When the request throws, the method returns before any preference is touched, so the
        // values from an earlier launch stay in place.
        val api = try {
            RetrofitBuilder(RetrofitBuilder.CONFIG_SERVER)
                .buildRetrofit()
                .getConfiguration()
        } catch (e: Exception) {
            // An unreachable server or a timeout fails like a non-successful response.
            uiHelper.showToastShortFailedToRetrieveData(this)
            return
        }

        if (api.isSuccessful) {
            val res = api.body()
            try {
                // Set before the ad ids are parsed, so a parse failure below still keeps this flag
                // and the adsnetwork value.
                isShowRewardedAdsBeforeArtistActivity = res?.firstOrNull()?.isShowRewardedAdsBeforeArtist
                // A null network name removes the key, which onCreate then reads back as the empty
                // default.
                sharedPreferences.edit().putString("adsnetwork", res?.firstOrNull()?.adsNetwork?.name).apply()
                Log.d(TAG, "onBillingInitialized: Using AdNetwork: ${res?.firstOrNull()?.adsNetwork?.name}")

                // metrics holds JSON text. A null admobs list skips this block, while an empty
                // list throws on get(0) and lands in the catch.
                if (!res?.firstOrNull()?.admobs?.get(0)?.metrics.isNullOrEmpty()) {
                    // Example: text that parses to one AdsDtoItem whose metrics are name "i" with
                    // value A and name "n" with value B stores A under admob_i and B under
                    // admob_n. Other names are ignored and null items are skipped.
                    val adsDtoItems: List<AdsDtoItem> = jacksonObjectMapper().readValue(
                        res?.firstOrNull()?.admobs?.get(0)?.metrics!!
                    )

                    // Only the first parsed item is used; an empty parsed list throws here and
                    // falls through to the catch.
                    adsDtoItems.first().metrics?.forEach { item ->
                        item?.let { metricsItem ->
                            when(metricsItem.name) {
                                "i" -> {
                                    Log.d(TAG, "onBillingInitialized: Fetching admob_i from API : ${metricsItem.value}")
                                    sharedPreferences.edit().putString("admob_i", metricsItem.value).apply()
                                }
                                "n" -> {
                                    Log.d(TAG, "onBillingInitialized: Fetching admob_n from API : ${metricsItem.value}")
                                    sharedPreferences.edit().putString("admob_n", metricsItem.value).apply()
                                }
                            }
                        }
                    }
                }

                // Same parsing for the FAN entry, writing fan_i and fan_n. A failure in the AdMob
                // block above skips this block entirely.
                if (!res?.firstOrNull()?.facebookAudienceNetworks?.get(0)?.metrics.isNullOrEmpty()) {
                    val adsDtoItems: List<AdsDtoItem> = jacksonObjectMapper().readValue(
                        res?.firstOrNull()?.facebookAudienceNetworks?.get(0)?.metrics!!
                    )

                    adsDtoItems.first().metrics?.forEach { item ->
                        item?.let { metricsItem ->
                            when(metricsItem.name) {
                                "i" -> {
                                    Log.d(TAG, "onBillingInitialized: Fetching fan_i from API : ${metricsItem.value}")
                                    sharedPreferences.edit().putString("fan_i", metricsItem.value).apply()
                                }
                                "n" -> {
                                    Log.d(TAG, "onBillingInitialized: Fetching fan_n from API : ${metricsItem.value}")
                                    sharedPreferences.edit().putString("fan_n", metricsItem.value).apply()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure clears all four ad-unit ids, including any this run had already
                // written. adsnetwork and the rewarded flag keep their new values, so ads then
                // load with empty ids.
                sharedPreferences.edit().remove("admob_i").apply()
                sharedPreferences.edit().remove("admob_n").apply()
                sharedPreferences.edit().remove("fan_i").apply()
                sharedPreferences.edit().remove("fan_n").apply()
                uiHelper.showToastShortFailedToRetrieveData(this)
            }
        } else {
            // A non-successful response also leaves every stored value untouched.
            uiHelper.showToastShortFailedToRetrieveData(this)
        }
    }

    private fun initViews() {
        binding.btnMeetArtist.setOnClickListener {
            // Goes through the camera permission check before moveToArtistActivity runs.
            moveToArtistActivityWithPermissionCheck()
        }

        binding.btnPremium.setOnClickListener {
            subscriptionDialog.showDialog()
        }

        binding.btnMoreApps.setOnClickListener {
            // Posted so that fullScroll runs after pending layout passes, when the full content
            // height is known.
            binding.nestedScrollView.post {
                binding.nestedScrollView.fullScroll(View.FOCUS_DOWN)
            }
        }

        // Built once and reused by every quit tap; Exit finishes the activity, and the dialog can
        // only be closed through its buttons.
        val exitDialog = MaterialDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.confirm_to_exit))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.button_exit)) { _, _ ->
                finish()
            }
            .setNegativeButton(getString(R.string.button_cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .build()

        binding.btnQuit.setOnClickListener {
            exitDialog.show()
        }

        binding.fabReview.setOnClickListener {
            // The trace covers only handing the store intent to the system, not any time spent in
            // the store.
            val reviewButtonTrace = Firebase.performance.newTrace("reviewButton")
            reviewButtonTrace.start()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
            reviewButtonTrace.stop()
        }

        binding.fabShare.setOnClickListener {
            // Shares the store link as plain text through a chooser; as with the review trace,
            // only the hand-off is timed.
            val shareButtonTrace = Firebase.performance.newTrace("shareButton")
            shareButtonTrace.start()
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
            }
            startActivity(Intent.createChooser(intent, "Share Via"))
            shareButtonTrace.stop()
        }
    }

    /**
     * Shows the AdMob interstitial if one is loaded, and otherwise opens ArtistActivity at once;
     * each callback that ends the ad also opens ArtistActivity.
     */
    private fun initIntAdmobMediationAdsBeforeNextActivity() {
        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd?.run {
                show(this@MainActivity)
                // The callback is attached right after show() on the same ad object.
                // onAdShowedFullScreenContent clears mAdmobInterstitialAd so a shown ad is not
                // shown again, and nothing here loads a replacement, so later taps take the else
                // branch.
                fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdClicked() {
                        Log.d(TAG, "onBillingInitialized: onInterstitialAdClicked: ")
                        // Called when a click is recorded for an ad.
                        super.onAdClicked()
                        startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
                        // ArtistActivity is open now, so the dismiss that follows must not open it again.
                        fullScreenContentCallback = null
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "onBillingInitialized: onInterstitialAdImpression: ")
                        super.onAdImpression()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "onBillingInitialized: onInterstitialAdDismissedFullScreenContent: ")
                        startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        // Called when ad fails to show.
                        Log.d(TAG, "onBillingInitialized: onInterstitialAdFailedToShowFullScreenContent: ${adError.message}")
                        startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "onBillingInitialized: onInterstitialAdShowedFullScreenContent: ")
                        mAdmobInterstitialAd = null
                    }
                }
            }
        } else {
            Log.d(TAG, "Admob interstitial ad wasn't ready yet.")
            startActivity(Intent(this@MainActivity, ArtistActivity::class.java))
        }
    }

    private fun hasSubscription(): Boolean {
        // Example: a purchase whose purchaseData has an orderId returns true, while null info,
        // null purchaseData or a null orderId all return false.
        return purchaseTransactionDetails?.purchaseData?.orderId != null
    }

    private fun getAllMoreApps() {
        // Observed with this activity as the owner, so delivery stops when it is destroyed.
        // Success with non-null data installs a new adapter, null data leaves the list as it was,
        // and Failed or Exception only log.
        networkViewModel.getAllMoreApps().observe(this, Observer { networkResult ->
            when (networkResult) {
                is ResultData.Loading -> {
                    Log.d(TAG, "getAllMoreApps: Loading")
                }
                is ResultData.Success -> {
                    networkResult.data?.let { data ->
                        adapter = MoreAppsAdapter(data)
                        binding.rvMoreApps.adapter = adapter
                    }
                }
                is ResultData.Failed -> {
                    Log.d(TAG, "getAllMoreApps: Error")
                }
                is ResultData.Exception -> {
                    Log.d(TAG, "getAllMoreApps: Error")
                }
            }
        })
    }

    private fun rateThisApp() {
        // Counts this launch and shows the rating dialog if the library's criteria are met, then
        // installs a config asking for 1 day since install and 2 launches, with this app's texts.
        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)
        val config = RateThisApp.Config(1, 2)
        config.setTitle(R.string.rate_this_app)
        config.setMessage(R.string.if_you_enjoy_using_this_app_would_you_mind_taking_a_moment_to_rate_it_it_won_t_take_more_than_a_minute_thanks_you_for_your_support)
        config.setYesButtonText(R.string.button_yes)
        config.setNoButtonText(R.string.button_no)
        config.setCancelButtonText(R.string.button_later)
        RateThisApp.init(config)
    }
}
