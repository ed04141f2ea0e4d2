/*
 * Builds one AppItem per launcher activity in the background, so an app with two launcher
 * activities appears twice, then sorts the items by label. The last result is cached:
 * onStartLoading redelivers it and forces a new load only when there is no cache or a content
 * change was flagged. A PackageChangeReceiver is created with this loader on start and
 * unregistered on reset. onAppsReady is an empty hook called with delivered, cancelled or released
 * lists.
 */
package com.synedor.sharethis.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.loader.content.AsyncTaskLoader;

import com.synedor.sharethis.PackageChangeReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLoader extends AsyncTaskLoader<ArrayList<AppItem>> {
	ArrayList<AppItem> cachedApps;
	PackageChangeReceiver receiver;

	public AppLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(ArrayList<AppItem> data) {
		if (isReset()) {
			if (data != null)
				onAppsReady(data);
		}

		// Kept so onStartLoading can redeliver without querying again.
		cachedApps = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
		if (data != null)
			onAppsReady(data);
	}

	@Override
	public ArrayList<AppItem> loadInBackground() {
		ArrayList<AppItem> items = new ArrayList<>();

		PackageManager pm = getContext().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveList = pm.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo info : resolveList) {
			AppItem item = new AppItem();
			item.label = info.loadLabel(pm);
			item.packageName = info.activityInfo.packageName;
			item.icon = info.loadIcon(pm);
			items.add(item);
		}

		Collections.sort(items, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem lhs, AppItem rhs) {
				// String.compareTo is case-sensitive, so "Zoom" sorts before "camera".
				return lhs.getLabel().toString().compareTo(rhs.getLabel().toString());
			}
		});

		return items;
	}

	@Override
	public void onCanceled(ArrayList<AppItem> apps) {
		super.onCanceled(apps);

		onAppsReady(apps);
	}

	protected void onAppsReady(ArrayList<AppItem> apps) {

	}

	@Override
	protected void onReset() {
		onStopLoading();

		if (cachedApps != null) {
			onAppsReady(cachedApps);
			cachedApps = null;
		}

		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onStartLoading() {
		if (cachedApps != null) {
			deliverResult(cachedApps);
		}

		if (receiver == null) {
			receiver = new PackageChangeReceiver(this);
		}

		// takeContentChanged also clears the flag, so one flagged change triggers one reload.
		if (takeContentChanged() || cachedApps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Cancels an in-flight background load; its result then reaches onCanceled.
		cancelLoad();
	}
}
