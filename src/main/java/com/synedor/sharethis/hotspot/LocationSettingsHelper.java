/*
 * Asks Google Play services whether the device's location settings meet a high-accuracy location
 * request, and calls back the hosting activity when they do. checkLocationSettings builds the
 * request and stores the resulting task. addSettingsListener then attaches the completion handler,
 * which either notifies the listener or, when the status is RESOLUTION_REQUIRED, shows the system
 * resolution dialog with request code 101. Other status codes, and a dialog that cannot be
 * started, end without any callback.
 */
package com.synedor.sharethis.hotspot;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationSettingsHelper {

    private final Activity activity;
    private final LocationSettingsListener listener;

    private Task<LocationSettingsResponse> settingsTask;

    /**
     * The activity must implement LocationSettingsListener, or this cast throws ClassCastException
     * at construction.
     */
    public LocationSettingsHelper(Activity activity) {
        this.activity = activity;
        listener = (LocationSettingsListener) activity;
    }

    private void addSettingsListener() {
        settingsTask.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult with ApiException.class rethrows a task failure of that type so
                    // its status code can be examined.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    listener.onLocationSettingsSatisfied();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // The dialog's outcome is delivered to the activity's
                                // onActivityResult under request code 101, not to this helper.
                                resolvable.startResolutionForResult(activity, 101);
                            } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                            }
                            break;
                    }
                }
            }
        });
    }

    public void checkLocationSettings() {
        LocationRequest locationRequest = new LocationRequest();
        // setInterval and setFastestInterval take milliseconds, and setSmallestDisplacement takes
        // metres.
        locationRequest.setInterval(10);
        locationRequest.setSmallestDisplacement(10);
        locationRequest.setFastestInterval(10);
        locationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // The check runs asynchronously; a listener attached after the task completes is still
        // called, so attaching it afterwards loses no result.
        settingsTask = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        addSettingsListener();
    }
}
