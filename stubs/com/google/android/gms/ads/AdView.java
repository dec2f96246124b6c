// Stand-in for Google's AdView (ads are not rebuilt): a plain view that shows it is there and
// keeps the last request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the request only; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
