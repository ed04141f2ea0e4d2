/*
 * Shows each loaded app as a RecyclerView row, and copies that app's installed APK to external
 * storage when the row is tapped. onBindViewHolder copies the row's label, package name and
 * version into the holder's fields. The holder's click handler reads them back to find the APK and
 * to build the backup file name. filteredApps is the list on screen; it starts as the constructor
 * list, and updateData swaps it out. APK paths come fresh from PackageManager on each tap, not
 * from the loaded items.
 */
package com.synedor.sharethis.backup

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.synedor.sharethis.R
import java.io.File
import java.io.IOException

class AppsBackupAdapter (private val apps: MutableList<AppsDetailBackup>, private var context: Context, pm: PackageManager) : RecyclerView.Adapter<AppsBackupAdapter.AppViewHolder>() {
    /**
     * Aliases the constructor list until updateData replaces it; getItemCount and onBindViewHolder
     * read only this list.
     */
    private var filteredApps: List<AppsDetailBackup> = apps
    private var bundle: Bundle = Bundle()

    /**
     * Maps each package name to the absolute path of its publicSourceDir, keeping only packages
     * whose APK file exists. A package whose lookup throws is logged and left out, so the map can
     * hold fewer entries than there are installed packages.
     */
    private fun getInstalledApkPaths(context: Context): HashMap<String, String> {
        val packages = HashMap<String, String>()
        val pkgManager: PackageManager = context.packageManager
        val pkgAppsList: List<PackageInfo> = pkgManager.getInstalledPackages(PackageManager.GET_SIGNATURES)
        if (hasPackages(pkgAppsList)) {
            for (packageInfo: PackageInfo in pkgAppsList) {
                try {
                    val appInfo = pkgManager.getApplicationInfo(packageInfo.packageName, 0);
                    val file = File(appInfo.publicSourceDir)
                    if (file != null && file.exists()) {
                        packages.put(packageInfo.packageName, file.absolutePath)
                    }
                }catch (e :java.lang.Exception) {
                    Log.d("Package",packageInfo.packageName + "not Found" );
                }
            }
        }
        return packages
    }

    /**
     * A null or empty list gives false, so getInstalledApkPaths returns an empty map and every
     * getApkFile lookup then gives null.
     */
    private fun hasPackages(pkgAppsList: List<PackageInfo>?): Boolean {
        return pkgAppsList != null && pkgAppsList.isNotEmpty()
    }

    override fun onViewAttachedToWindow(holder: AppViewHolder) {
    }

    override fun onViewDetachedFromWindow(holder: AppViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    fun updateData(data: MutableList<AppsDetailBackup>) {
        // Keeps the caller's list by reference rather than copying it, so later changes to that
        // list appear on the next rebind.
        filteredApps = data
        notifyDataSetChanged()
    }

    fun setItemClickListener(lis: View.OnClickListener) {
    }

    override fun getItemCount(): Int {
        return filteredApps.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

    }

    /**
     * Throws NullPointerException when context is null. Returns null when the package is not in
     * the map or its APK path no longer exists.
     */
    fun getApkFile(context: Context?, packageName: String?): File? {
        // The map is rebuilt from the installed packages on each call, so a package removed since
        // the list loaded is simply absent.
        val paths = getInstalledApkPaths(context!!)
        val filePath: String = paths[packageName] ?: return null
        val f = File(filePath)
        return if (!f.exists()) {
            null
        } else f
    }

    inner class AppViewHolder internal constructor(v: View) : RecyclerView.ViewHolder(v) {
        init {
            // context, label, packageName and version read here are the holder's own fields, set
            // in onBindViewHolder, not the adapter's context.
            v.setOnClickListener {
                // An app uninstalled since the list loaded has no APK to copy.
                val apkFile = getApkFile(context, packageName) ?: return@setOnClickListener
                // For label Maps and version 11.2 this gives <external
                // storage>/shareThis/backup/Maps-11.2.apk; the full label is used, not the
                // shortened one shown in the row.
                val backupFile = File(Environment.getExternalStorageDirectory().toString()+"/shareThis/backup/${label}-${version}.apk")
                val backupFileFolder = File(backupFile.getParent())
                // The folder must exist before createNewFile, which does not create parent
                // directories.
                if (!backupFileFolder.exists()) {
                    backupFileFolder.mkdirs();
                }
                try {
                    // createNewFile returns false without throwing when the file already exists,
                    // so the copy still runs when a backup with the same label and version is
                    // present.
                    backupFile.createNewFile()
                    // The toast is shown before the copy, so it appears even when the copy then
                    // throws.
                    Toast.makeText(context, "Taking backup of " + label + " at " + backupFile.getAbsoluteFile(), Toast.LENGTH_SHORT).show()
                    BackupUtils.copyFile(apkFile, backupFile, context)
                }catch (exp: IOException) {
                    Log.d("Backup Failed", exp.message.toString())
                }

                // Rebinds the tapped row after the copy returns or its IOException is logged.
                notifyItemChanged(adapterPosition)
                // adapterPosition will give the  position of the recyclerview item in the list of recyclerview.
            }
        }

        val labelView: TextView
        val iconView: ImageView
        val packageView: TextView
        val sizeView: TextView
        val descView: TextView
        var label: String? = null
        var packageName: String? = null
        var version: String? = null
        var context: Context? = null

        fun bindBundle(bundle: Bundle?) {
        }

        init {
            labelView = v.findViewById<TextView>(R.id.item_app_label)!!
            iconView = v.findViewById<ImageView>(R.id.item_app_icon)!!
            packageView = v.findViewById<TextView>(R.id.item_app_pkg_name)!!
            sizeView = v.findViewById<TextView>(R.id.item_app_size)!!
            descView = v.findViewById<TextView>(R.id.item_app_pkg_des)!!
        }
    }

    override fun onBindViewHolder(holder: AppViewHolder, pos: Int) {
        val item = filteredApps[pos]
        // Labels of 25 or more characters are cut to their first 24 plus two dots, so a
        // 30-character label shows as 26 characters.
        val label = item.title as String
        if(label.length < 25) {
            holder.labelView.text = label
        }else {
            holder.labelView.text = label.substring(0,24) + ".."
        }

        // subtitle holds the package name, which the loader fills from activityInfo.packageName;
        // the click handler uses it for the APK lookup.
        holder.packageName = item.subtitle.toString()
        holder.version = item.versionName
        holder.packageView?.text = item.subtitle.toString()
        // item.packageName holds the text the loader built with BackupUtils.formatFileSize from
        // the APK path, not a package name.
        holder.sizeView?.text = item.packageName
        // filePath and sizeText carry the loader's formatDate results for first install and last
        // update, so this reads Version:1.0 Ins/Update: <first install>/<last update>.
        holder.descView?.text =  "Version:"+ item.versionName + " Ins/Update: "  + item.filePath+ "/"  +item.sizeText
        holder.label = label
        holder.iconView.setImageDrawable(item.icon)
        holder.context = context
        holder.bindBundle(bundle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): AppViewHolder {
        // Inflates without attaching, because RecyclerView adds the row itself; parent only
        // supplies the layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_app_backup, parent,false)
        val holder = AppViewHolder(v)
        v.tag = holder
        return holder
    }
}
