// Stand-in for Meta Audience Network (not served): a plain view for the ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a grey fill; the real view draws the ad's media.
        setBackgroundColor(0xFFBDBDBD);
    }
}
