/*
 * Callback LocationSettingsHelper invokes once location settings are satisfied.
 */
package com.synedor.sharethis.hotspot;

public interface LocationSettingsListener {
    void onLocationSettingsSatisfied();
}
