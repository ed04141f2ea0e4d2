// Plain stand-in for the Google Mobile Ads service (play-services-ads), not the real SDK: it
// serves no ad. Only the members this app calls are here.
package com.google.android.gms.ads;

/** An ad's size; the stand-in shows no ad, so the size is only carried. */
public final class AdSize {

    /** Full width, height chosen by the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * Carries no dimensions, unlike the real class.
     */
    private AdSize() {
    }
}
