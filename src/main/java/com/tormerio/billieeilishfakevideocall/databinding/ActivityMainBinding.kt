/*
 * View binding for the main screen. Each view is found once by id when the binding is built, so a
 * layout without one of these ids throws then rather than on first use. inflate builds the layout
 * without a parent and passes it to bind, and getRoot returns that same view.
 */
package com.tormerio.billieeilishfakevideocall.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.tormerio.billieeilishfakevideocall.R

/**
 * Binding of layout activity_main.
 */
class ActivityMainBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * All fields are vals, so the binding never swaps a view after it is built.
     */
    val nestedScrollView: NestedScrollView = rootView.findViewById(R.id.nested_scroll_view)
    val btnMeetArtist: Button = rootView.findViewById(R.id.btn_meet_artist)
    val cardPremium: CardView = rootView.findViewById(R.id.card_premium)
    val btnPremium: Button = rootView.findViewById(R.id.btn_premium)
    val admobNativeTemplate: TemplateView = rootView.findViewById(R.id.admob_native_template)
    val fanNativeBannerAdContainer: NativeAdLayout = rootView.findViewById(R.id.fan_native_banner_ad_container)
    val ironSourceBannerContainer: FrameLayout = rootView.findViewById(R.id.iron_source_banner_container)
    val btnMoreApps: Button = rootView.findViewById(R.id.btn_more_apps)
    val btnQuit: Button = rootView.findViewById(R.id.btn_quit)
    val rvMoreApps: RecyclerView = rootView.findViewById(R.id.rv_more_apps)
    val fabReview: ExtendedFloatingActionButton = rootView.findViewById(R.id.fab_review)
    val fabShare: ExtendedFloatingActionButton = rootView.findViewById(R.id.fab_share)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Both factories end in the private constructor, which is the only place lookups happen.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            bind(inflater.inflate(R.layout.activity_main, null, false))

        @JvmStatic
        fun bind(view: View): ActivityMainBinding = ActivityMainBinding(view)
    }
}
