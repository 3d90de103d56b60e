// Stand-in for Google Mobile Ads (not served): initialization answers later on the main looper, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Always one ready adapter with zero latency; the SDK reports each adapter's own state.
        InitializationStatus status = () -> Collections.singletonMap(
                "com.google.android.gms.ads.MobileAds", new AdapterStatus("Ready (stand-in)", 0));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** Posts an answer on the main looper, as the real SDK answers later. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
