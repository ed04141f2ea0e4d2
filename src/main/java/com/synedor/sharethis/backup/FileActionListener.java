/*
 * Callbacks the backup list adapter fires when a file row is tapped or long-pressed.
 */
package com.synedor.sharethis.backup;

import android.view.View;

import java.io.File;

public interface FileActionListener {
   void onFileClick(File file);

   void onFileLongClick(File file, View view);
}
