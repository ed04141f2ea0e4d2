/*
 * Loads the launchable apps in the background and caches the result for redelivery.
 * loadInBackground makes one AppsDetailBackup per launcher activity, fills it with label, package
 * name, icon and package metadata, then sorts by title. deliverResult stores each result in
 * cachedApps. onStartLoading then hands the cached result straight back and reloads only when
 * content has changed or nothing is cached. onReset cancels any load, clears the cache and drops
 * the receiver.
 */
package com.synedor.sharethis.backup

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import androidx.loader.content.AsyncTaskLoader
import java.io.File
import java.util.Collections

class AppsLoader(context: Context) : AsyncTaskLoader<ArrayList<AppsDetailBackup>>(context) {
    private var cachedApps: ArrayList<AppsDetailBackup>? = null
    private var receiver: PackageChangeReceiver? = null

    override fun loadInBackground(): ArrayList<AppsDetailBackup> {
        val items: ArrayList<AppsDetailBackup> = ArrayList<AppsDetailBackup>()
        val context: Context = getContext()
        val pm = context.packageManager
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Returns one entry per launcher activity, so a package with two launcher activities
        // yields two items.
        val apps = pm.queryIntentActivities(mainIntent, 0)
        for (info in apps) {
            val item = AppsDetailBackup()
            item.title = info.loadLabel(pm)
            item.subtitle = info.activityInfo.packageName
            item.icon = info.loadIcon(pm)
            try {
                val appInfo: ApplicationInfo =
                    pm.getApplicationInfo(info.activityInfo.packageName, 0);
                // minSdkVersion exists only from API 24; below that, dateText keeps its initial
                // value in the text built next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    item.dateText = appInfo.minSdkVersion.toString()
                }
                // If any lookup in this block throws, the fields after that point stay unset, but
                // the item is still added below.
                item.appName = "Min Android Version:"+item.dateText + " Target Version:" + appInfo.targetSdkVersion
                item.installDate = appInfo.targetSdkVersion.toString()
                item.versionName = pm.getPackageInfo(info.activityInfo.packageName, 0).versionName
                val updateTime: Long = pm.getPackageInfo(info.activityInfo.packageName, 0).lastUpdateTime
                item.sizeText = BackupUtils.formatDate(updateTime)
                val firstInstallTime: Long = pm.getPackageInfo(info.activityInfo.packageName, 0).firstInstallTime
                item.filePath = BackupUtils.formatDate(firstInstallTime)
                val path = File(appInfo.publicSourceDir) //<-- apk path (publicSourceDir)
                if (path != null && path.exists()) {
                    val apkPath: String = path.absolutePath
                    // packageName is reused to hold the formatted APK size, which the adapter
                    // shows in its size view.
                    item.packageName = BackupUtils.formatFileSize(apkPath)
                }
            }catch (e :java.lang.Exception) {
                Log.d("Package",info.activityInfo.packageName + "not Found" );
            }
            items.add(item);
        }
        // String compareTo is case-sensitive by char code, so Zoom sorts before calendar.
        Collections.sort(items, Comparator { o1, o2 ->
            (o1 as AppsDetailBackup).title.toString().compareTo((o2 as AppsDetailBackup).title.toString())
        })
        return items
    }

    override fun deliverResult(backupItems: ArrayList<AppsDetailBackup>?) {
        if (isReset && backupItems != null) {
            publishApps(backupItems)
        }
        // Cached before the started check, so a result that arrives while stopped is kept and
        // handed back by the next onStartLoading.
        cachedApps = backupItems
        if (isStarted) {
            super.deliverResult(backupItems)
        }
        if (backupItems != null) {
            publishApps(backupItems)
        }
    }

    override fun onCanceled(backupItems: ArrayList<AppsDetailBackup>?) {
        super.onCanceled(backupItems)
        publishApps(backupItems)
    }

    protected fun publishApps(backupItems: ArrayList<AppsDetailBackup>?) {
    }

    override fun onReset() {
        onStopLoading()
        if (cachedApps != null) {
            publishApps(cachedApps)
            cachedApps = null
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver)
            // Cleared so the next onStartLoading creates a fresh receiver.
            receiver = null
        }
    }

    override fun onStartLoading() {
        if (cachedApps != null) {
            deliverResult(cachedApps)
        }
        if (receiver == null) {
            receiver = PackageChangeReceiver(this)
        }
        // takeContentChanged reports a change flagged while the loader was stopped; without one, a
        // load runs only when nothing is cached.
        if (takeContentChanged() || cachedApps == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }
}
