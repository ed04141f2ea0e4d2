// Plain stand-in for the Google Mobile Ads service (play-services-ads), not the real SDK: it
// serves no ad. Only the members this app calls or overrides are here.
package com.google.android.gms.ads;

/** Receives the ad's life-cycle events; every callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
