/*
 * Binds each FileEntry to a row. The item path is joined to rootPath. The row then gets an icon
 * and a details line, chosen by whether the path is a folder and by the MIME type of its
 * extension, and finally a shortened name. Images and videos get a thumbnail loaded through Glide,
 * APK files their own app icon read from the archive, and other types a fixed drawable. Each bind
 * checks the file system and may decode a resource again, with nothing cached between binds.
 */
package com.synedor.sharethis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * Adapter over FileEntry items whose paths are relative to rootPath. The single extras Bundle is
 * handed to every holder it fills, so all rows share it.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    /**
     * The same list object the caller holds; getItemCount and binding read it live, so a caller
     * changing it must notify the adapter.
     */
    private List<FileEntry> items;
    String rootPath;
    Context context;
    /**
     * Filled on the first APK row bound and reused as a field afterwards.
     */
    PackageManager packageManager;
    Bundle extras = new Bundle();

    /**
     * Holder for one row. filePath, context, extras and position are set on each bind, not in the
     * constructor, so they always reflect the last item bound.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder from the row layout; a missing id would leave the view null,
         * and binding would then throw.
         */
        protected TextView nameView;
        protected ImageView iconView;
        protected TextView detailsView;

        protected String filePath;
        protected Context context;
        protected Bundle extras;
        protected int position;

        public FileViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.item_app_label);
            iconView = (ImageView) v.findViewById(R.id.item_app_icon);
            detailsView = (TextView) v.findViewById(R.id.media_details_file_expolor);
        }
    }

    /**
     * The list is kept as given, so later changes to it show here. rootpath must not be null,
     * because binding calls endsWith on it.
     */
    public FileListAdapter(List<FileEntry> items, Context context, String rootpath) {
        this.items = items;
        this.context = context;
        this.rootPath = rootpath;
    }

    @Override
    public int getItemCount() {
        // Throws if the list given to the constructor was null.
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder viewHolder, int i) {
        // Holds the relative item path only until the join below replaces it.
        viewHolder.filePath = items.get(i).getPath();
        viewHolder.context = context;
        viewHolder.extras = extras;
        viewHolder.position = i;
        // Joins root and item path with exactly one separator: "/sdcard" or "/sdcard/" with
        // "a.jpg" both give "/sdcard/a.jpg".
        viewHolder.filePath = this.rootPath + (this.rootPath.endsWith(File.separator) ? "" : File.separator) + viewHolder.filePath;
        // A path that does not exist reports false here and takes the file branch.
        if (new File(viewHolder.filePath).isDirectory()) {
            viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_48));
            // Every branch writes the same details text, so each row shows the size, a bar, then
            // the modified date.
            viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
        } else {
            // A name without a dot yields "", not null; any '?' and what follows are cut off
            // before the extension is taken.
            String extension = PathUtils.getFileExtension(viewHolder.filePath).toLowerCase();
            if (null != extension) {
                // e.g. "JPG" was lowered to "jpg", which gives "image/jpeg".
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Log.d("MIMETYPE", "MimeType" + mimeType);
                // When no MIME type is found, the row gets the generic file icon and details below.
                if (null == mimeType) {
                    mimeType = "";
                }
                if (null != mimeType) {
                    // contains rather than startsWith, so any type string holding "video/" or
                    // "image/" is loaded through Glide.
                    if (mimeType.contains("video/") || mimeType.contains("image/")) {
                        // Glide loads asynchronously into this ImageView, showing the placeholder
                        // color until the image arrives.
                        com.bumptech.glide.Glide.with(context).load(viewHolder.filePath)
                                .centerCrop()
                                .placeholder(R.color.background_gradient_end)
                                .into(viewHolder.iconView);
                        viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                    }

                    else if (mimeType.contains("application/vnd.android.package-archive")) {
                        try {
                            packageManager = context.getPackageManager();
                            // getPackageArchiveInfo returns null for an archive it cannot parse;
                            // the dereference then throws into the catch below.
                            android.content.pm.PackageInfo packageInfo = packageManager.getPackageArchiveInfo(viewHolder.filePath, 0);
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // Both source paths must point at the archive file so loadIcon reads
                            // the icon from it rather than from an installed package.
                            appInfo.sourceDir = viewHolder.filePath;
                            appInfo.publicSourceDir = viewHolder.filePath;
                            // loadIcon gives a default icon when the archive declares none.
                            Drawable icon = appInfo.loadIcon(packageManager);
                            viewHolder.iconView.setImageDrawable(icon);

                            viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                        } catch (Exception e) {
                            viewHolder.iconView.setImageResource(R.drawable.device_icon);
                            viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                        }
                    } else if (mimeType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_word_icon));
                        viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                    } else if (mimeType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_excel));
                        viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                    } else if (mimeType.contains("audio/")) {
                        // Any audio type, e.g. "audio/mpeg" for an mp3 file, shows the ic_launcher
                        // drawable.
                        viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                        viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                    } else {
                        // Also reached by known types that none of the tests above match, e.g.
                        // "application/pdf".
                        viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_file));
                        viewHolder.detailsView.setText(FileUtils.formatFileSize(viewHolder.filePath) + "|" + FileUtils.formatModifiedDate(viewHolder.filePath));
                    }
                }
            }
        }
        String name = PathUtils.getFileNameFromPath(viewHolder.filePath);
        // Names longer than 48 characters are cut to 48 plus "..", so the label is at most 50
        // characters.
        int length = name.length();
        if (length > 48) {
            name = name.substring(0, 48) + "..";
        }
        viewHolder.nameView.setText(name);
    }

    @Override
    //onCreateViewHolder() inflates the item layout and returns it as a ViewHolder instance.
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false, so the parent only supplies layout params. The holder is also
        // stored as the view's tag.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filename, viewGroup, false);
        FileViewHolder viewHolder = new FileViewHolder(v);
        // Stored as the tag so the holder can be reached from the view alone.
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(FileViewHolder viewHolder) {
    }

    @Override
    public void onViewDetachedFromWindow(FileViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
    }
}
