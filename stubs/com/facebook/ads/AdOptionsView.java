// Stand-in for Meta Audience Network (not served): the ad's options mark.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
        // Shows a fixed letter where the library shows the ad choices icon.
        setText("i");
    }
}
