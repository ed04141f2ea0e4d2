/*
 * Plain holder for one launcher app: AppLoader writes the package-private label, icon and package
 * name directly, and the adapter reads and flips the selected flag.
 */
package com.synedor.sharethis.applist;

import android.graphics.drawable.Drawable;

public class AppItem {
	CharSequence label;
	Drawable icon;
	CharSequence packageName;
	boolean selected = false;

	public Drawable getIcon() {
		return icon;
	}

	public CharSequence getLabel() {
		return label;
	}


	public CharSequence getPackageName() {
		return packageName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
