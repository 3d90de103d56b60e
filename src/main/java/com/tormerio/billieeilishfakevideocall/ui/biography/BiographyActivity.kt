/*
 * Shows one artist's detail screen for the "artist" intent extra, and opens either a chat screen
 * or, once camera and microphone permission is granted, a ringing screen for that artist. During
 * onCreate it waits for a remote configuration fetch. If the artist's name appears in the fetched
 * list, it binds a profile built from a static string array. The billing processor's
 * onBillingInitialized callback decides whether a subscription exists, and only without one does
 * it load banner, native and interstitial ads from the network named under "adsnetwork" in shared
 * preferences. Back and the toolbar home button share one exit path: non-subscribers see a ready
 * interstitial, whose callbacks finish the activity, or the activity finishes at once.
 */
package com.tormerio.billieeilishfakevideocall.ui.biography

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
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.SkuDetails
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import dev.shreyaspatil.MaterialDialog.MaterialDialog
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.databinding.ActivityBiographyBinding
import com.tormerio.billieeilishfakevideocall.model.AdsNetwork
import com.tormerio.billieeilishfakevideocall.model.ArtistApi
import com.tormerio.billieeilishfakevideocall.model.ArtistProfile
import com.tormerio.billieeilishfakevideocall.model.Configuration
import com.tormerio.billieeilishfakevideocall.ui.chat.ChatActivity
import com.tormerio.billieeilishfakevideocall.ui.ringing.RingingActivity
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

/**
 * Hilt injects the fields below, and the permission library supplies the
 * moveToRingingActivityWithPermissionCheck and two-argument result functions used here. The
 * activity is also the handler that BillingProcessor reports to.
 */
@AndroidEntryPoint(AppCompatActivity::class)
@RuntimePermissions
class BiographyActivity : Hilt_BiographyActivity(), BillingProcessor.IBillingHandler {

    /**
     * Provides connectivity checks, toasts and snackbars; it and sharedPreferences are first used
     * only after super.onCreate has returned.
     */
    @Inject
    lateinit var uiHelper: UiHelper
    /**
     * Supplies the ad network name and the ad unit ids under "adsnetwork", "admob_i", "admob_n",
     * "fan_i" and "fan_n"; a missing key reads back as the given default.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Artist names from the first configuration entry, and entries may themselves be null. It
     * stays null when offline or when the fetch fails, and then onCreate binds no profile.
     */
    private var names: List<String?>? = null
    /**
     * Set together with names from the same first configuration entry.
     */
    private var imageAllUrl: String? = null

    lateinit var binding: ActivityBiographyBinding
    /**
     * BottomSheetBehavior.from returns this same behavior again later in onCreate, so both
     * registered callbacks receive every state change.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Comes from the required "artist" extra and is forwarded unchanged under the same key to the
     * chat and ringing screens.
     */
    private lateinit var artist: ArtistApi

    /**
     * Created and initialized in onCreate and released in onDestroy; once its asynchronous setup
     * completes, it calls onBillingInitialized.
     */
    private lateinit var bp: BillingProcessor
    /**
     * Read once in onBillingInitialized and handed to SubscriptionDialog.
     */
    private var isSubscriptionUpdateSupported = false
    /**
     * Null until onBillingInitialized assigns it, so any back press before billing is ready counts
     * as unsubscribed and takes the ad path.
     */
    private var purchaseTransactionDetails: PurchaseInfo? = null
    private var subscriptionDialog: SubscriptionDialog? = null

    /**
     * Compared against AdsNetwork enum names in onBillingInitialized, initIntAds and the lifecycle
     * methods; a value matching none of them loads no ads, and exit then finishes directly.
     */
    private lateinit var adsNetwork: String

    // Admob
    var mAdmobInterstitialAd: InterstitialAd? = null
    /**
     * The native ad currently placed in the template, kept so that the next arrival or onDestroy
     * can destroy it.
     */
    private var admobNativeAd: NativeAd? = null

    // Fan
    private lateinit var fanInterstitialAd: com.facebook.ads.InterstitialAd

    // Inmobi
    private lateinit var ironSourceBanner: IronSourceBannerLayout

    /**
     * The order matters: the configuration fetch completes before names is read at the end, and
     * adsNetwork is set before any lifecycle or billing callback compares it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_biography
        )
        setSupportActionBar(binding.toolbar)

        // config
        if (!uiHelper.getConnectivityStatus()) {
            // Offline, the configuration is never requested, so names stays null and the profile
            // loop at the end does nothing.
            uiHelper.showToastNoInternet(this@BiographyActivity)
        } else {
            // runBlocking makes onCreate wait for the whole network call, which guarantees names
            // is already set when the matching loop below runs.
            runBlocking {
                initConfigurations()
            }
        }

        adsNetwork = sharedPreferences.getString("adsnetwork", "").toString()

        // initialize only starts the connection; the result arrives later through
        // onBillingInitialized, not here.
        bp = BillingProcessor.newBillingProcessor(this, resources.getString(R.string.play_console_license), this).apply {
            initialize()
        }

        // Throws if the launching intent has no "artist" extra, so every caller must supply one.
        artist = intent.getParcelableExtra("artist")!!

        // Bottom Sheet
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        // Default state, collapsed
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        // This callback only logs; the second one registered below drives the arrow icon.
        bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.d("BiographyActivity", "onStateChanged: ")
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("BiographyActivity", "onSlide: ")
            }
        })

        binding.title.text = artist.name

        binding.cardView.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in))

        binding.buttonBack.setOnClickListener {
            onBackPressed()
        }

        binding.buttonChat.setOnClickListener {
            // The trace stops as soon as startActivity returns, so it measures only the
            // synchronous launch call, not the chat screen's loading.
            val trace = Firebase.performance.newTrace("btnMessage")
            trace.start()

            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("artist", artist)
            startActivity(intent)

            trace.stop()
        }

        binding.buttonVideo.setOnClickListener {
            val trace = Firebase.performance.newTrace("btnVideo")
            trace.start()

            // Opens the ringing screen immediately when CAMERA and RECORD_AUDIO are both granted,
            // and otherwise requests them. In that case the outcome arrives later through
            // onRequestPermissionsResult, outside this trace.
            moveToRingingActivityWithPermissionCheck()

            trace.stop()
        }

        // The arrow points down only while the sheet is fully expanded, while collapsed and
        // settling both show it up. Released toward expanded, the sheet therefore shows up until
        // it settles, then down. Dragging and hidden leave the icon unchanged.
        BottomSheetBehavior.from(binding.bottomSheet).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        Log.d("BiographyActivity", "onStateChanged: ")
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.bottomSheetArrow.setImageResource(R.drawable.icn_chevron_up)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.bottomSheetArrow.setImageResource(R.drawable.icn_chevron_down)
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        binding.bottomSheetArrow.setImageResource(R.drawable.icn_chevron_up)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        Log.d("BiographyActivity", "onStateChanged: ")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("BiographyActivity", "onSlide: ")
            }
        })

        // Calls initArtistProfile once for every index whose name equals the artist's name.
        // Example: with names A, B, A and artist name A, it binds twice with identical data. A
        // null list or no match leaves the profile unbound.
        names?.indices?.forEach {
            if (artist.name == names?.get(it)) {
                // Every match uses the same static array resource plus this artist's imageUrl,
                // which must be non-null here or the call throws.
                initArtistProfile(
                    resources.getStringArray(R.array.artist).toList(),
                    artist.imageUrl!!
                )
            }
        }
    }

    /**
     * Reached only through the permission check wrapper, once both permissions are granted.
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    fun moveToRingingActivity() {
        val intent = Intent(this, RingingActivity::class.java)
        intent.putExtra("artist", artist)
        startActivity(intent)
    }

    /**
     * Runs when either permission is refused, and also when the rationale dialog's cancel button
     * calls request.cancel.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    fun onCameraDenied() {
        uiHelper.showSnackBarShort(this@BiographyActivity, getString(R.string.camera_permission_is_needed_to_perform_video_call))
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so one of its buttons always
     * decides: proceed asks the system again, and cancel ends in onCameraDenied.
     */
    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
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

    /**
     * Once the system stops showing the prompt, only the settings screen can grant the
     * permissions; the package URI opens this app's own details page there.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    fun onCameraNeverAskAgain() {
        MaterialDialog.Builder(this)
            .setTitle(getString(R.string.permission_needed))
            .setMessage(getString(R.string.camera_permission_is_needed_to_perform_video_call_please_allow_the_permission_in_the_application_s_setting))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.button_yes)) { dialogInterface, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
                dialogInterface.dismiss()
            }
            .setNegativeButton(getString(R.string.button_cancel)) { dialogInterface, _ ->
                uiHelper.showSnackBarShort(
                    this@BiographyActivity, getString(
                        R.string.camera_permission_is_needed_to_perform_video_call))
                dialogInterface.dismiss()
            }
            .build()
            .show()
    }

    /**
     * Forwards the result to the permission library's dispatcher, which calls
     * moveToRingingActivity, onCameraDenied or onCameraNeverAskAgain. Without this call, a granted
     * request would never open the ringing screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Starts an asynchronous refresh of owned purchases but reads the subscription state straight
     * away. It then sets up ads for the configured network only when hasSubscription is false.
     */
    override fun onBillingInitialized() {
        Log.d(javaClass.simpleName, "onBillingInitialized: ")
        isSubscriptionUpdateSupported = bp.isSubscriptionUpdateSupported

        bp.loadOwnedPurchasesFromGoogleAsync(object : BillingProcessor.IPurchasesResponseListener {
            override fun onPurchasesSuccess() {
                Log.d("BiographyActivity", "onPurchasesSuccess: ")
            }

            override fun onPurchasesError() {
                Log.d("BiographyActivity", "onPurchasesError: ")
            }
        })

        // Looked up with the product id held in the premium string resource; hasSubscription
        // depends only on this value's order id.
        purchaseTransactionDetails = bp.getSubscriptionPurchaseInfo(resources.getString(R.string.premium))

        // The list reference passed to SubscriptionDialog below is filled by the listing callback
        // whenever its response arrives, which may be after the dialog is built.
        val subscriptions = mutableListOf<SkuDetails>()
        bp.getSubscriptionListingDetailsAsync(resources.getString(R.string.premium), object : BillingProcessor.ISkuDetailsResponseListener {
            override fun onSkuDetailsResponse(products: List<SkuDetails>?) {
                if (products != null) {
                    subscriptions.addAll(products)
                } else {
                    Log.d("BiographyActivity", "onSkuDetailsResponse: Product is null.")
                }
            }

            override fun onSkuDetailsError(error: String?) {
                Log.d("BiographyActivity", "onSkuDetailsError: $error")
            }
        })

        subscriptionDialog = SubscriptionDialog(this@BiographyActivity, subscriptions, isSubscriptionUpdateSupported, bp)

        // At most one branch runs; a network name outside these three sets up no ads at all.
        if (!hasSubscription()) {
            if (adsNetwork == AdsNetwork.ADMOB.name) {
                // show the ad view
                binding.admobNativeTemplate.visibility = View.VISIBLE

                // Admob init
                MobileAds.initialize(this) { initializationStatus ->
                    val statusMap: Map<String, AdapterStatus> = initializationStatus.adapterStatusMap
                    // Logs each mediation adapter's description and latency, for diagnostics only.
                    for (adapterClass in statusMap.keys) {
                        val status = statusMap[adapterClass]
                        Log.d("BiographyActivity", "onBillingInitialized: " +
                                String.format("Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status!!.description, status.latency))
                    }

                    // Fetch Int Ad
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    // Keeps the loaded interstitial for initIntAds; after a failure it stays null,
                    // and back then finishes without showing an ad.
                    InterstitialAd.load(this@BiographyActivity, sharedPreferences.getString("admob_i", "").toString(), adRequest, object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdFailedToLoad: " + loadAdError.message)
                            mAdmobInterstitialAd = null
                        }

                        override fun onAdLoaded(adInterstitial: InterstitialAd) {
                            Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdLoaded: ")
                            mAdmobInterstitialAd = adInterstitial
                        }
                    })

                    MobileAds.initialize(this@BiographyActivity) { }

                    // Fetch Native Ad
                    val adLoader: AdLoader = AdLoader.Builder(this@BiographyActivity, sharedPreferences.getString("admob_n", "").toString())
                        .forNativeAd { nativeAd ->
                            val background = ColorDrawable(Color.WHITE)
                            val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(background).build()

                            val template = binding.admobNativeTemplate
                            template.setStyles(styles)
                            template.setNativeAd(nativeAd)
                            // Destroying the previous ad before replacing the reference means this
                            // field holds at most one live native ad.
                            admobNativeAd?.destroy()
                            admobNativeAd = nativeAd
                            // If the activity was already destroyed when this ad arrived,
                            // onDestroy has run and could not see it, so it is destroyed here.
                            if (isDestroyed) {
                                nativeAd.destroy()
                            }
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdLoaded() {
                                Log.d("BiographyActivity", "onBillingInitialized: onNativeAdLoaded: ")
                                super.onAdLoaded()
                            }

                            override fun onAdClicked() {
                                Log.d("BiographyActivity", "onBillingInitialized: onNativeAdClicked: ")
                                super.onAdClicked()
                            }

                            override fun onAdClosed() {
                                Log.d("BiographyActivity", "onBillingInitialized: onNativeAdClosed: ")
                                super.onAdClosed()
                            }

                            override fun onAdImpression() {
                                Log.d("BiographyActivity", "onBillingInitialized: onNativeAdImpression: ")
                                super.onAdImpression()
                            }

                            override fun onAdOpened() {
                                Log.d("BiographyActivity", "onBillingInitialized: onNativeAdOpened: ")
                                super.onAdOpened()
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) { // Handle the failure by logging, altering the UI, and so on.
                                Log.d("BiographyActivity", "onBillingInitialized: onNativeAdFailedToLoad: " + loadAdError.message)
                                // Hides the template, which was made visible before loading
                                // started, so no empty placeholder remains.
                                binding.admobNativeTemplate.visibility = View.GONE
                            }
                        })
                        .build()

                    // This requests up to three native ads. Each one that arrives replaces and
                    // destroys the ad shown in the same template.
                    adLoader.loadAds(AdRequest.Builder().build(), 3)

                }

            } else if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
                // show the ad view
                binding.nativeBannerAdContainer.visibility = View.VISIBLE

                // Fan init
                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE)
                AudienceNetworkAds.initialize(this)
                val initListener = AudienceNetworkAds.InitListener {
                    if (it.isSuccess) {
                        Log.d("BiographyActivity", "onBillingInitialized: init FAN " + AudienceNetworkAds.isInitialized(this))
                    } else {
                        Log.d("BiographyActivity", "onBillingInitialized: init FAN " + AudienceNetworkAds.isInitialized(this))
                    }
                }

                // Fetch Ads
                val interstitialAdListener = object : InterstitialAdListener {
                    override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
                        Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanAdLoaded: ")
                    }

                    override fun onError(ad: com.facebook.ads.Ad?, adError: com.facebook.ads.AdError?) {
                        Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanError: " + adError?.errorMessage)
                    }

                    override fun onAdClicked(ad: com.facebook.ads.Ad?) {
                        Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanAdClicked: ")
                    }

                    override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
                        Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanLoggingImpression: ")
                    }

                    override fun onInterstitialDisplayed(ad: com.facebook.ads.Ad?) {
                        Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanInterstitialDisplayed: ")
                    }

                    override fun onInterstitialDismissed(ad: com.facebook.ads.Ad?) {
                        Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanInterstitialDismissed: ")
                        // Closing the interstitial finishes the screen, completing the back
                        // navigation that showed it.
                        finish()
                    }
                }

                // Assigned only in this branch; initIntAds reads it whenever the network is
                // FACEBOOK_AUDIENCE_NETWORK.
                fanInterstitialAd = com.facebook.ads.InterstitialAd(this, sharedPreferences.getString("fan_i", "").toString())
                fanInterstitialAd.loadAd(fanInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build())


                // For native ad need some reference
                val nativeBannerAd = NativeBannerAd(this, sharedPreferences.getString("fan_n", "").toString())
                val nativeAdListener: NativeAdListener = object : NativeAdListener {
                    override fun onMediaDownloaded(ad: com.facebook.ads.Ad?) {
                        // Native ad finished downloading all assets
                        Log.d("BiographyActivity", "onBillingInitialized: (NATIVE) onFanMediaDownloaded: ")
                    }

                    override fun onError(ad: com.facebook.ads.Ad?, adError: com.facebook.ads.AdError?) {
                        // Native ad failed to load
                        Log.d("BiographyActivity", "onBillingInitialized: (NATIVE) onFanError: " + adError?.errorMessage)
                    }

                    override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
                        // Native ad is loaded and ready to be displayed
                        Log.d("BiographyActivity", "onBillingInitialized: (NATIVE) onFanAdLoaded: ")

                        // Ignores callbacks for any ad other than the one requested here.
                        if (nativeBannerAd == ad) {
                            // Clears any earlier registration before the views are registered
                            // again below.
                            nativeBannerAd.unregisterView()
                            // Add native ad to the native ad view.
                            val nativeAdLayout: NativeAdLayout = binding.nativeBannerAdContainer
                            val inflater: LayoutInflater = LayoutInflater.from(this@BiographyActivity)
                            // Inflating against the container without attaching gives the view
                            // matching layout params; it is then added explicitly.
                            val adView = inflater.inflate(R.layout.native_banner_ad_unit, nativeAdLayout, false) as LinearLayout
                            nativeAdLayout.addView(adView)

                            // Add the ad options view
                            val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.ad_choices_container)
                            val adOptionsView = AdOptionsView(this@BiographyActivity, nativeBannerAd, nativeAdLayout)
                            // Removing existing children first keeps a single options view if this
                            // callback runs more than once.
                            adChoicesContainer.removeAllViews()
                            adChoicesContainer.addView(adOptionsView, 0)


                            // Create native UI using the ad metadata.
                            val nativeAdIcon: MediaView = adView.findViewById(R.id.native_icon_view)
                            val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
                            val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
                            val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
                            val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

                            // Set the Text.
                            nativeAdCallToAction.text = nativeBannerAd.adCallToAction
                            // INVISIBLE rather than GONE keeps the button's space, so the row does
                            // not reflow when the ad has no call to action.
                            nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                            nativeAdTitle.text = nativeBannerAd.advertiserName
                            nativeAdSocialContext.text = nativeBannerAd.adSocialContext
                            sponsoredLabel.text = nativeBannerAd.sponsoredTranslation


                            // Register the Title and CTA button to listen for clicks.
                            val clickableViews: MutableList<View> = ArrayList()
                            clickableViews.add(nativeAdTitle)
                            clickableViews.add(nativeAdCallToAction)

                            // Only the title and the call-to-action button respond to clicks; the
                            // icon is passed separately as the ad's media view.
                            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews)
                        }

                    }

                    override fun onAdClicked(ad: com.facebook.ads.Ad?) {
                        // Native ad clicked
                        Log.d("BiographyActivity", "onBillingInitialized: (NATIVE) onFanAdClicked: ")
                    }

                    override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
                        // Native ad impression
                        Log.d("BiographyActivity", "onBillingInitialized: (NATIVE) onFanLoggingImpression: ")
                    }
                }

                // Rendering happens in onAdLoaded above; a load error only logs, which leaves the
                // container visible but empty.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())

            } else if (adsNetwork == AdsNetwork.INMOBI.name) {
                // Inmobi init
                IronSource.init(this,
                    resources.getString(R.string.iron_source_app_key)) {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInitializationComplete: ")
                }

                // Int ads listener
                IronSource.setInterstitialListener(object : InterstitialListener {
                    /**Invoked when Interstitial Ad is ready to be shown after load function was called.  */
                    override fun onInterstitialAdReady() {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdReady: ")
                    }

                    /**invoked when there is no Interstitial Ad available after calling load function.  */
                    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdLoadFailed: " + error?.errorMessage)
                    }

                    /** Invoked when the Interstitial Ad Unit has opened, and user left the application screen.
                     * This is the impression indication.
                     */
                    override fun onInterstitialAdOpened() {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdOpened: ")
                    }

                    /**
                     * Invoked when the ad is closed and the user is about to return to the application.
                     */
                    override fun onInterstitialAdClosed() {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdClosed: ")
                        // The banner is destroyed before finishing, as on the other exit paths for
                        // this network.
                        IronSource.destroyBanner(ironSourceBanner)
                        finish()
                    }

                    /** Invoked when the Interstitial ad was shown.  */
                    override fun onInterstitialAdShowSucceeded() {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdShowSucceeded: ")
                    }

                    /** Invoked when Interstitial ad failed to show.
                     * @param error - An object which represents the reason of showInterstitial failure.
                     */
                    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdShowFailed: " + error?.errorMessage)
                        IronSource.destroyBanner(ironSourceBanner)
                        finish()
                    }

                    /** Invoked when end user clicked on the interstitial ad  */
                    override fun onInterstitialAdClicked() {
                        Log.d("BiographyActivity", "onBillingInitialized: onIronSourceInterstitialAdClicked: ")
                    }
                })



                // show the ad view
                createIronSourceBanner()
                // initIntAds shows the interstitial loaded here on back press, but only if
                // IronSource reports it ready.
                IronSource.loadInterstitial()

            }
        }
    }

    /**
     * Nothing here sets purchaseTransactionDetails, so the user counts as unsubscribed unless
     * onBillingInitialized has run.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    /**
     * A purchase reported here does not update purchaseTransactionDetails, so hasSubscription
     * keeps its earlier value until billing initializes again.
     */
    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
        Log.d(javaClass.simpleName, "onProductPurchased: ")
    }

    override fun onPurchaseHistoryRestored() {
        Log.d(javaClass.simpleName, "onPurchaseHistoryRestored: ")
    }

    /**
     * IronSource receives pause and resume only when it is the configured network.
     */
    override fun onPause() {
        super.onPause()
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.onPause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.onResume(this)
            // Each resume builds a fresh banner. This also replaces one destroyed after the user
            // left the app through a banner.
            createIronSourceBanner()
        }
    }

    /**
     * For non-subscribers super is never called. initIntAds either shows an interstitial whose
     * callbacks finish the activity, or finishes at once.
     */
    override fun onBackPressed() {
        if (!hasSubscription()) {
            initIntAds()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar home button takes the same ad-gated exit as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Releases the billing processor and the last native ad before super.onDestroy runs.
     */
    override fun onDestroy() {
        if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
            binding.admobNativeTemplate.visibility = View.VISIBLE
        } else if (adsNetwork == AdsNetwork.INMOBI.name) {
            IronSource.destroyBanner(ironSourceBanner)
        }
        bp.release()
        admobNativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Create and load IronSource Banner ad
     */
    private fun createIronSourceBanner() {
        // Each call destroys the previous banner and replaces the stored reference with a new
        // LARGE banner. Later destroyBanner calls act on the newest one.
        if (::ironSourceBanner.isInitialized) IronSource.destroyBanner(ironSourceBanner)
        // The banner container is made visible only in onBannerAdLoaded, once a banner has
        // actually loaded.
        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.LARGE)
        ironSourceBanner.let {
            // set the banner listener
            it.bannerListener = object : BannerListener {
                override fun onBannerAdLoaded() {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceBannerAdLoaded: ")
                    binding.ironSourceBannerContainer.visibility = View.VISIBLE
                }

                override fun onBannerAdLoadFailed(error: IronSourceError?) {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceBannerAdLoadFailed: " + error?.errorMessage)
                }

                override fun onBannerAdClicked() {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceBannerAdClicked: ")
                }

                override fun onBannerAdScreenPresented() {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceBannerAdScreenPresented: ")
                }

                override fun onBannerAdScreenDismissed() {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceBannerAdScreenDismissed: ")
                }

                override fun onBannerAdLeftApplication() {
                    Log.d("BiographyActivity", "onBillingInitialized: onIronSourceBannerAdLeftApplication: ")
                    // The destroyed banner is replaced the next time onResume runs.
                    IronSource.destroyBanner(ironSourceBanner)
                }
            }
            IronSource.loadBanner(it)
            // Inserted at index 0 of the container, at full width and wrap-content height.
            binding.ironSourceBannerContainer.addView(it, 0, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * This runs only when connectivity was reported. On a failed request or response, or an
     * exception while reading the body, it shows a toast and leaves names and imageAllUrl unchanged.
     */
    private suspend fun initConfigurations() {
        // Any exception while building the client or making the request returns early with a
        // toast.
        val response = try {
            RetrofitBuilder(RetrofitBuilder.CONFIG_SERVER)
                .buildRetrofit()
                .getConfiguration()
        } catch (e: Exception) {
            // An unreachable server or a timeout fails like a non-successful response.
            uiHelper.showToastShortFailedToRetrieveData(this@BiographyActivity)
            return
        }
        if (response.isSuccessful) {
            try {
                val configuration: Configuration? = response.body()
                // Uses only the first configuration entry. Example: if its videos carry artist
                // names A and null, names becomes [A, null]. A null body or an empty configuration
                // sets names to null.
                this.names = configuration?.firstOrNull()?.videos?.map { it?.artistName }
                this.imageAllUrl = configuration?.firstOrNull()?.imageAllUrl
            } catch (e: Exception) {
                uiHelper.showToastShortFailedToRetrieveData(this@BiographyActivity)
            }
        } else {
            uiHelper.showToastShortFailedToRetrieveData(this@BiographyActivity)
        }
    }

    /**
     * Picks the exit path by network: each branch either shows a ready interstitial, whose
     * callbacks finish the activity, or finishes immediately.
     */
    private fun initIntAds() {
        if (adsNetwork == AdsNetwork.ADMOB.name) {
            if (mAdmobInterstitialAd != null) {
                // Every callback except impression finishes the activity.
                // onAdShowedFullScreenContent also clears the stored ad, so it cannot be shown a
                // second time.
                mAdmobInterstitialAd?.show(this)
                mAdmobInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdClicked: ")
                        finish()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdImpression: ")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdDismissedFullScreenContent: ")
                        finish()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdFailedToShowFullScreenContent: " + adError.message)
                        finish()
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("BiographyActivity", "onBillingInitialized: onInterstitialAdShowedFullScreenContent: ")
                        mAdmobInterstitialAd = null
                        finish()
                    }
                }
            } else {
                Log.d("BiographyActivity", "onBillingInitialized: Admob interstitial ad wasn't ready yet.")
                finish()
            }
        } else if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
            // Shows only an ad that has finished loading; its dismissal callback in
            // onBillingInitialized then finishes the activity.
            if (fanInterstitialAd.isAdLoaded()) {
                fanInterstitialAd.show()
            } else {
                finish()
            }
        } else if (adsNetwork == AdsNetwork.INMOBI.name) {
            // When no interstitial is ready, the banner is destroyed and the screen finishes
            // without an ad.
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial()
            } else {
                IronSource.destroyBanner(ironSourceBanner)
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * entries must hold at least four strings, in the order ArtistProfile takes them after the
     * image URL; a shorter list throws IndexOutOfBoundsException.
     */
    private fun initArtistProfile(
        entries: List<String>,
        imageUrl: String
    ) {
        val artistProfile = ArtistProfile(
            imageUrl,
            entries[0],
            entries[1],
            entries[2],
            entries[3]
        )
        binding.apply {
            // Inside apply, the binding is the nearer receiver, so this sets the layout's artist
            // variable rather than the activity's artist field.
            artist = artistProfile
        }
    }

    /**
     * True only when a purchase record for the premium product exists and carries an order id. A
     * missing record, or a record with a null order id, counts as unsubscribed.
     */
    private fun hasSubscription(): Boolean = purchaseTransactionDetails?.purchaseData?.orderId != null

}
