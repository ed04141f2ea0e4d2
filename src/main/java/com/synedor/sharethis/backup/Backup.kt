/*
 * Hosts the backup screens. A bottom navigation bar switches container_backup between AppsFragment
 * and BackupListFragment and sets the action bar title. On Android O and later, onCreate also
 * checks whether the app may install packages. It asks through a permission request, a confirm
 * dialog or the unknown-sources settings page, all under request code 1234. onActivityResult only
 * logs when that settings page returns with installs allowed. Every onCreate ends by showing
 * AppsFragment.
 */
package com.synedor.sharethis.backup

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.synedor.sharethis.R

class Backup : AppCompatActivity() {
    private var actionBar: ActionBar? = null

    /**
     * Null when the theme supplies no support action bar, which is why callers use safe calls.
     */
    fun getAppBar(): ActionBar? {
        return actionBar
    }

    // Shows a message with OK and Cancel buttons
    private fun showConfirmDialog(message: String, listener: DialogInterface.OnClickListener?) {
        // The same listener gets both buttons, so it must check which to tell OK from Cancel; with
        // a null listener, both buttons just close the dialog.
        val alertDialogBuilder = AlertDialog.Builder(this)
        // Set text message
        alertDialogBuilder.setMessage(message)
        // Positive button text and action
        alertDialogBuilder.setPositiveButton("OK", listener)
        // Negative button text and action
        alertDialogBuilder.setNegativeButton("Cancel", listener)
        alertDialogBuilder.create().show()
    }

    /**
     * Returning true marks the tapped item as selected; false for any other id leaves the
     * selection unchanged.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        // Show the fragment that belongs
        // to the selected item
        // by using its id.
        when (item.itemId) {
            R.id.backup_list -> {
                getAppBar()?.setTitle("Backup List")
                Log.d(
                    "Fragment",
                    "Fragment Count:" + getSupportFragmentManager().getBackStackEntryCount()
                )
                showBackupListFragment()
                true
            }
            R.id.backup -> {
                getAppBar()?.setTitle("Backup Your App")
                Log.d(
                    "Fragment",
                    "Fragment Count:" + getSupportFragmentManager().getBackStackEntryCount()
                )
                showBackupFragment()
                true
            }
            else -> false
        }
    }

    fun showBackupListFragment() {
        // replace removes whatever fragment is in container_backup; neither transaction is added
        // to the back stack, so switching tabs does not raise the logged back stack count.
        val transaction : FragmentTransaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container_backup, BackupListFragment.newInstance());
        transaction.commit()
    }

    fun showBackupFragment() {
        val transaction : FragmentTransaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container_backup, AppsFragment.newInstance());
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 1234 matches the settings page started in onCreate; the result code alone is not
            // relied on, and canRequestPackageInstalls must also be true.
            1234 -> {
                if(resultCode == RESULT_OK && getPackageManager().canRequestPackageInstalls()) {
                    Log.d("Backup","Package Install permission Granted")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)

        actionBar = supportActionBar

        val bottomNavView = findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        bottomNavView.setOnNavigationItemSelectedListener(navListener)

        // canRequestPackageInstalls and the unknown-sources settings action exist only from API
        // 26, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("Backup","Asking for permission")
                // True after an earlier request was declined, so the reason is shown first and the
                // request runs only on OK.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    Log.d("Backup","Asking for permission r")
                    showConfirmDialog("We need " + Manifest.permission.REQUEST_INSTALL_PACKAGES + " to install the backup apps again"
                        ,{ dialog, which ->
                            // Only OK requests; Cancel just closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) ActivityCompat.requestPermissions(this,
                                arrayOf( Manifest.permission.REQUEST_INSTALL_PACKAGES),
                                1234)
                        }
                    )
                } else {
                    Log.d("Backup","Asking for permission non rational")
                    ActivityCompat.requestPermissions(this,
                        arrayOf( Manifest.permission.REQUEST_INSTALL_PACKAGES),
                        1234)
                }
            } else {
                // Even with the permission granted, the app's install toggle may still be off; for
                // a package named a.b this opens the settings page for package:a.b.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            .setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
                }

            }
        }



        // Runs on every create, including recreation, so AppsFragment replaces any restored
        // fragment and the backup tab is shown first.
        showBackupFragment()
    }
}
