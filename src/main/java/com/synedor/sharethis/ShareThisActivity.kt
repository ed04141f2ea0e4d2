/*
 * Main screen that holds the navigation drawer, the send, receive and backup buttons and an album
 * list fragment, and puts most routes to FileSendActivity and ReceiveActivity through runtime
 * permission checks. On API 23 and above, onCreate calls requestAllPermissions. Its request result
 * comes back to onRequestPermissionsResult, where the set of granted permissions decides whether
 * the album fragment is placed and whether setupProfileHeader fills the drawer header. The header
 * depends on headerView, which onCreate inflates, so onCreate must run first. Tapping the backdrop
 * starts a picker; onActivityResult shows the pick and ThumbnailSaveTask copies it to the
 * thumbnail path that setupProfileHeader loads later. A broadcast receiver that onCreate registers
 * and onDestroy unregisters sets the status text.
 */
package com.synedor.sharethis

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.gallery.AlbumListFragment
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.synedor.sharethis.activity.FileSendActivity
import com.synedor.sharethis.activity.PrivacyActivity
import com.synedor.sharethis.activity.ReceiveActivity
import com.synedor.sharethis.backup.Backup
import com.synedor.sharethis.media.data.MediaDatabaseRefreshWorker
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class ShareThisActivity : AppCompatActivity(), View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private var toolbar: Toolbar? = null
    private var appVersionView: TextView? = null
    private var actionBar: ActionBar? = null
    private var statusView: TextView? = null
    private var drawerLayout: DrawerLayout? = null
    private var nameView: TextView? = null
    private var headerView: View? = null
    private var navigationView: NavigationView? = null
    private var backdropImage: ImageView? = null
    private var preferences: SharedPreferences? = null
    var analytics: FirebaseAnalytics? = null
        private set
    /**
     * Request code for the batch request from requestAllPermissions. It differs from the companion
     * codes 0, 1, 2 and 5, so the batch has its own branch in onRequestPermissionsResult.
     */
    private val REQUEST_MULTIPLE_PERMISSIONS = 124


    /**
     * Only READ_EXTERNAL_STORAGE is checked here. When it is missing, requestStoragePermission
     * asks for it, and a grant under REQUEST_STORAGE_PERMISSION opens FileSendActivity from
     * onRequestPermissionsResult instead.
     */
    private fun startFileSend() {
        //Check for storage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(baseContext, FileSendActivity::class.java)
                intent.putExtra("MODE", false)
                startActivity(intent)
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Appends a permission to the list only when it is not granted, and returns the system's
     * rationale flag for it. A granted permission returns true, so the caller skips it. False
     * therefore means "missing and no rationale expected", which covers a first request. Example:
     * CAMERA never asked gives shouldShow false, so false is returned and "Camera" is named in the
     * dialog.
     */
    private fun collectMissingPermission(permissions: MutableList<String>, permission: String):Boolean{
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission)
            return shouldShowRequestPermissionRationale(permission)
        }

        return true
    }

    /**
     * Builds two lists from five permissions. permissionsList holds every missing one and is what
     * gets requested. permissionNamesList holds only the missing ones without a rationale, and it
     * is used just for the dialog text.
     */
    private fun requestAllPermissions() {
        val permissionNamesList = ArrayList<String>()
        val permissionsList = ArrayList<String>()
        if (!collectMissingPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionNamesList.add("Storage")
        }
        if (!collectMissingPermission(permissionsList, Manifest.permission.CAMERA)) {
            permissionNamesList.add("Camera")
        }
        if (!collectMissingPermission(permissionsList, Manifest.permission.CHANGE_NETWORK_STATE)) {
            permissionNamesList.add("Network")
        }
        if (!collectMissingPermission(permissionsList, Manifest.permission.GET_ACCOUNTS)) {
            permissionNamesList.add("Contact")
        }
        if (!collectMissingPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionNamesList.add("GPS")
        }

        // An empty request list means all five are already granted, so the else branch places the
        // albums and header without any request.
        if (permissionsList.size >0) {
            //We need to request permission
            if (permissionNamesList.size > 0) {
                var message = ""
                for (i in 0 until permissionNamesList.size) {
                    // Each name except the last gets a trailing comma, and the last gets " and "
                    // in front. Example: [Storage, Camera, GPS] becomes "Storage,", then
                    // "Storage,Camera,", then "Storage,Camera, and GPS". A single name gives " and
                    // Camera".
                    message += if (i == permissionNamesList.size - 1) " and " + permissionNamesList[i] else permissionNamesList[i] + ","
                    Log.d(LOG_TAG, message)
                }
                //Show dialog
                showPermissionDialog(message + " required to read and write media file, Scan QR code, get account info and start hotspot respectively."
                ) { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) requestPermissions(permissionsList.toTypedArray(),
                            REQUEST_MULTIPLE_PERMISSIONS)
                }
            } else {
                // Goes straight to the system request. The result comes back under
                // REQUEST_MULTIPLE_PERMISSIONS.
                requestPermissions(permissionsList.toTypedArray(),
                        REQUEST_MULTIPLE_PERMISSIONS)
            }
        } else {
            // replace rather than add, so a repeated call swaps the fragment in framelayout
            // instead of stacking another one. The same four steps appear in onCreate and in the
            // permission result branches.
            val albumFragment : Fragment   = AlbumListFragment();
            val fragmentManager : FragmentManager  = supportFragmentManager;
            val transaction  : FragmentTransaction= fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(R.id.framelayout, albumFragment);
            transaction.commit();
            setupProfileHeader();
        }


    }

    /**
     * Created with the activity, so the object already exists when onCreate registers it. onCreate
     * assigns statusView before that registration, which is what the non-null assertion inside
     * relies on.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            //received data
            // Only broadcasts with actionUpdateReceiver are handled. The status text comes from
            // the extraData extra.
            if (actionUpdateReceiver == intent.action) {
                run {
                    statusView!!.text = intent.getStringExtra(extraData)
                }
            }
        }
    }

    /**
     * Receiving needs both fine location and the system write-settings grant. With both present,
     * ReceiveActivity starts at once.
     */
    private fun startReceive() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Settings.System.canWrite(this)) {

            //We have permission
            startActivity(Intent(baseContext, ReceiveActivity::class.java))

        } else {
            // With write settings allowed, the overall check can fail only because location is
            // missing. The rationale call asks for it, and a grant opens ReceiveActivity from
            // onRequestPermissionsResult.
            if (Settings.System.canWrite(this)) {
                val locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                showLocationPermissionRationale()
                if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            // Reached only when Settings.System.canWrite is false.
            openWriteSettings()
        }
    }

    /**
     * Needs headerView, which onCreate inflates from the navigation view. It is called after
     * albums load, on the pre-23 path and from permission results, so it may run more than once;
     * each run looks the views up again and reattaches the click listener.
     */
    private fun setupProfileHeader() {
        nameView = headerView!!.findViewById<View>(R.id.Name) as TextView
        backdropImage = headerView!!.findViewById<View>(R.id.backdrop) as ImageView
        backdropImage!!.setBackgroundResource(R.mipmap.img_profile)
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        appVersionView = headerView!!.findViewById<View>(R.id.app_version) as TextView
        appVersionView?.setText("App Version 1.8.47")

        //Load Imnage
        val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + "/ShareThis/.thumbnail/image_profile.jpg")
        if (file.exists()) {
            //Picture is saved
            Glide.with(this).load(file).centerCrop().into((backdropImage)!!)
        }
        // A stored name is used as is. Otherwise the name comes from the device accounts and is
        // saved so later runs skip the lookup.
        if (preferences!!.contains(PREF_NAME_KEY)) {
            (nameView)!!.setText(preferences!!.getString(PREF_NAME_KEY, "Guest"))
        } else {
            // Stays null when no account matches. putString with null removes the key, so in that
            // case the lookup runs again next time.
            var name: String? = null
            val accountManager: AccountManager
            accountManager = getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
            val accounts = accountManager.accounts
            // Only the first account whose type equals "com.google", ignoring case, is used; the
            // loop breaks right after it.
            for (account in accounts) {
                if (account.type.equals("com.google", ignoreCase = true)) {
                    val email = account.name
                    val nameSplits = email.split("@".toRegex()).toTypedArray()
                    if (nameSplits.size > 0) {
                        (nameView)!!.setText(nameSplits[0])
                        name = nameSplits[0]
                    }
                    break
                }
            }
            val editor = preferences!!.edit()
            editor.putString(PREF_NAME_KEY, name)
            editor.apply()
        }
        // A tap on the backdrop goes to onClick, which opens the image picker.
        backdropImage!!.setOnClickListener(this)
    }

    /**
     * Each call enqueues a new one-time WorkManager request for MediaDatabaseRefreshWorker;
     * nothing here merges repeated calls.
     */
    private fun enqueueMediaRefresh() {
        val refreshWork = OneTimeWorkRequest.Builder(MediaDatabaseRefreshWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(refreshWork)
    }

    /**
     * Both branches request ACCESS_FINE_LOCATION under the same code, since locationRequestCode
     * returns REQUEST_LOCATION_PERMISSION. The result is therefore handled by the location branch
     * of onRequestPermissionsResult in either case. The rationale branch waits for the user to
     * press OK on an indefinite snackbar.
     */
    private fun showLocationPermissionRationale() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
            //For showing rational for location permission
            val snackbar = Snackbar.make(drawerLayout!!, "Location access Permission is required to work with wifi.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK") { ActivityCompat.requestPermissions(this@ShareThisActivity,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            locationRequestCode) }


            snackbar.show()
        } else {
            Snackbar.make(drawerLayout!!, "Permission is not available. Requesting Location permission.",
                    Snackbar.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_LOCATION_PERMISSION)
        }
    }

    /**
     * Same pattern for READ_EXTERNAL_STORAGE. storageRequestCode returns
     * REQUEST_STORAGE_PERMISSION, so both paths end in the branch that opens FileSendActivity and
     * enqueues a media refresh.
     */
    private fun requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //For showing rational for read storage permission
            Log.d("PERMISSION", "Entering request permission")
            val snackbar = Snackbar.make(drawerLayout!!, "Storage access is required to display the files from system.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK") { ActivityCompat.requestPermissions(this@ShareThisActivity,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            storageRequestCode) }


            snackbar.show()
        } else {
            Snackbar.make(drawerLayout!!, "Permission is not available. Requesting read storage permission.",
                    Snackbar.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION)
        }
    }

    private fun openWriteSettings() {

        val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
        // The "package:" URI opens the write-settings toggle for this app alone rather than the
        // full list.
        intent.data = Uri.parse("package:" + packageName)
        startActivity(intent)
    }

    private fun setupNavigationListener(navigationView: NavigationView) {
        // The listener returns true for every item so the tapped item shows as selected. The
        // drawer is opened first and then closed by each branch except the backup and privacy
        // ones, which leave it open behind the new activity.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            drawerLayout!!.openDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.export_apk -> startActivity(Intent(baseContext , Backup::class.java))

                R.id.mysite -> {
                    startActivity(Intent(this@ShareThisActivity, PrivacyActivity::class.java))
                }
                R.id.nav_play_like -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.sharefiles"))
                    startActivity(intent)
                    drawerLayout!!.closeDrawers()
                }
                R.id.nav_receive -> {
                    // Below API 23 there are no runtime permissions, so the target activity starts
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startReceive()
                    } else {
                        startActivity(Intent(baseContext , ReceiveActivity::class.java))
                    }
                    drawerLayout!!.closeDrawers()
                }
                R.id.nav_send -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startFileSend()
                    } else {
                        val intent = Intent(baseContext , FileSendActivity::class.java)
                        intent.putExtra("MODE",false)
                        startActivity(intent)
                    }
                    drawerLayout!!.closeDrawers()
                }
                else -> drawerLayout!!.closeDrawers()
            }
            true
        }
    }

    /**
     * The caller's listener must check which button was pressed. In requestAllPermissions only the
     * positive button sends the request; Cancel leaves the album fragment unplaced.
     */
    private fun showPermissionDialog( msg: String, onClickListener: DialogInterface.OnClickListener) {
        val alertDialog  =  AlertDialog.Builder(this)
        alertDialog.setIcon(R.mipmap.ic_launcher)
        alertDialog.setTitle("Permission Required")
        alertDialog.setMessage(msg)
        // Both buttons share one listener, which gets the pressed button in `which`.
        alertDialog.setPositiveButton(("OK"), onClickListener)
        alertDialog.setNegativeButton(("Cancel"), onClickListener)
        alertDialog.create().show()
    }

    /**
     * Handles the picker started in onClick. The returned content URI is turned into a file path
     * through the MediaStore DATA column, the image is shown, and a background copy keeps it for
     * later runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage: Uri? = data.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

            // Get the cursor
            val cursor: Cursor = contentResolver.query(selectedImage!!,
                    filePathColumn, null, null, null) ?: return
            // Move to first row
            cursor.moveToFirst()
            // getColumnIndex returns -1 for a column the provider does not expose, and that case
            // is mapped to null.
            val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
            val imgDecodableString: String? = if (columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            // A provider that gives no file path leaves the picture as it was.
            if (imgDecodableString == null) return

            // Looked up from headerView again rather than taken from backdropImage, which stays
            // null until setupProfileHeader has run.
            val backdrop = headerView!!.findViewById<View>(R.id.backdrop) as ImageView
            Glide.with(this).load(imgDecodableString).centerCrop().into(backdrop)

            // The file copy runs in the task's doInBackground, off the main thread.
            ThumbnailSaveTask(this, imgDecodableString, preferences).execute()
        }
    }

    /**
     * Only the backdrop id is handled. Any failure to start the picker is printed and otherwise
     * ignored.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.backdrop -> try {
                val intentchoose = Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intentchoose, REQUEST_PICK_IMAGE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views that setContentView
        // creates.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_this)
        analytics = FirebaseAnalytics.getInstance(this)

        //Setup Activity
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar?.setHomeAsUpIndicator(R.mipmap.ic_menu)
        actionBar?.setDisplayHomeAsUpEnabled(true)


        // If the layout has no collapsing toolbar, the non-null assertion throws and the empty
        // catch skips the title change.
        try {
            val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)!!
            collapsingToolbarLayout.isTitleEnabled = false;
        } catch (ex: Exception) {
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        var nhead : RelativeLayout  = findViewById(R.id.left_drawer)!!
        drawerLayout = findViewById(R.id.drawer_layout)
        // headerView is inflated into the navigation view only here. setupProfileHeader and
        // onActivityResult read it later.
        navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        if (navigationView != null) {
                headerView = navigationView!!.inflateHeaderView(R.layout.nav_header)
                setupNavigationListener(navigationView!!)
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        statusView = findViewById(R.id.status_view)
        val receiveMod: Button = findViewById<View>(R.id.receive_mod) as Button

        receiveMod.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startReceive()
            } else {
                    val intent = Intent(baseContext , ReceiveActivity::class.java)
                    startActivity(intent)
            }
        }

        // Each tap logs a SELECT_CONTENT analytics event before the send flow starts. analytics
        // was assigned at the top of onCreate.
        val sendMode: Button = findViewById<View>(R.id.sendMode) as Button
        sendMode.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SendButton")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Send Item Click")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Video")
            analytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startFileSend()
            } else {
                val intent = Intent(baseContext, FileSendActivity::class.java)
                intent.putExtra("MODE", false)
                startActivity(intent)
            }
        }

      val backupBtn : Button =findViewById(R.id.btn_backup)!!;

        backupBtn.setOnClickListener {
        //show backup view
           startActivity(Intent(baseContext , Backup::class.java))
        }

        //check for marshmellow
        if (Build.VERSION.SDK_INT >= 23) {

            //Check for all permissions
            requestAllPermissions()

        } else {

            val albumFragment : Fragment   = AlbumListFragment();
            val fragmentManager : FragmentManager  = supportFragmentManager;
            val transaction  : FragmentTransaction= fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(R.id.framelayout, albumFragment);
            transaction.commit();
            setupProfileHeader();
        }

        // Created on the main thread, so the handler uses the main looper for the observer's
        // callbacks. One observer watches both the video and image collections, with descendant
        // URIs included.
        val handler = Handler()
        val mediaObserver = com.synedor.sharethis.mediaquery.MediaObserver(handler, applicationContext)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver)
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver)
        // The filter uses the private constant; senders reach the same string through
        // actionUpdateReceiver and put the text under extraData.
        registerReceiver(updateReceiver, IntentFilter(ACTION_UPDATE_RECEIVER))

    }

    /**
     * Replaces the header that setupProfileHeader and onActivityResult read. Both assert it is
     * non-null, so a null value must not be set before they run.
     */
    fun setHeaderView(headerView : View? ){
        this.headerView  = headerView
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_default, menu)
        return true
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterReceiver(updateReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows the menu icon set in onCreate and opens the drawer.
            android.R.id.home -> {
                drawerLayout!!.openDrawer(GravityCompat.START)
                return true
            }
            R.id.mysite -> {
                startActivity(Intent(this@ShareThisActivity, PrivacyActivity::class.java))
                return true
            }
            R.id.action_rate -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.sharefiles")))
                return true
            }
            R.id.aboutus -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://about.example/#/home")))
                return true
            }
            R.id.like_facebook -> {
                var uri: Uri?
                var intent: Intent? = null
                try {
                    val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
                    if (FACEBOOK_PAGE_ID != null && FACEBOOK_PAGE_ID.isNotEmpty()) {
                        uri = Uri.parse("fb://page/" + FACEBOOK_PAGE_ID)
                        intent = Intent(Intent.ACTION_VIEW, uri)
                    } else if (versionCode >= 3002850 && FACEBOOK_URL != null && FACEBOOK_URL.isNotEmpty()) {
                        Log.d("Version Code", "Versiion of facebboo:$versionCode")
                        uri = Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL)
                        intent = Intent(Intent.ACTION_VIEW, uri)
                    } else {
                        uri = Uri.parse(FACEBOOK_URL)
                        intent = Intent(Intent.ACTION_VIEW, uri)
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    uri = Uri.parse(FACEBOOK_URL)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Dispatches on the request code. The codes are 0 for storage, 1 for location, 2 for contact,
     * 5 for media and 124 for the batch. REQUEST_PICK_IMAGE is also 1, but it arrives through
     * onActivityResult, so the two never meet.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Check if the only required permission has been granted
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Start Send Activity
                startActivity(Intent(baseContext , FileSendActivity::class.java).putExtra("MODE",false))

                //Refresh the media database
                enqueueMediaRefresh()
            } else {
                Snackbar.make(drawerLayout!!, "Read storage permission request was denied.",
                        Snackbar.LENGTH_SHORT)
                        .show()
            }
            return
        } else if (requestCode == REQUEST_MEDIA_PERMISSION) {
            // Check if the only required permission has been granted
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enqueueMediaRefresh()
                super.onStart()
            val albumFragment : Fragment   = AlbumListFragment();
                val  fragmentManager : FragmentManager  = supportFragmentManager;
                val transaction  : FragmentTransaction= fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.replace(R.id.framelayout, albumFragment);
                transaction.commit();
            } else {
                Snackbar.make(drawerLayout!!, "Read storage permission request was denied.",
                        Snackbar.LENGTH_SHORT)
                        .show()
            }
            return
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Completes the receive flow that showLocationPermissionRationale started.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Start ReceiveActivity

                startActivity(Intent(baseContext , ReceiveActivity::class.java))
            } else {
                Snackbar.make(drawerLayout!!, "Location permission required to access wifi was denied.",
                        Snackbar.LENGTH_SHORT)
                        .show()
            }
            return
        }else if (requestCode == REQUEST_CONTACT_PERMISSION) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Fills the header with the account-derived name once the accounts permission is
                // granted.
                setupProfileHeader()
            } else {
                Snackbar.make(drawerLayout!!, "Contact permission required to show your name and contact.",
                        Snackbar.LENGTH_SHORT)
                        .show()
            }
            return
        }else if(requestCode == REQUEST_MULTIPLE_PERMISSIONS) {
            // Starts from the current state of all five permissions, so any permission missing
            // from this result still has an entry.
            val permissionResults = HashMap<String, Int>()
            //Gather permission grant results
            // Permissions absent from the result (not requested, or an interrupted request) count
            // as their current state.
            permissionResults.put(Manifest.permission.ACCESS_FINE_LOCATION, checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            permissionResults.put(Manifest.permission.GET_ACCOUNTS, checkSelfPermission(Manifest.permission.GET_ACCOUNTS))
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionResults.put(Manifest.permission.CHANGE_NETWORK_STATE, checkSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE))
            permissionResults.put(Manifest.permission.CAMERA, checkSelfPermission(Manifest.permission.CAMERA))
            // permissions and grantResults are parallel arrays; each delivered result overwrites
            // the prefilled entry.
            for (i in permissions.indices) {
                permissionResults.put(permissions[i], grantResults[i])
            }
            // The branches are checked in order. All five granted loads the albums, refreshes
            // media and sets up the header. Otherwise storage loads the albums, and accounts set
            // up the header.
            if (permissionResults[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED
                    && permissionResults[Manifest.permission.GET_ACCOUNTS] == PackageManager.PERMISSION_GRANTED
                    && permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && permissionResults[Manifest.permission.CHANGE_NETWORK_STATE] == PackageManager.PERMISSION_GRANTED
                    && permissionResults[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {

                super.onStart()
                enqueueMediaRefresh()

                val  fragmentManager : FragmentManager  = supportFragmentManager;
                val albumFragment : Fragment   = AlbumListFragment();
                val transaction  : FragmentTransaction= fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.replace(R.id.framelayout, albumFragment);
                transaction.commit();
                setupProfileHeader()

            } else if (permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
                    super.onStart()
                     val albumFragment : Fragment   = AlbumListFragment();
                     val  fragmentManager : FragmentManager  = supportFragmentManager;
                    val transaction  : FragmentTransaction= fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.replace(R.id.framelayout, albumFragment);
                    transaction.commit();
                    if (permissionResults[Manifest.permission.GET_ACCOUNTS] == PackageManager.PERMISSION_GRANTED) {
                        setupProfileHeader()
                    }

            } else if (permissionResults[Manifest.permission.GET_ACCOUNTS] == PackageManager.PERMISSION_GRANTED) {
                setupProfileHeader()
            } else {
                // Reached when neither storage nor accounts is granted.
                Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

        companion object {
            const val LOG_TAG = "ShareThis"

        /**
         * Name of the shared preferences file that holds the cached display name under
         * PREF_NAME_KEY.
         */
        private val PREFS_NAME = "ShareThisActivity"
        private val PREF_NAME_KEY = "name"

        private val REQUEST_PICK_IMAGE = 1

        /**
         * Private action string. actionUpdateReceiver exposes it so broadcast senders and
         * updateReceiver use the same value.
         */
        private val ACTION_UPDATE_RECEIVER = "action_update_receiver"

        /**
         * Extra key for the status text; read through extraData.
         */
        private val EXTRA_DATA = "extra_data"

        private const val FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID"
        private const val FACEBOOK_URL = "https://www.facebook.com/examplepage/"

        //Permission const
        private val REQUEST_STORAGE_PERMISSION = 0
        private val REQUEST_LOCATION_PERMISSION = 1
        private val REQUEST_CONTACT_PERMISSION = 2
        private val REQUEST_MEDIA_PERMISSION = 5

        val actionUpdateReceiver: String
            get() {
                return ACTION_UPDATE_RECEIVER
            }

        val extraData: String
            get() {
                return EXTRA_DATA
            }

        /**
         * Used by the snackbar actions so that rationale-driven requests land in the same result
         * branch as direct ones.
         */
        val locationRequestCode: Int get() {
            return REQUEST_LOCATION_PERMISSION
        }

        val storageRequestCode: Int
            get() {
                return REQUEST_STORAGE_PERMISSION
            }

        /**
         * Copies the file byte for byte to a fixed thumbnail path, overwriting any earlier copy,
         * and creates the folder first. Any exception, including a null path, is swallowed after
         * both streams are closed. The method returns "Done" whether or not the copy worked.
         * java.io.File collapses the doubled separator, so the target is the same file
         * setupProfileHeader loads.
         */
        fun copyToThumbnail(filepath: String?): String {
            val path = File.separator + "/ShareThis/.thumbnail/" + "image_profile.jpg"
            val outputFile: File?
            outputFile = File(
                    Environment.getExternalStorageDirectory().toString() + path)
            val outputDir = File(
                    Environment.getExternalStorageDirectory().toString() + File.separator + "/ShareThis/.thumbnail/")
            if (!outputDir.exists()) {
                outputDir.mkdirs() //create profile directory
            }
            val parentFile = File(outputFile.parent)
            if (!parentFile.exists()) {
                parentFile.mkdirs() //create profile directory
            }
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                inputStream = FileInputStream(filepath)
                outputStream = FileOutputStream(outputFile)
                val buffer = ByteArray(4096)
                var bytecount: Int
                // read returns the count of bytes filled, or -1 at end of file. For example, a
                // 10000-byte file is written as 4096, 4096 and 1808 bytes before -1 ends the loop.
                while ((inputStream.read(buffer).also { bytecount = it }) != -1) {
                    outputStream.write(buffer, 0, bytecount)
                }
            } catch (ignored: Exception) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (ignored: IOException) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close()
                    } catch (ignored: IOException) {
                    }
                }
            }
            return "Done"
        }
    }
    /**
     * Keeps only the file path; the context and preferences arguments are not stored. It is a
     * nested class, yet it can call copyToThumbnail because that method lives in the companion
     * object. Nothing runs on the main thread after the copy, since only doInBackground is
     * overridden.
     */
    class ThumbnailSaveTask(context: Context, filepath: String, preferences: SharedPreferences?) : AsyncTask<Void, String, String>() {
        private var filePath: String
        override fun doInBackground(vararg voids: Void): String? {
        copyToThumbnail(filePath);
            return null
        }
        init {
           this.filePath = filepath;
        }
    }

    /**
     * Shows a popup from menu_share_this anchored to the given view, which is asserted non-null.
     * Only action_home is handled: it starts a new ShareThisActivity and returns true to consume
     * the click, while other items return false.
     */
    fun showMenu(v: View?) {
        val popupMenu = PopupMenu(this, v!!)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.getItemId()) {
                R.id.action_home->
                {
                    val intent = Intent(applicationContext, ShareThisActivity::class.java)
                    startActivity(intent)
                    true
                }
                else ->
                    false
            }
        }
        popupMenu.inflate(R.menu.menu_share_this)
        popupMenu.show()

    }

}
