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

/**
 * Loads launcher activities in the background and caches the last delivered list.
 */
public class AppLoader extends AsyncTaskLoader<ArrayList<AppItem>> {
	ArrayList<AppItem> cachedApps;
	PackageChangeReceiver receiver;

	public AppLoader(Context context) {
		super(context);
	}

	@Override
	public void f(ArrayList<AppItem> data) {
		// The result is cached before being passed on, so a later restart can redeliver it.
		if (k()) {
			if (data != null)
				onAppsReady(data);
		}

		cachedApps = data;

		if (l()) {
			super.f(data);
		}
		if (data != null)
			onAppsReady(data);
	}

	/**
	 * Adds one item per launcher activity, so an app with several launcher activities appears more
	 * than once.
	 */
	@Override
	public ArrayList<AppItem> E() {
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

		// String.compareTo is case-sensitive, so labels starting with uppercase letters sort
		// before lowercase ones.
		Collections.sort(items, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem lhs, AppItem rhs) {
				return lhs.getLabel().toString().compareTo(rhs.getLabel().toString());
			}
		});

		return items;
	}

	@Override
	public void F(ArrayList<AppItem> apps) {
		super.F(apps);

		onAppsReady(apps);
	}

	/**
	 * Hook for subclasses, called whenever a list is delivered or released. It does nothing here.
	 */
	protected void onAppsReady(ArrayList<AppItem> apps) {

	}

	@Override
	protected void q() {
		s();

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
	protected void r() {
		if (cachedApps != null) {
			f(cachedApps);
		}

		if (receiver == null) {
			receiver = new PackageChangeReceiver(this);
		}

		if (y() || cachedApps == null) {
			h();
		}
	}

	@Override
	protected void s() {
		b();
	}
}
