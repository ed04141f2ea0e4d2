/*
 * Shows launcher apps in a four-column grid fed by AppLoader. onActivityCreated starts loader 0,
 * onCreateLoader shows the progress bar and creates the loader, and onLoadFinished hides the bar
 * and builds a new adapter over the delivered list. The grid and progress bar are found through
 * the activity's view hierarchy, so they must already be attached when these callbacks run.
 */
package com.synedor.sharethis.applist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;

import java.util.ArrayList;

public class AppListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<AppItem>> {
	RecyclerView appGrid;
	ArrayList<AppItem> apps;
	AppListAdapter adapter;
	ProgressBar progressBar;

	private void showApps(ArrayList<AppItem> apps) {
		// Each delivery replaces the adapter; check marks come from the selected flags of the
		// AppItems in the delivered list.
		appGrid = getActivity().findViewById(R.id.apps_grid);
		appGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		adapter = new AppListAdapter(apps, getContext(), getContext().getPackageManager());
		appGrid.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_apps, container, false);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppItem>> loader, ArrayList<AppItem> data) {
		// progressBar is set only in onCreateLoader, which LoaderManager skips when it reuses an
		// existing loader; the resulting exception is printed and ignored.
		try {
			progressBar.setVisibility(View.GONE);
		}catch (Exception e){
			e.printStackTrace();
		}
		this.apps = data;
		this.showApps(data);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppItem>> loader) {

	}

	@Override
	public Loader<ArrayList<AppItem>> onCreateLoader(int id, Bundle args) {
		progressBar = getActivity().findViewById(R.id.app_progress);
		progressBar.setVisibility(View.VISIBLE);
		return new AppLoader(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}
}
