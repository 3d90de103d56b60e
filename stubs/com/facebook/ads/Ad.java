// Stand-in for Meta Audience Network (not served).
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
