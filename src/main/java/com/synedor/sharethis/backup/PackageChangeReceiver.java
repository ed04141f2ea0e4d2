/*
 * Tells an AppsLoader when apps change: every broadcast it receives simply calls the loader's
 * onContentChanged, without looking at the intent. It registers itself on the loader's context in
 * its constructor, so creating it is enough to start listening.
 */
package com.synedor.sharethis.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class PackageChangeReceiver extends BroadcastReceiver {
   private final AppsLoader loader;

   @Override
   public void onReceive(Context context, Intent intent) {
      this.loader.onContentChanged();
   }

   public PackageChangeReceiver(AppsLoader loader) {
      super();
      this.loader = loader;
      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
      intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
      // Package added, removed and changed broadcasts carry a package: data URI, and a filter
      // without this scheme would not match them.
      intentFilter.addDataScheme("package");
      this.loader.getContext().registerReceiver(this, intentFilter);
      // Apps on external storage becoming (un)available
      IntentFilter fs = new IntentFilter();
      fs.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
      fs.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
      // These broadcasts carry no data URI, so they need a separate filter with no scheme; the
      // same receiver ends up registered twice.
      this.loader.getContext().registerReceiver(this, fs);
   }
}
