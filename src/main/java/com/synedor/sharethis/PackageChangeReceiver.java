/*
 * Tells an AppLoader to reload whenever installed apps change. The constructor registers the
 * receiver at once on the loader's context. Each broadcast, whatever its action, triggers the same
 * onContentChanged call.
 */
package com.synedor.sharethis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.synedor.sharethis.applist.AppLoader;

public class PackageChangeReceiver extends BroadcastReceiver {
    final AppLoader listener;
    public PackageChangeReceiver(AppLoader listener) {
        this.listener = listener;
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, while the external-apps broadcasts carry none,
        // hence the second filter without a scheme.
        packageFilter.addDataScheme("package");
        listener.getContext().registerReceiver(this, packageFilter);

        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        listener.getContext().registerReceiver(this, sdFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onContentChanged();
    }

}
