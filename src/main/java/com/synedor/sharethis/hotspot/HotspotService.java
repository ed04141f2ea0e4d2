/*
 * Runs the hotspot in a service that is both started and bound. onCreate picks the manager by
 * platform release. onStartCommand maps the three action strings to start, start after location
 * was granted, or stop. hotspotListener relays the manager's outcome to whichever
 * HotspotStateCallback was registered through the binder. The callback is dropped on unbind, so
 * results that arrive while no activity is bound are not delivered. Stopping leaves the
 * foreground, cancels the notification and ends the service.
 */
package com.synedor.sharethis.hotspot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.location.LocationManagerCompat;

/**
 * Owns the hotspot: starts and stops it on the actions "toggle_hotspot", "location_access_granted"
 * and "hotspot_stop", runs in the foreground with the STOP notification meanwhile, and forwards
 * the managers' results to the bound HotspotStateCallback.
 */
public class HotspotService extends Service {

    /**
     * The same binder is returned to every client; its getService hands back this instance so the
     * client can call registerCallback.
     */
    private final IBinder binder = new HotspotBinder();
    /**
     * Set by registerCallback and cleared in onUnbind; every use checks it for null first.
     */
    private HotspotStateCallback callback;
    private BaseHotspotManager hotspotManager;
    private NotificationHelper notificationHelper;

    public class HotspotBinder extends Binder {
        public HotspotService getService() {
            return HotspotService.this;
        }
    }

    /**
     * Manager results go to the callback only while one is registered (the activity is bound).
     */
    private final HotspotListener hotspotListener = new HotspotListener() {
        @Override
        public void onHotspotStarted(WifiConfiguration configuration) {
            if (callback != null) callback.onApConfigSet(configuration);
        }

        @Override
        public void onHotspotFailed() {
            // A failed start leaves the foreground state that startHotspot entered, and its
            // notification is removed with it.
            stopForeground(true);
            if (callback != null) callback.onApFailed();
        }

        @Override
        public void onHotspotStopped() {
            if (callback != null) callback.onApStopped();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        // The local-only hotspot API exists from O on; older releases use the reflective manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hotspotManager = new LocalOnlyHotspotManager(this, hotspotListener);
        } else {
            hotspotManager = new BaseHotspotManager(this, hotspotListener);
        }
    }

    public void registerCallback(HotspotStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        callback = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A restart with no intent, or an intent without an action, does nothing, and the service
        // asks not to be restarted.
        if (action == null) return START_NOT_STICKY;
        switch (action) {
            case "toggle_hotspot":
                if (hotspotManager.isHotspotEnabled()) {
                    // Already running (the activity came back): hand over the current config.
                    if (callback != null) callback.onApConfigUpdated(hotspotManager.getHotspotConfig());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLocationEnabled()) {
                    // The local-only hotspot needs location on; the activity asks the user.
                    if (callback != null) callback.onLocationSettingsRequired();
                } else {
                    startHotspot();
                }
                break;
            case "location_access_granted":
                // Sent after the user has turned location on; the enabled check keeps a repeated
                // grant from starting a second hotspot.
                if (!hotspotManager.isHotspotEnabled()) startHotspot();
                break;
            case "hotspot_stop":
                // The hotspot stops first, then the foreground state and the notification go, and
                // stopSelf ends the service.
                hotspotManager.stopHotspot();
                stopForeground(true);
                notificationHelper.cancelNotification();
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location off, which on O and later sends
        // toggle_hotspot to onLocationSettingsRequired.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    private void startHotspot() {
        Log.d("HotspotService", "Starting hotspot");
        // The service goes foreground before the start request, so its notification is up for the
        // whole time the hotspot may run.
        startForeground(666, notificationHelper.buildNotification());
        hotspotManager.startHotspot();
    }
}
