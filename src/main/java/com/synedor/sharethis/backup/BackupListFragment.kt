/*
 * Lists the files in the shareThis/backup folder on external storage and lets the user open one
 * with a package installer or delete it. After the layout is inflated, onActivityCreated reads the
 * folder, gives the file array to a BackupListAdapter and registers this fragment as the adapter's
 * FileActionListener. A tap reaches onFileClick, which starts a view intent for the file as an
 * Android package archive. A long press reaches onFileLongClick, which offers install or delete
 * from a popup. After a confirmed delete the folder is read again, so backupDirectory must already
 * have been set by onActivityCreated.
 */
package com.synedor.sharethis.backup

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synedor.sharethis.R
import java.io.File

class BackupListFragment : Fragment(), FileActionListener {

    private var recyclerView: RecyclerView? = null
    var adapter: BackupListAdapter? = null
        private set
    /**
     * Set in onActivityCreated to a path string ending in a slash; the delete handler reads it
     * again to rebuild the listing.
     */
    var backupDirectory: String? = null
        private set

    companion object {
        fun newInstance(): BackupListFragment {
            return BackupListFragment()
        }
    }

    /**
     * Both buttons share one listener, which tells them apart through its which argument, for
     * example BUTTON_POSITIVE for Yes.
     */
    private fun showConfirmDialog(message: String, listener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(message)
        builder.setPositiveButton("Yes", listener)
        builder.setNegativeButton("No", listener)
        val dialog = builder.create()
        dialog.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_backup_list, container, false)
    }

    override fun onFileClick(file: File?) {
        val uri: Uri
        // The authority must match a FileProvider declared for this app; getUriForFile throws
        // IllegalArgumentException if it does not, or if the file lies outside that provider's
        // configured paths.
        val authority="${context?.applicationContext?.packageName}.my.package.name.provider"
        // From API 24 a content URI from the FileProvider is used instead of a file URI; file must
        // be non-null here or the !! throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) uri = FileProvider.getUriForFile(
            requireContext(), authority,
            file!!
        ) else uri = Uri.fromFile(file)

        // The ShareCompat builder only supplies a base intent. Its action and data are then
        // replaced, making it an ACTION_VIEW of the package archive, and the receiving app is
        // granted read access to the URI.
        val install =
            ShareCompat.IntentBuilder.from(requireContext() as Activity).setChooserTitle("Install Using").setStream(uri)
                .setType("application/vnd.android.package-archive")
                .intent
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The intent is started only when some activity can handle it; otherwise the tap does
        // nothing.
        if (install.resolveActivity(requireActivity().packageManager) != null)
            activity?.startActivity(install)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        // Builds an absolute path string; for example, a storage root of /storage/emulated/0 gives
        // /storage/emulated/0/shareThis/backup/.
        backupDirectory =
            Environment.getExternalStorageDirectory().toString() + "/shareThis/backup/"
        val backupDirFile = File(backupDirectory!!)
        // A missing folder gives null, and listFiles also returns null when the path is not a
        // readable directory, so the adapter can receive either null or an empty array.
        val files: Array<File>? = if (backupDirFile.exists()) {
            backupDirFile.listFiles()

        } else {
            null
        }
        // The list is looked up in the activity's view hierarchy, so the fragment's layout must be
        // attached by now; if the id is absent, the ?. calls below skip the setup.
        recyclerView = requireActivity().findViewById(R.id.backup_list_recycler)
        if (files == null) {
            Log.d("BackupList", "Backup List is empty")
        }
        adapter = BackupListAdapter(requireContext(), files, false, false)
        adapter!!.setListener(this)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)

    }

    override fun onFileLongClick(file: File?, view: View) {
        val popup = PopupMenu(requireContext(), view)
        popup.menuInflater.inflate(R.menu.popup_menu_install, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            if (item.title == resources.getString(R.string.install)) {
                val uri: Uri
                // The activity's package name is the same as the application context's, so this
                // gives the same authority as in onFileClick.
                val authority="${activity?.packageName}.my.package.name.provider"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) uri = FileProvider.getUriForFile(
                    requireContext(), authority,
                    file!!
                ) else uri = Uri.fromFile(file)
                val install =
                    ShareCompat.IntentBuilder.from(requireContext() as Activity).setChooserTitle("Install Using").setStream(uri)
                        .setType("application/vnd.android.package-archive")
                        .intent
                        .setAction(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (install.resolveActivity(requireActivity().packageManager) != null)
                    activity?.startActivity(install)
            }

            if (item.title == resources.getString(R.string.delete)) {
                val msg = "Delete file " + file?.name + " \nAre you Sure ?"
                showConfirmDialog(msg, DialogInterface.OnClickListener { dialogInterface, which ->
                    Log.d("Which", "Which $which")
                    // Only Yes deletes; No also reaches this listener and is ignored.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (file!!.exists()) {
                            // The listing is reread from disk after delete, so it shows what the
                            // folder now holds whether or not the delete succeeded.
                            file.delete()
                            // Reload the backup directory listing after the deletion
                            val directory = File(backupDirectory!!)
                            var files: Array<File>? = null
                            if (directory.exists()) {
                                files = directory.listFiles()
                            }
                            adapter?.setFiles(files)
                            adapter?.notifyDataSetChanged()

                        } else {
                            // This is reached when the file has vanished between the listing and
                            // the confirmation.
                            Toast.makeText(
                                context,
                                file.name + " not exist",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
            }
            // Returning true marks every item click as handled, including one that matches neither
            // title.
            true
        }

        popup.show()
    }
}
