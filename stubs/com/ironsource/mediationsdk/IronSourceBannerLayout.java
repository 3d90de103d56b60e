// Stand-in for the IronSource mediation SDK (not served): a plain banner view that shows a blank ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setMinimumHeight(size.height);
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    /**
     * A fixed label stands in for the banner creative the SDK renders.
     */
    void showBlankAd() {
        TextView label = new TextView(getContext());
        label.setText("Ad");
        addView(label);
    }

    void destroy() {
        bannerListener = null;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
