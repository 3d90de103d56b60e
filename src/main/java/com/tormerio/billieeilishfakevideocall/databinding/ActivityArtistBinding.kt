/*
 * View binding for the artist screen. The private constructor looks every view up once by id, and
 * each lookup is assigned to a non-null type, so a layout lacking one of these ids throws when the
 * binding is built rather than later. inflate creates the layout without a parent and hands it to
 * bind.
 */
package com.tormerio.billieeilishfakevideocall.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.material.tabs.TabLayout
import com.tormerio.billieeilishfakevideocall.R

/**
 * Binding of layout activity_artist.
 */
class ActivityArtistBinding private constructor(private val rootView: View) : ViewBinding {
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val btnBack: Button = rootView.findViewById(R.id.btn_back)
    val premium: Button = rootView.findViewById(R.id.premium)
    val tabLayout: TabLayout = rootView.findViewById(R.id.tab_layout)
    val viewPager: ViewPager = rootView.findViewById(R.id.view_pager)
    val admobNativeTemplate: TemplateView = rootView.findViewById(R.id.admob_native_template)
    val nativeBannerAdContainerTop: NativeAdLayout = rootView.findViewById(R.id.native_banner_ad_container_top)
    val nativeBannerAdContainerBottom: NativeAdLayout = rootView.findViewById(R.id.native_banner_ad_container_bottom)
    val ironSourceBannerContainer: FrameLayout = rootView.findViewById(R.id.iron_source_banner_container)

    /**
     * Returns the view given to bind, which is the layout root when it comes through inflate.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * With a null parent the root's XML layout params are not applied until the caller
         * attaches it, for example through setContentView.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityArtistBinding =
            bind(inflater.inflate(R.layout.activity_artist, null, false))

        @JvmStatic
        fun bind(view: View): ActivityArtistBinding = ActivityArtistBinding(view)
    }
}
