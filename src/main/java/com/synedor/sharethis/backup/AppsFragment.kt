/*
 * Lists launchable apps for backup and filters them by a search box. onActivityCreated starts
 * loader 0, an AppsLoader. onCreateLoader shows the progress bar, and onLoadFinished hides it,
 * keeps the data and passes it to showApps. showApps builds a fresh adapter over the list,
 * attaches it to the apps_grid RecyclerView and wires etSearch to filter it. The grid, progress
 * bar and search box are all looked up through the activity, not through the fragment's own view.
 */
package com.synedor.sharethis.backup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synedor.sharethis.R

class AppsFragment : Fragment(), LoaderManager.LoaderCallbacks<ArrayList<AppsDetailBackup>> {
    private var appsGrid: RecyclerView? = null
    private var apps: ArrayList<AppsDetailBackup>? = null
    private var adapter: AppsBackupAdapter? = null
    private var progressBar: ProgressBar? = null
    private var searchWatcher: TextWatcher? = null



    /**
     * Watcher callbacks go through this getter, so they act on whichever adapter showApps created
     * last.
     */
    fun getAppsAdapter(): AppsBackupAdapter? {
        return adapter
    }

    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        val inflatedView: View = inflater.inflate(R.layout.fragement_apps_backup, container, false)
        return inflatedView
    }

    override fun onCreateLoader (pos: Int, bundle: Bundle?): Loader<ArrayList<AppsDetailBackup>> {
        // Shown here so the bar is visible while the loader runs; onLoadFinished hides it again.
        progressBar = activity!!.findViewById<View>(R.id.app_progress) as ProgressBar
        if (progressBar != null) {
            progressBar?.setVisibility(View.VISIBLE)
        }
        return AppsLoader(context!!)
    }

     /**
      * Any exception from hiding the bar is ignored, so the list is still stored and shown.
      */
     override fun onLoadFinished(loader: Loader<ArrayList<AppsDetailBackup>>, data: ArrayList<AppsDetailBackup>) {
        try {
            if (progressBar != null) {
                progressBar?.setVisibility(View.GONE)
            }
        } catch (ignore: Exception) {
        }
        this.apps = data
         showApps(data)
    }

    override fun onLoaderReset(loader: Loader<ArrayList<AppsDetailBackup>>) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When a loader with id 0 already exists, LoaderManager reuses it and its cached result
        // instead of calling onCreateLoader again.
        loaderManager.initLoader(0, null, this);
    }

    /**
     * Each call creates a new adapter and puts a new TextWatcher on etSearch in place of the last.
     */
    private fun showApps(apps: ArrayList<AppsDetailBackup>?) {
        appsGrid = activity!!.findViewById<View>(R.id.apps_grid) as RecyclerView
        if (appsGrid !== null) {
            appsGrid?.setLayoutManager(LinearLayoutManager(activity))
        }

        // Narrows apps to non-null for the rest of the method; a null list throws here.
        apps as ArrayList<AppsDetailBackup>
        this.adapter = AppsBackupAdapter(apps, context!!, context!!.getPackageManager())
        if (appsGrid != null) {
            appsGrid?.setAdapter(adapter)
        }
        this.adapter?.setItemClickListener(View.OnClickListener { })
        // appsListFiltered is only ever set back to apps, so every search scans the full loaded
        // list.
        var appsListFiltered: ArrayList<AppsDetailBackup> = apps
        // One list is reused for every keystroke: it is cleared and refilled, and after the first
        // search the adapter shows this same object.
        var filterApps: ArrayList<AppsDetailBackup>  = ArrayList()

        val etSearch = getActivity()?.findViewById<EditText>(R.id.etSearch)
        if(etSearch != null) {
            etSearch.removeTextChangedListener(searchWatcher)
            searchWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Log.d("Search",s.toString())
                    filterApps?.clear()
                    // An empty query also falls through to the loop below, where contains with an
                    // empty sequence is true, so all apps are added and shown.
                    if(s!!.length == 0) {
                        appsListFiltered = apps
                        getAppsAdapter()?.updateData(apps)
                        getAppsAdapter()?.notifyDataSetChanged()
                    }
                    for (app in appsListFiltered) {
                        // Matching ignores case and checks the package name first, then the label;
                        // typing MAPS matches a package ending in .maps even when its label
                        // differs.
                        if (app.subtitle?.contains(s, true)!! ||
                            app.title?.contains(s, true)!!
                        ) {
                            filterApps.add(app)
                        }
                    }
                    if(filterApps != null) {
                        Log.d("Search","appsListFiltered is " + filterApps.isEmpty() + "  " + filterApps.size)
                        getAppsAdapter()!!.updateData(filterApps)
                        getAppsAdapter()?.notifyDataSetChanged()

                    }
                }
            }
            etSearch.addTextChangedListener(searchWatcher)
        }
    }

    companion object {
        fun newInstance(): AppsFragment = AppsFragment()
    }
}
