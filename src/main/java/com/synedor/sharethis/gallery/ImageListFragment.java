/*
 * Shows image albums as a grid and keeps it in step with the image gallery table in AppDatabase.
 * onActivityCreated gives an empty MediaItem list to an AlbumAdapter, together with the activity's
 * support FragmentManager, then observes getAllImages. On each change the observer clears that
 * same list, rebuilds it with one MediaItem per ImageGallery row, and notifies the adapter.
 * Because the adapter keeps the list reference, updates must refill the list rather than assign a
 * new one. onConfigurationChanged switches between 4 and 2 columns by screen shape.
 */
package com.synedor.sharethis.gallery;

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

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;
import com.synedor.sharethis.fragment.BackHandledFragment;
import com.synedor.sharethis.media.data.AppDatabase;
import com.synedor.sharethis.media.data.ImageGallery;

import app.gallery.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Image list fragment.
 */
public class ImageListFragment extends BackHandledFragment {
    /**
     * The Images.
     */
    private ArrayList<MediaItem> images;
    /**
     * The Adapter.
     */
    private AlbumAdapter adapter;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.frg_image_list, container, false);

    }

    /**
     * Handles back press boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean handlesBackPress() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("Button", "Back button pressed");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Gets screen orientation.
     *
     * @return the screen orientation
     */
    public int getScreenOrientation() {
        // Width and height decide the result: x < y is portrait, x > y is landscape, and equal
        // sides are square.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        if (size.x == size.y) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (size.x < size.y) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first layout in onActivityCreated is always 2 columns; the choice between 4 and 2 is
        // only made here, after a configuration change.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new list is made each time this runs, and the adapter built below holds this exact
        // object.
        images = new ArrayList<>();
        recyclerView = getActivity().findViewById(R.id.image_list_grid);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter uses the support FragmentManager to replace image_page with an
        // AlbumImageFragment when an album is tapped.
        adapter = new AlbumAdapter(images, getContext(), getActivity().getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
        AppDatabase appDb = AppDatabase.Companion.getInstance(getContext());
        // The observer is bound to the fragment's view lifecycle owner, so its callbacks follow
        // the view rather than the fragment instance.
        appDb.imageGalleryDao().getAllImages().observe(getViewLifecycleOwner(),  new  Observer<List<ImageGallery>>() {

                // The parameter images hides the field of the same name, which is why the field is
                // reached as ImageListFragment.this.images.
                @Override
                public void onChanged(List<ImageGallery> images) {
                    // Update UI
                    ImageListFragment.this.images.clear();
                    // One MediaItem per row in row order: three gallery rows give three albums. An
                    // empty result leaves the grid empty after the clear above.
                    for (int j = 0; j < images.size(); j++) {
                        MediaItem item = new MediaItem();
                        // The bucket id is stored through setBucketId and the image count through
                        // setSizeValue. The bucket's image url becomes the cover path.
                        item.setBucketId(images.get(j).getBucketId());
                        item.setName(images.get(j).getBucketName());
                        item.setPath(images.get(j).getImageUrl());
                        item.setSizeValue(images.get(j).getCount());
                        ImageListFragment.this.images.add(item);
                    }
                    // A full refresh is used because the whole list was rebuilt, with no record of
                    // which positions changed.
                    adapter.notifyDataSetChanged();

                }

        });
    }

}
