// Plain stand-in for the Google Mobile Ads service (play-services-ads), not the real SDK: it
// serves no ad. Only the members this app calls are here.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** An ad request; it only carries the test device ids it was built with. */
public final class AdRequest {

    final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
