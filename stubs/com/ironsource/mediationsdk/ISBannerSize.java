// Stand-in for the IronSource mediation SDK (not served).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);

    final int width;
    final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
