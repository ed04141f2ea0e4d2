// Plain stand-in for the Google Mobile Ads service (play-services-ads), not the real SDK: it
// serves no ad. Only the members this app calls are here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view in place of an ad. loadAd never fetches anything: like a real request that
 * finds no ad, it reports onAdFailedToLoad(3, no fill) to the listener set at that time, posted
 * to the main thread after the call returns.
 */
public class BaseAdView extends FrameLayout {

    private AdListener adListener;

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Ignores the request; a listener cleared by destroy before the post runs gets no callback.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }
}
