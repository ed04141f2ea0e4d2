// Plain stand-in for the Google Mobile Ads service (play-services-ads), not the real SDK: it
// serves no ad. Only the members this app calls are here.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner ad view that stays empty (see BaseAdView). */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context, null);
    }

    /**
     * Ignored; the real view needs a size before loading.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void destroy() {
        setAdListener(null);
    }
}
