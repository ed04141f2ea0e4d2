/*
 * Keeps one static screen flag that is shared by every instance and read directly by other
 * classes; any action other than SCREEN_ON or SCREEN_OFF leaves it unchanged.
 */
package com.velsaRix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records whether the screen is off. VideoPlayerActivity registers it for SCREEN_ON and
 * SCREEN_OFF and reads screenOff in onPause and onResume.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * False until the first SCREEN_OFF arrives.
     */
    public static boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOff = false;
        }
    }
}
