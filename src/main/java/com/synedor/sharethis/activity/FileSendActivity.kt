/*
 * Lets the user pick files, apps, videos, photos and music across a tabbed pager and then either
 * return the picks to the caller or find a nearby device and hand over to a transfer screen. The
 * MODE extra chooses the route. Pager fragments report picks through selectItem and deselectItem,
 * which keep the selected list, the per-category tab counts and the button label in step. The
 * button's click handler reads that state and either launches the scan contract, whose result
 * supplies the host and port used by openTransferFragment, or packs the selected paths into the
 * result intent and finishes.
 */
package com.synedor.sharethis.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Criteria
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.synedor.sharethis.FileItem
import com.synedor.sharethis.MainPagerAdapter
import com.synedor.sharethis.R
import com.synedor.sharethis.SelectionListener
import com.synedor.sharethis.fragment.BackHandledFragment
import com.synedor.sharethis.fragment.FileSendFragment

class FileSendActivity : AppCompatActivity(), BackHandledFragment.BackHandlerInterface, SelectionListener {

    /**
     * Per-category selection totals shown in the tab labels; selectItem raises one and
     * deselectItem lowers one, chosen by the type argument.
     */
    private var fileCount: Int = 0
    private var photoCount: Int = 0
    private var videoCount: Int = 0
    private var appCount: Int = 0
    private var musicCount: Int = 0
    private lateinit var tabLayout: TabLayout
    /**
     * Ordered picks; kept equal in length to selectedCount because selectItem inserts at index
     * selectedCount and deselectItem removes one entry as it decrements.
     */
    private var selectedFiles: MutableList<FileItem> = ArrayList()
    /**
     * Passed as the input when the scan contract is launched.
     */
    private val requestCode = 222
    private var isServerRunning = false
    /**
     * Set only from a successful scan result, so reading port or host before that throws
     * UninitializedPropertyAccessException; openTransferFragment depends on port being set.
     */
    private lateinit var port: String
    private lateinit var host: String

    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: MainPagerAdapter
    /**
     * Handed to MainPagerAdapter while still empty, before populateFragments is called on the
     * adapter.
     */
    private var fragments: List<Fragment> = ArrayList()
    private var backHandledFragment: BackHandledFragment? = null

    /**
     * Any exception from the provider query is reported as false, so the caller treats it like a
     * disabled provider and shows the settings prompt.
     */
    private fun isNetworkProviderEnabled(): Boolean {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        manager.getBestProvider(Criteria(), true)
        return try {
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            false
        }
    }

    // Hides the file pager and shows the transfer screen for the connected device
    private fun openTransferFragment() {
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        // parseInt throws NumberFormatException if the scan returned a port that is not a decimal
        // integer.
        val fragment = FileSendFragment(Integer.parseInt(port))
        val transaction = supportFragmentManager.beginTransaction()
        // No addToBackStack call, so Back does not bring the pager back from the transfer screen.
        transaction.replace(R.id.pageContainer, fragment)
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        // The !! makes the activity crash if it is started with no extras; a missing MODE key
        // reads as false, which selects the scan route.
        val mode = bundle!!.getBoolean("MODE")
        // MODE=true (DeviceDetailFragment) returns the picked files instead of scanning.
        isServerRunning = mode
        setContentView(R.layout.activity_files_page)

        // directoryStack lives in the companion, so every creation of this activity appends
        // another "/" to the same shared list.
        directoryStack.add("/")
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)

        // nextButton is lateinit and must be bound here before any fragment calls selectItem or
        // deselectItem, which rewrite its text.
        nextButton = findViewById(R.id.btn_fab)!!
        nextButton.text = selectedCount.toString() + " " + getString(R.string.next)

        // AndroidX requires the launcher to be registered before the activity reaches STARTED,
        // which is why this happens in onCreate rather than in the click handler. A null or not-ok
        // result leaves host, port and the screen unchanged.
        val resultLauncher = registerForActivityResult(ScanNearByDeviceContract(), {
            if (it != null && it.isOk()) {
                Log.d(FileSendFragment.logTag, "Trying to Sending info to the client");
                port = it.getPort()!!
                this.host = it.getHost()!!
                // The click handler detects the finished state by comparing the label with "done"
                // ignoring case, so this label is what switches the button from sending to
                // closing.
                nextButton.setText(getString(R.string.done))
                openTransferFragment()
            } else {
                Log.d(FileSendFragment.logTag, "Result is not ok");
            }
        })


        tabLayout = findViewById(R.id.viewpager_tab)!!

        // Tabs are added in the fixed order Files, Apps, Video, Photo, Music at positions 0 to 4;
        // selectItem and deselectItem rewrite labels by these positions, not by the *_TYPE values.
        val page = tabLayout.newTab()
        page.text = "Files\n($fileCount)"
        tabLayout.addTab(page)

        val page1 = tabLayout.newTab()
        page1.text = "Apps\n($appCount)"
        tabLayout.addTab(page1)

        val page2 = tabLayout.newTab()
        page2.text = "Video\n($videoCount)"
        tabLayout.addTab(page2)

        val page3 = tabLayout.newTab()
        page3.text = "Photo\n($photoCount)"
        tabLayout.addTab(page3)

        val page4 = tabLayout.newTab()
        page4.text = "Music\n($musicCount)"
        tabLayout.addTab(page4)

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The send flow runs only with at least one pick and a label other than "done". A
                // "done" label closes the activity, and with zero picks and any other label a
                // click does nothing.
                if (
                    selectedCount > 0
                    && !nextButton.text.toString()
                        .equals("done", ignoreCase = true)
                ) {
                    if (selectedCount < 1) {
                        Toast.makeText(
                            this@FileSendActivity,
                            "No any file selected to send.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // On Android M and later the location network provider must be on before
                    // anything is sent; if it is off, the user only sees a dialog whose Ok opens
                    // location settings and must click again after returning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!isNetworkProviderEnabled()) {
                            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(
                                this@FileSendActivity
                            )
                            alertDialog.setMessage("Location Service should be Enabled to Search Other Device")
                            alertDialog.setPositiveButton("Ok",
                                object : DialogInterface.OnClickListener {override fun onClick(
                                    p0: DialogInterface?,
                                    p1: Int
                                ) {
                                    val enableNetworkSettingsIntent =
                                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    startActivity(enableNetworkSettingsIntent)
                                }})
                            alertDialog.show()
                        } else {
                            // With MODE false the scan is launched. With MODE true the picks go
                            // back to the caller as "Count" plus "File0" to "File{Count-1}"; for
                            // two picks the extras are Count=2, File0 and File1.
                            if (!isServerRunning) {
                                resultLauncher.launch(requestCode);
                            } else {
                                val bundle = Bundle()
                                for (i in 0 until selectedCount) {
                                    bundle.putString(
                                        "File" + i,
                                        selectedFiles[i].getFile().toString()
                                    )
                                }
                                val result = Intent()
                                result.putExtra("Count", selectedCount)
                                result.putExtras(bundle)
                                setResult(Activity.RESULT_OK, result)
                                finish()
                            }
                        }
                    } else {
                        // Same two routes as above for versions below M, where no location check
                        // is made.
                        if (!isServerRunning) {
                            resultLauncher.launch(requestCode);
                        } else {
                            val bundle = Bundle()
                            for (i in 0 until selectedCount) {
                                bundle.putString(
                                    "File" + i,
                                    selectedFiles[i].getFile().toString()
                                )
                            }
                            val result = Intent()
                            result.putExtra("Count", selectedCount)
                            result.putExtras(bundle)
                            setResult(Activity.RESULT_OK, result)
                            finish()
                        }
                    }
                } else if (nextButton.getText().toString().equals("done", ignoreCase = true)) {
                    finish()
                }
            }
        })
        viewPager = findViewById(R.id.viewPager)!!
        pagerAdapter = MainPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = pagerAdapter
        pagerAdapter.populateFragments()
        // The pager opens on page index 2; the two listeners below keep the pager and tabs in sync
        // in both directions.
        viewPager.currentItem = 2
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_default, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A fragment tagged "CHILD" gets the first chance at the item; only when it is absent or
        // returns false does this menu handle it.
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("CHILD")
        if (fragment == null || !fragment.onOptionsItemSelected(item)) {
            when (item.itemId) {
                R.id.action_rate -> {
                    val rate = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.sharethis#details-reviews")
                    )
                    startActivity(rate)
                }
                R.id.like_facebook -> {
                    try {
                        // getPackageInfo throws when that package is not installed, which lands in
                        // the catch and opens the web page in a browser instead.
                        val versionCode: Int = packageManager.getPackageInfo(
                            "com.facebook.katana",
                            0
                        ).versionCode
                        // Prefer the Facebook app's page link, then its web modal, then the browser
                        val facebookIntent: Intent =
                            if ("YOUR_FACEBOOK_PAGE_ID".isNotEmpty()) {
                                Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "YOUR_FACEBOOK_PAGE_ID"))
                            } else if (versionCode >= 3002850 && !"https://page.example/app-page/".isEmpty()) {
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("fb://facewebmodal/f?href=" + "https://page.example/app-page/")
                                )
                            } else {
                                Intent(Intent.ACTION_VIEW, Uri.parse("https://page.example/app-page/"))
                            }
                        startActivity(facebookIntent)
                    } catch (e: Exception) {
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://page.example/app-page/")).also {
                            startActivity(it)
                        }
                    }
                }
                android.R.id.home -> {
                    finish()
                }
                else -> {
                    // Unknown items return the superclass answer; every branch above falls through
                    // to return true.
                    return super.onOptionsItemSelected(item)
                }
            }
        }
        return true
    }

    override fun setSelectedBackHandler(backHandledFragment: BackHandledFragment) {
        this.backHandledFragment = backHandledFragment
    }

    override fun onBackPressed() {
        // When the registered fragment reports that it handles Back, the superclass runs without
        // the toast.
        if (backHandledFragment != null && backHandledFragment!!.handlesBackPress()) {
            super.onBackPressed()
            return
        }
        if (supportFragmentManager.backStackEntryCount != 0) {
            // The toast counts the remaining back-stack entries; with 2 entries it reads "Press
            // back 2 more times or use top back button".
            Toast.makeText(
                this,
                "Press back " + supportFragmentManager.backStackEntryCount + " more times or use top back button",
                Toast.LENGTH_LONG
            ).show()
        }
        super.onBackPressed()
    }

    private var selectedCount: Int = 0;
    private lateinit var nextButton : ExtendedFloatingActionButton

    override fun getSelectedItems(): MutableList<FileItem> {
        return selectedFiles
    }

    override fun selectItem(file: FileItem, type: Int) {
        // Inserting at index selectedCount appends, since the list size equals the count: after
        // two picks the third goes to index 2 and the label becomes "3 " followed by the next
        // string.
        selectedFiles.add(selectedCount, file)
        selectedCount++;
        nextButton.text = selectedCount.toString() + " " + getString(R.string.next)
        // Any type other than the four named constants, including FILE_TYPE, is counted under
        // Files.
        if (type == PHOTO_TYPE) {
            photoCount += 1
        } else if (type == VIDEO_TYPE) {
            videoCount += 1
        } else if (type == MUSIC_TYPE) {
            musicCount += 1
        } else if (type == APP_TYPE) {
            appCount += 1
        } else {
            fileCount += 1
        }

        // All five labels are rewritten each time, not just the changed category; getTabAt must
        // find all five tabs added in onCreate or the !! throws.
        var page = tabLayout.getTabAt(0)!!
        page.text = "Files\n($fileCount)"

        page = tabLayout.getTabAt(1)!!
        page.text = "Apps\n($appCount)"

        page = tabLayout.getTabAt(2)!!
        page.text = "Video\n($videoCount)"

        page = tabLayout.getTabAt(3)!!
        page.text = "Photo\n($photoCount)"

        page = tabLayout.getTabAt(4)!!
        page.text = "Music\n($musicCount)"
    }

    override fun deselectItem(file: FileItem, type: Int) {
        // Matches by name alone, removes only the first match and stops, so two picks sharing a
        // name need two calls to clear.
        for (i in selectedFiles.indices) {
            if (selectedFiles[i].name == file.name) {
                selectedFiles.removeAt(i)
                selectedCount--;
                nextButton.text = selectedCount.toString() + " " + getString(R.string.next)
                break
            }
        }
        // The category total is lowered whether or not a matching entry was found above.
        if (type == PHOTO_TYPE) {
            photoCount -= 1
        } else if (type == VIDEO_TYPE) {
            videoCount -= 1
        } else if (type == MUSIC_TYPE) {
            musicCount -= 1
        } else if (type == APP_TYPE) {
            appCount -= 1
        } else {
            fileCount -= 1
        }

        var page = tabLayout.getTabAt(0)!!
        page.text = "Files\n($fileCount)"

        page = tabLayout.getTabAt(1)!!
        page.text = "Apps\n($appCount)"

        page = tabLayout.getTabAt(2)!!
        page.text = "Video\n($videoCount)"

        page = tabLayout.getTabAt(3)!!
        page.text = "Photo\n($photoCount)"

        page = tabLayout.getTabAt(4)!!
        page.text = "Music\n($musicCount)"
    }


    companion object {
        @JvmField
        var PHOTO_TYPE: Int = 0
        @JvmField
        var VIDEO_TYPE: Int = 1
        @JvmField
        var MUSIC_TYPE: Int = 2
        @JvmField
        var APP_TYPE: Int = 3
        @JvmField
        var FILE_TYPE: Int = 4
        /**
         * Held in the companion, so it is shared by every instance of this activity and kept for
         * as long as the process lives.
         */
        private val directoryStack: MutableList<String> = ArrayList()
    }
}
