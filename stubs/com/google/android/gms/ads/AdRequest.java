// Plain stand-in for the Google Mobile Ads service (play-services-ads), not the real SDK: it
// serves no ad. Only the members this app calls are here.
package com.google.android.gms.ads;

/** An ad request; the stand-in answers every request with no ad. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Ignores the ID, which the real builder records.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
