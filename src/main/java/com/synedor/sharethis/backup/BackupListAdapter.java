/*
 * Feeds a RecyclerView with one row per backup file, plus an optional header row before them and
 * an optional footer row after them. getItemCount and getItemViewType decide which kind of row
 * each position is, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * in. For a file row it parses the file as a package archive to show its icon and, if that package
 * is on the device, a version line. The files array is shared state: setFiles replaces it, and the
 * click handlers read it again at click time. Taps and long presses go to the FileActionListener,
 * if one is set.
 */
package com.synedor.sharethis.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;

import java.io.File;

public final class BackupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * View-type codes returned by getItemViewType and matched in onCreateViewHolder; their values
    * are set in the static block and must stay distinct.
    */
   private static final int VIEW_TYPE_HEADER;
   private static final int VIEW_TYPE_FOOTER;
   private static final int VIEW_TYPE_ITEM;
   private static final int VIEW_TYPE_EMPTY;
   /**
    * The array given to the constructor; files starts out as this same reference.
    */
   private final File[] originalFiles;
   private final Context context;
   /**
    * May be null, and the list then has exactly one row.
    */
   private File[] files;
   /**
    * May be null, in which case taps and long presses do nothing.
    */
   private FileActionListener listener;
   /**
    * Header and footer flags are fixed at construction, so the mapping of positions to rows
    * changes only when the files array changes.
    */
   private final boolean showHeader;
   private final boolean showFooter;

   /**
    * Only whether the lookup throws NameNotFoundException matters; the returned info is thrown
    * away.
    */
   private final boolean isPackageInstalled(String packageName) {
      PackageManager packageManager = this.context.getPackageManager();

      try {
         packageManager.getPackageInfo(packageName, 1);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   /**
    * Relies on getItemCount, so it follows the current files array.
    */
   private final boolean isFooterPosition(int position) {
      return position == this.getItemCount() - 1;
   }

   private final boolean isHeaderPosition(int position) {
      return position == 0;
   }

   public final File[] getFiles() {
      return this.files;
   }

   @Override
   public final int getItemCount() {
      // Counts the files, then adds one row for a shown header and one for a shown footer; for
      // example, 3 files with both give 5 rows, and with the header only they give 4. A null array
      // keeps the count null through both steps.
      File[] currentFiles = this.files;
      Integer fileCount = currentFiles != null ? currentFiles.length : null;
      Integer count = fileCount;
      if(this.showHeader) {
         count = fileCount != null?fileCount + 1:null;
      }

      if(this.showFooter) {
         count = count != null?count + 1:null;
      }

      // With no file list at all a single row is still shown
      if(count != null) {
         fileCount = count;
      } else {
         fileCount = 1;
      }

      return fileCount;
   }

   @Override
   public final int getItemViewType(int position) {
      // Header is tested before footer, and both before file rows. With 3 files and both extras,
      // position 0 is the header, 4 is the footer, and 1 to 3 are items. EMPTY is chosen only when
      // files is null.
      return this.showHeader && this.isHeaderPosition(position) ? VIEW_TYPE_HEADER
            : this.showFooter && this.isFooterPosition(position) ? VIEW_TYPE_FOOTER
            : this.files == null ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Stays null unless a file is found for this row.
      String path = null;
      StringBuilder builder;
      // Header rows go on to the log at the end, while footer and empty rows return at once.
      if(holder instanceof HeaderViewHolder) {
         ((HeaderViewHolder)holder).getTextView().setText("This is Header");
         builder = new StringBuilder();
         builder.append("Binding Item header at");
         builder.append(position);
      } else {
         if(holder instanceof FooterViewHolder) {
            ((FooterViewHolder)holder).getTextView().setText("This is Footer");
            return;
         }

         if(holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder)holder).getTextView().setText("No Backup found");
            return;
         }

         // The header row, when shown, comes before the first file.
         final int index = this.showHeader ? position - 1 : position;
         // The listener and the array are read when the row is clicked, not when it is bound, so a
         // later setListener or setFiles takes effect without rebinding; index, however, is fixed
         // at bind time.
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               FileActionListener currentListener = BackupListAdapter.this.getListener();
               if(currentListener != null) {
                  File[] currentFiles = BackupListAdapter.this.getFiles();
                  currentListener.onFileClick(currentFiles != null?currentFiles[index]:null);
               }

            }
         });
         holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
               FileActionListener currentListener = BackupListAdapter.this.getListener();
               if(currentListener != null) {
                  File[] currentFiles = BackupListAdapter.this.getFiles();
                  File clickedFile = currentFiles != null?currentFiles[index]:null;
                  currentListener.onFileLongClick(clickedFile, it);
               }

               // Returning true consumes the long press, so the click listener does not also fire.
               return true;
            }
         });
         File[] currentFiles = this.files;
         File file = null;
         if(currentFiles != null) {
            // With the header shown, position 1 reads files[0]; without a header, position 0 does.
            file = currentFiles[index];
         }

         if(file != null) {
            // Rows that are not header, footer or empty are created as FileViewHolder in
            // onCreateViewHolder, so this cast matches.
            FileViewHolder fileHolder = (FileViewHolder)holder;
            fileHolder.getFileNameView().setText(file.getName());
            fileHolder.getSizeView().setText(BackupUtils.formatFileSize(file.getAbsolutePath()));
            fileHolder.getDescriptionView().setText(BackupUtils.formatDate(file.lastModified()));
         }

         if(file != null) {
            path = file.getAbsolutePath();
         }

         // String.valueOf turns a null path into the text "null" instead of passing null on.
         PackageInfo packageArchiveInfo = this.context.getPackageManager().getPackageArchiveInfo(String.valueOf(path), 1);
         ApplicationInfo applicationInfo;
         if(packageArchiveInfo != null) {
            applicationInfo = packageArchiveInfo.applicationInfo;
         } else {
            applicationInfo = null;
         }

         // The archive's paths must be set before its icon can be loaded
         if(applicationInfo != null) {
            applicationInfo.sourceDir = path;
         }

         if(applicationInfo != null) {
            applicationInfo.publicSourceDir = path;
         }

         // With no parsed archive the icon view gets a null drawable, which clears an icon left
         // over from a reused row.
         Drawable icon;
         if(applicationInfo != null) {
            icon = applicationInfo.loadIcon(this.context.getPackageManager());
         } else {
            icon = null;
         }

         FileViewHolder fileHolder = (FileViewHolder)holder;
         fileHolder.getIconView().setImageDrawable(icon);
         String filePath;
         if(file != null) {
            filePath = file.getAbsolutePath();
         } else {
            filePath = null;
         }

         fileHolder.setFilePath(filePath);
         // The archive is parsed a second time, with flags 0, to get the package and version names
         // used below.
         packageArchiveInfo = this.context.getPackageManager().getPackageArchiveInfo(String.valueOf(file != null?file.getAbsolutePath():null), 0);
         TextView installedView = fileHolder.getInstalledView();
         // The layout may not contain this view; see the holder constructor. A reused row's text
         // is cleared first, so only an installed package shows its version.
         if(installedView != null) {
            installedView.setText("");
         }
         // A file that cannot be parsed as a package archive makes this null; its row then shows
         // only name, size and date.
         if(packageArchiveInfo == null) {
            return;
         }
         fileHolder.setPackageName(packageArchiveInfo.packageName);
         fileHolder.setVersionName(packageArchiveInfo.versionName);
         // The device is checked by package name only, so any installed version of that package
         // counts, whatever version the file holds.
         boolean installed = this.isPackageInstalled(packageArchiveInfo.packageName);
         if(installed) {
            if(installedView != null) {
               installedView.setText("Installed Version:" + packageArchiveInfo.versionName);
            }
         }

         // Builds a message such as "Binding Item 2 and <package> is true" for the debug log.
         builder = new StringBuilder();
         builder.append("Binding Item ");
         builder.append(position);
         builder.append(" and ");
         builder.append(packageArchiveInfo.packageName);
         builder.append(" is ");
         builder.append(installed);
      }

      // Only header and package file rows reach this log; other rows return early.
      Log.d("Item View", builder.toString());
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Any view type other than header, footer or empty gets the file-row layout. Views are
      // inflated without attaching to parent, because RecyclerView attaches them itself.
      RecyclerView.ViewHolder holder;
      if(viewType == VIEW_TYPE_HEADER) {
         View view = LayoutInflater.from(this.context).inflate(R.layout.backup_header, parent, false);
         holder = new HeaderViewHolder(view);
      } else if(viewType == VIEW_TYPE_FOOTER) {
         View view = LayoutInflater.from(this.context).inflate(R.layout.backup_footer, parent, false);
         holder = new FooterViewHolder(view);
      } else if(viewType == VIEW_TYPE_EMPTY) {
         View view = LayoutInflater.from(this.context).inflate(R.layout.empty_view, parent, false);
         holder = new EmptyViewHolder(view);
      } else {
         View view = LayoutInflater.from(this.context).inflate(R.layout.backupfilelist, parent, false);
         holder = new FileViewHolder(view);
      }

      return holder;
   }

   public final FileActionListener getListener() {
      return this.listener;
   }

   public final void setListener(FileActionListener listener) {
      this.listener = listener;
   }

   /**
    * Replaces the array that the row count, binding and click handlers all read.
    */
   public final void setFiles(File[] files) {
      this.files = files;
   }

   public BackupListAdapter(Context context, File[] originalFiles, boolean showHeader, boolean showFooter) {
      super();
      this.context = context;
      this.originalFiles = originalFiles;
      this.showHeader = showHeader;
      this.showFooter = showFooter;
      // A null array is only logged here; getItemCount and getItemViewType later turn it into the
      // single empty row.
      File[] initialFiles = this.originalFiles;
      this.files = initialFiles;
      if(initialFiles == null) {
         Log.d("BackupListAdapter", "Backup List is empty");
      }

   }

   static {
      VIEW_TYPE_HEADER = 0;
      VIEW_TYPE_FOOTER = 2;
      VIEW_TYPE_ITEM = 1;
      VIEW_TYPE_EMPTY = 3;
   }

   /**
    * Finds its row's views once at construction, so each rebind reuses them instead of searching
    * the layout again.
    */
   public final class FileViewHolder extends RecyclerView.ViewHolder {
      private TextView fileNameView;
      private TextView sizeView;
      private TextView descriptionView;
      private ImageView iconView;
      private TextView installedView;

      public final TextView getDescriptionView() {
         return descriptionView;
      }

      public final ImageView getIconView() {
         return iconView;
      }

      public final TextView getInstalledView() {
         return installedView;
      }

      public final TextView getFileNameView() {
         return fileNameView;
      }

      public final TextView getSizeView() {
         return sizeView;
      }

      public final void setFilePath(String filePath) {
      }

      public final void setPackageName(String packageName) {
      }

      public final void setVersionName(String versionName) {
      }

      /**
       * Each cast assumes the id names a view of that type in the file-row layout.
       */
      public FileViewHolder(View v) {
         super(v);
         View view = v.findViewById(R.id.item_app_backup_file_name);
         this.fileNameView = (TextView)view;
         view = v.findViewById(R.id.item_app_backup_icon);
         this.iconView = (ImageView)view;
         view = v.findViewById(R.id.item_app_backup_file_size);
         this.sizeView = (TextView)view;
         view = v.findViewById(R.id.item_app_backupList_des);
         this.descriptionView = (TextView)view;
         // May be absent from the layout
         this.installedView = (TextView)v.findViewById(R.id.item_app_backupList_installed);
      }
   }

   /**
    * Holds the one text view of the empty-list layout, which onBindViewHolder fills with fixed
    * text.
    */
   public final class EmptyViewHolder extends RecyclerView.ViewHolder {
      private TextView textView;

      public final TextView getTextView() {
         return this.textView;
      }

      public EmptyViewHolder(View v) {
         super(v);
         View view = v.findViewById(R.id.empty_txt_view);
         this.textView = (TextView)view;
      }
   }

   /**
    * Holds the footer layout's text view, which is set to fixed text on each bind.
    */
   public final class FooterViewHolder extends RecyclerView.ViewHolder {
      private TextView textView;

      public final TextView getTextView() {
         return textView;
      }

      public FooterViewHolder(View v) {
         super(v);
         View view = v.findViewById(R.id.backup_footer);
         this.textView = (TextView)view;
      }
   }

   /**
    * Holds the header layout's text view, which is set to fixed text on each bind.
    */
   public final class HeaderViewHolder extends RecyclerView.ViewHolder {
      private TextView textView;

      public final TextView getTextView() {
         return textView;
      }

      public HeaderViewHolder(View v) {
         super(v);
         View view = v.findViewById(R.id.backup_header);
         this.textView = (TextView)view;
      }
   }
}
