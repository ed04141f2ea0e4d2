/*
 * Builds on FileListAdapter: after the base binding fills the row and its full path, it colors the
 * row by whether the host already holds that file, and wires the tap. The Context passed in must
 * implement SelectionListener, because selection state is read from and written to it on every
 * bind and tap.
 */
package com.synedor.sharethis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.fragment.FileExplorerFragment;

import java.io.File;
import java.util.List;

/**
 * The Files tab's rows. A tap on a folder opens it in a new FileExplorerFragment ("Path"); a tap
 * on a file selects or deselects it on the hosting SelectionListener.
 */
public class FileExplorerAdapter extends FileListAdapter {
    private final FragmentManager fragmentManager;

    public FileExplorerAdapter(List<FileEntry> items, Context context, FragmentManager fragmentManager, String path) {
        super(items, context, path);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(final FileViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);
        // Set by super.onBindViewHolder, so this is already the root joined with the item path.
        final String path = viewHolder.filePath;
        // Computed once per bind and captured by the listener. notifyItemChanged after a tap
        // rebinds the row, so the next tap sees the new state.
        final boolean selected = isSelected(path);
        viewHolder.itemView.setBackgroundColor(selected
                ? ContextCompat.getColor(context, R.color.send_selected_row) : Color.TRANSPARENT);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(path);
                if (file.isDirectory()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Path", path);
                    FileExplorerFragment fileExplorerFragment = new FileExplorerFragment();
                    fileExplorerFragment.setArguments(bundle);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Placed on the back stack, so Back removes the child listing.
                    transaction.addToBackStack(null);
                    transaction.add(fileExplorerFragment, "CHILD");
                    transaction.show(fileExplorerFragment);
                    transaction.commit();
                    return;
                }
                FileItem fileItem = new FileItem();
                fileItem.file = file;
                // The file is offered to the host under its own name.
                fileItem.name = file.getName();
                SelectionListener listener = (SelectionListener) context;
                if (!selected) {
                    listener.selectItem(fileItem, FileSendActivity.FILE_TYPE);
                } else {
                    listener.deselectItem(fileItem, FileSendActivity.FILE_TYPE);
                }
                notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });
    }

    /** A file counts as selected while the host holds it, so a rebuilt listing keeps the marks. */
    private boolean isSelected(String path) {
        // Scans the host's whole selection for every bound row. Paths match by File.getPath, and a
        // held item without a file is skipped.
        for (FileItem picked : ((SelectionListener) context).getSelectedItems()) {
            if (picked.getFile() != null && picked.getFile().getPath().equals(new File(path).getPath())) {
                return true;
            }
        }
        return false;
    }
}
