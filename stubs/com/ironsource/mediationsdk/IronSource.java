// Stand-in for the IronSource mediation SDK (not served): blank banners and interstitials answered later on
// the main looper; an empty app key answers load errors; no network.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static void init(Activity activity, String key, InitializationListener listener) {
        appKey = key;
        later(listener::onInitializationComplete);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        later(() -> {
            if (banner.getBannerListener() == null) return; // destroyed
            if (appKey == null || appKey.isEmpty()) {
                banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError("Missing app key"));
            } else {
                banner.showBlankAd();
                banner.getBannerListener().onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialReady = false;
        later(() -> {
            boolean ready = appKey != null && !appKey.isEmpty();
            interstitialReady = ready;
            if (interstitialListener == null) return;
            if (ready) interstitialListener.onInterstitialAdReady();
            else interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("Missing app key"));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * No screen opens: opened, succeeded and closed come in one post, while the SDK reports closed
     * only when the user closes the ad.
     */
    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        later(() -> {
            if (listener == null) return;
            if (!interstitialReady) {
                listener.onInterstitialAdShowFailed(new IronSourceError("No interstitial ready"));
                return;
            }
            interstitialReady = false;
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    /**
     * Empty here; the SDK uses these calls to follow the activity's lifecycle.
     */
    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
