/*
 * Activity result contract that launches ScanNearByDevice and turns its reply into a
 * ScanNearByDeviceResult. createIntent delegates to buildIntent, which builds a plain explicit
 * intent with no extras.
 */
package com.synedor.sharethis.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.contract.ActivityResultContract;

import com.synedor.sharethis.model.ScanNearByDeviceResult;

public final class ScanNearByDeviceContract extends ActivityResultContract<Integer, ScanNearByDeviceResult> {
    @Override
    public Intent createIntent(Context context, Integer input) {
        return buildIntent(context, input.intValue());
    }

    public Intent buildIntent(Context context, int input) {
        return new Intent(context, ScanNearByDevice.class);
    }

    @Override
    public ScanNearByDeviceResult parseResult(int resultCode, Intent intent) {
        // A cancelled or empty reply still yields a result object. ok is false, and every field is
        // null when intent is null.
        boolean resultOk = resultCode == Activity.RESULT_OK;
        String port = intent != null ? intent.getStringExtra("port") : null;
        Log.d("POSTSCANResult:", "Port is " + port);
        return new ScanNearByDeviceResult(resultOk, port, intent != null ? intent.getStringExtra("ipAddress") : null, intent != null ? intent.getStringExtra("SSID") : null);
    }
}
