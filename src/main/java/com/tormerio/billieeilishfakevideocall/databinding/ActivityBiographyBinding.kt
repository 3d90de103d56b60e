/*
 * View binding for the biography screen. Like the other bindings it resolves each view once by id
 * in its constructor. It also owns four private profile text views that only the artist property
 * writes, so callers set a profile as one value instead of filling the views one by one.
 */
package com.tormerio.billieeilishfakevideocall.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.TemplateView
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.model.ArtistProfile

/**
 * Binding of layout activity_biography; [artist] fills the bottom sheet's profile views.
 */
class ActivityBiographyBinding private constructor(private val rootView: View) : ViewBinding {
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val title: TextView = rootView.findViewById(R.id.title)
    val cardView: CardView = rootView.findViewById(R.id.card_view)
    val buttonChat: Button = rootView.findViewById(R.id.button_chat)
    val buttonVideo: Button = rootView.findViewById(R.id.button_video)
    val buttonBack: Button = rootView.findViewById(R.id.button_back)
    val admobNativeTemplate: TemplateView = rootView.findViewById(R.id.admob_native_template)
    val nativeBannerAdContainer: NativeAdLayout = rootView.findViewById(R.id.native_banner_ad_container)
    val ironSourceBannerContainer: FrameLayout = rootView.findViewById(R.id.iron_source_banner_container)
    val bottomSheet: LinearLayout = rootView.findViewById(R.id.bottom_sheet)
    val bottomSheetArrow: ImageView = rootView.findViewById(R.id.bottom_sheet_arrow)
    /**
     * These stay private so the profile texts change only through artist and keep in step with it.
     */
    private val artistOccupation: TextView = rootView.findViewById(R.id.artist_occupation)
    private val artistGenre: TextView = rootView.findViewById(R.id.artist_genre)
    private val artistHomeTown: TextView = rootView.findViewById(R.id.artist_home_town)
    private val artistAbout: TextView = rootView.findViewById(R.id.artist_about)

    /**
     * Setting null clears all four texts, because each safe call yields null and a TextView shows
     * null as empty text. Reading artist returns the last value set; the views are never read
     * back.
     */
    var artist: ArtistProfile? = null
        set(value) {
            field = value
            artistOccupation.text = value?.occupation
            artistGenre.text = value?.genre
            artistHomeTown.text = value?.homeTown
            artistAbout.text = value?.about
        }

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The layout is inflated with no parent, so its root params apply only once the caller
         * attaches it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBiographyBinding =
            bind(inflater.inflate(R.layout.activity_biography, null, false))

        @JvmStatic
        fun bind(view: View): ActivityBiographyBinding = ActivityBiographyBinding(view)
    }
}
