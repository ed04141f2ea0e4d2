/*
 * Plain mutable holder for the details shown for one backup entry: title and subtitle, icon,
 * package and version names, app name, install date, file path, and size and date text. It has no
 * logic of its own; each getter returns whatever the matching setter last stored, or null if that
 * setter was never called.
 */
package com.synedor.sharethis.backup;

import android.graphics.drawable.Drawable;

public final class BackupItemInfo {
   /**
    * Title and subtitle are CharSequence, so styled text can be kept; the other text fields are
    * plain Strings.
    */
   private CharSequence title;
   private Drawable icon;
   private String packageName;
   private String versionName;
   /**
    * Size and date are kept as text rather than numbers, so any formatting has to happen before
    * they are set.
    */
   private String sizeText;
   private String dateText;
   private String filePath;
   private CharSequence subtitle;
   private String appName;
   private String installDate;

   public final String getPackageName() {
      return this.packageName;
   }

   public final String getVersionName() {
      return this.versionName;
   }

   public final void setPackageName(String packageName) {
      this.packageName = packageName;
   }

   public final String getAppName() {
      return this.appName;
   }

   public final void setAppName(String appName) {
      this.appName = appName;
   }

   public final String getInstallDate() {
      return this.installDate;
   }

   public final void setInstallDate(String installDate) {
      this.installDate = installDate;
   }

   public final void setVersionName(String versionName) {
      this.versionName = versionName;
   }

   public final String getFilePath() {
      return this.filePath;
   }

   public final Drawable getIcon() {
      return this.icon;
   }

   public final CharSequence getTitle() {
      return this.title;
   }

   public final String getSizeText() {
      return this.sizeText;
   }

   public final String getDateText() {
      return this.dateText;
   }

   public final CharSequence getSubtitle() {
      return this.subtitle;
   }

   public final void setFilePath(String filePath) {
      this.filePath = filePath;
   }

   public final void setIcon(Drawable icon) {
      this.icon = icon;
   }

   public final void setTitle(CharSequence title) {
      this.title = title;
   }

   public final void setSizeText(String sizeText) {
      this.sizeText = sizeText;
   }

   public final void setDateText(String dateText) {
      this.dateText = dateText;
   }

   public final void setSubtitle(CharSequence subtitle) {
      this.subtitle = subtitle;
   }
}
