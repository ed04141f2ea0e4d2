/*
 * Shows the device's video albums as a grid and keeps it in step with the LiveData from
 * videoGalleryDao's getAllVideos. onActivityCreated builds an empty mediaItems list and wraps it
 * in an AlbumAdapter, which opens an album's videos through the activity's FragmentManager, then
 * observes the database. Each emission refills that same list in place and refreshes the adapter.
 * onConfigurationChanged recomputes the column count from getScreenOrientation and attaches a new
 * adapter over the same list, so the loaded albums carry over.
 */
package com.synedor.sharethis.video;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.MediaItem;

import com.synedor.sharethis.R;
import com.synedor.sharethis.fragment.BackHandledFragment;
import com.synedor.sharethis.media.data.AppDatabase;
import com.synedor.sharethis.media.data.VideoGallery;
import com.synedor.sharethis.viewmodel.VideoViewModel;
import com.synedor.sharethis.viewmodel.ViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BackHandledFragment {
    private AlbumAdapter adapter;

    private RecyclerView recyclerView;
    private ArrayList<MediaItem> mediaItems;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.frg_vedio_list, container, false);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The home button is only logged and reported as consumed, so it causes no navigation
        // here.
        if (id == android.R.id.home) {
            Log.d("Button", "Back button pressed");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        // The new adapter wraps the existing mediaItems, so the albums already loaded show again
        // without waiting for the database.
        adapter = new AlbumAdapter(mediaItems, getContext(), getActivity().getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Initialize viewModel
        final VideoViewModel viewModel = new ViewModelProvider(requireActivity(),new ViewModelFactory(requireActivity().getApplication())).get(VideoViewModel.class);

        // The adapter and the observer share this list; refilling it in place is what lets
        // notifyDataSetChanged show new data.
        mediaItems = new ArrayList<>();
        //get recyclerview
        recyclerView = getActivity().findViewById(R.id.vediolist_grid);

        // Example: a 2340x1080 display gives 4 columns, while a 1080x2340 display or a square one
        // gives 2.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        // The activity's FragmentManager is passed so that the album fragment AlbumAdapter opens
        // replaces content in the activity's container.
        adapter = new AlbumAdapter(mediaItems, getContext(), getActivity().getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
        AppDatabase database=AppDatabase.Companion.getDatabase(getContext());
        // Observing with the view lifecycle owner stops updates once this fragment's view is
        // destroyed.
        database.videoGalleryDao().getAllVideos().observe(getViewLifecycleOwner(), new Observer<List<VideoGallery>>() {
            @Override
            public void onChanged(List<VideoGallery> list) {
                // Clearing first makes each emission a full replacement, so an empty result
                // empties the grid and no album appears twice.
                mediaItems.clear();
                for (int i=0;i<list.size();i++){
                    MediaItem item=new MediaItem();
                    // Fields map across types: bucket id goes into bucketId, bucket name into
                    // name, image URL into path, and count into sizeValue.
                    item.setBucketId(list.get(i).getBucketId());
                    item.setName(list.get(i).getBucketName());
                    item.setPath(list.get(i).getImageUrl());
                    item.setSizeValue(list.get(i).getCount());
                    mediaItems.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 1 = portrait, 2 = landscape, 3 = square screen
    public int getScreenOrientation() {
        int height;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists only from this API level, so older releases use the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            height = size.y;
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
            height = size.y;
        }
        int width = size.x;
        return width == height ? Configuration.ORIENTATION_SQUARE
                : width < height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }
}
