// Stand-in for Google Mobile Ads (not served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /**
     * A fixed text here; in the SDK this returns a response info object.
     */
    public String getResponseInfo() {
        return "no ad unit id";
    }

    /** What a load answers: an empty unit id is an error, any other loads a blank ad. */
    public static LoadAdError forUnit(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError("Invalid ad unit id") : null;
    }
}
