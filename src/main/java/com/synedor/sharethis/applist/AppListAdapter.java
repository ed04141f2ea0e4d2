/*
 * Binds AppItem rows to grid cells that show the icon, a shortened label and a check mark when
 * selected. A cell click finds the app's installed APK by rebuilding a map from package name to
 * publicSourceDir path. It wraps that file in a FileItem named after the label and passes it, with
 * APP_TYPE, to the context cast to SelectionListener. Selection lives in two places: each AppItem
 * keeps it across rebinds, and onBindViewHolder copies it into the holder, which the click handler
 * toggles.
 */
package com.synedor.sharethis.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;
import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.SelectionListener;
import com.synedor.sharethis.activity.FileSendActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
	/**
	 * One Bundle is created per adapter and handed by reference to every holder on bind.
	 */
	Bundle extras = new Bundle();
	private List<AppItem> apps;
	Context context;
	SelectionListener listener;


	public AppListAdapter(List<AppItem> apps, Context context, PackageManager pm) {
		this.apps = apps;
		this.context = context;
	}

	/**
	 * Maps package name to absolute APK path for every installed package whose source file exists.
	 * A package whose info lookup throws is logged and left out, and a null or empty package list
	 * gives an empty map.
	 */
	private HashMap<String, String> getPackageApkPaths(Context con) {
		HashMap<String, String> apks = new HashMap<>();
		List<PackageInfo> packageInfos = con.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		if (hasPackages(packageInfos)) {
			for (PackageInfo packageInfo : packageInfos) {
				try {
					ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
					final File appFile = new File(appInfo.publicSourceDir);
					if (appFile.exists()) {
						apks.put(packageInfo.packageName, appFile.getAbsolutePath());
					}
				} catch (Exception e) {
					Log.d("Package", packageInfo.packageName + "not Found");
				}

			}
		}
		return apks;
	}

	private boolean hasPackages(List<PackageInfo> packages) {
		return packages != null && !packages.isEmpty();
	}


	@Override
	public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_app, parent, false);
		AppViewHolder vh = new AppViewHolder(v);
		v.setTag(vh);
		return vh;
	}

	@Override
	public void onViewAttachedToWindow(AppViewHolder holder) {
	}

	@Override
	public void onViewDetachedFromWindow(final AppViewHolder holder) {
		super.onViewDetachedFromWindow(holder);

	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView rv) {
		super.onAttachedToRecyclerView(rv);
	}

	/**
	 * Rebuilds the whole package map on every call. Returns null when the package has no APK
	 * file in the map or the file no longer exists.
	 */
	public File getApkFile(Context con, String packageName) {
		HashMap<String, String> list = getPackageApkPaths(con);
		if (!list.containsKey(packageName)) {
			return null;
		}
		File f = new File(list.get(packageName));
		if (f.exists()) {
			return f;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(AppViewHolder holder, int position) {
		AppItem app = apps.get(position);
		// The label must be a String instance, since any other CharSequence makes this cast throw.
		String appLabel = (String) app.label;
		// Labels of up to 11 characters show whole; longer ones keep 10 characters plus "..", so
		// "Calculator Pro" shows as "Calculator..".
		if (appLabel.length() < 12) holder.labelView.setText(appLabel);
		else {
			String shortLabel = appLabel.substring(0, 10) + "..";
			holder.labelView.setText(shortLabel);
		}
		holder.packageName = app.getPackageName().toString();
		holder.appLabel = appLabel;
		// Assigns the item's flag to the holder and branches on it; INVISIBLE rather than GONE
		// keeps the check mark's space, so the cell layout does not shift.
		if (holder.selected = app.isSelected() == true) {
			app.setSelected(true);
			holder.checkBox.setVisibility(View.VISIBLE);

		} else {
			app.setSelected(false);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		holder.iconView.setImageDrawable(app.getIcon());
		holder.context = context;
		holder.extras = extras;
		// The click handler indexes apps with this position captured at bind time.
		holder.position = position;

	}

	/**
	 * Keeps the cell's views plus the per-row values copied in onBindViewHolder, which the click
	 * handler reads.
	 */
	public class AppViewHolder extends RecyclerView.ViewHolder {
		public ImageView checkBox;
		protected ImageView iconView;
		protected TextView labelView;
		protected Context context;
		protected Bundle extras;
		protected boolean selected;
		protected int position;
		protected String packageName, appLabel;


		public AppViewHolder(View itemView) {
			super(itemView);
			labelView = (TextView) itemView.findViewById(R.id.item_app_label);
			iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
			checkBox = (ImageView) itemView.findViewById(R.id.checkbox);

			// A click toggles selection for the bound position. Both directions require the context
			// to implement SelectionListener, so a rebuilt adapter can deselect a kept selection.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The APK map is rebuilt on every click, for selecting and deselecting alike,
					// on the main thread.
					File f = adapter().getApkFile(context, packageName);
					FileItem item = new FileItem();
					item.file = f;
					// Uses the untruncated label, so "Calculator Pro" becomes "Calculator
					// Pro.apk".
					item.name = appLabel + ".apk";

					if (selected == false) {
						// An app whose APK is gone has nothing to send.
						if (f == null) {
							return;
						}
						selected = !selected;

						// Select file here
						adapter().apps.get(position).setSelected(true);
						adapter().listener = (SelectionListener) context;
						adapter().listener.selectItem(item, FileSendActivity.APP_TYPE);
					} else {
						selected = !selected;
						adapter().apps.get(position).setSelected(false);
						adapter().listener = (SelectionListener) context;
						listener.deselectItem(item, FileSendActivity.APP_TYPE);

					}
					// Rebinding this row reads the updated AppItem flag and shows or hides the
					// check mark.
					adapter().notifyItemChanged(position);
				}
			});
		}

		/**
		 * Reaches the enclosing adapter, since inside the click listener this refers to the
		 * listener.
		 */
		final AppListAdapter adapter() {
			return AppListAdapter.this;
		}

	}
}
