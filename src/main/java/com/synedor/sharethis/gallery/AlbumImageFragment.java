/*
 * Shows the images of one album in a grid. onActivityCreated reads the album name from the "Album"
 * argument, asks MediaRepository for that album's images, and hands the list to an ImageAdapter on
 * the activity's image_list_details RecyclerView. The column count comes from
 * getScreenOrientation: 4 in landscape, 2 otherwise. onConfigurationChanged reapplies the same
 * rule and uses the recyclerView field, so onActivityCreated must have run first.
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.FileEntry;
import com.synedor.sharethis.R;
import com.synedor.sharethis.fragment.BackHandledFragment;
import com.synedor.sharethis.mediaquery.MediaRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Album image fragment.
 */
public class AlbumImageFragment extends BackHandledFragment {
    /**
     * The Images.
     */
    private List<FileEntry> images;

    /**
     * The Adapter.
     */
    private ImageAdapter adapter ;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;

    /**
     * Instantiates a new Album image fragment.
     */
    public AlbumImageFragment() {
        /**List of images in the album.**/
        images = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_album_image_list, container, false);
    }

    /**
     * The home item is consumed with only a log entry and true is returned, so the superclass
     * never sees it; other items fall through to the superclass.
     */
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
        // Orientation is judged from the display's width against its height in pixels, not from
        // the Configuration: 1080x1920 gives portrait, 1920x1080 gives landscape, and equal sides
        // give ORIENTATION_SQUARE.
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
        // Only landscape gets 4 columns; portrait and square both get 2. A fresh GridLayoutManager
        // replaces the old one on each change.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Media", "IN Media List");
        Bundle extras = getArguments();
        String album = null;
        // Without the key, album stays null, the query is skipped, and the empty list from the
        // constructor is shown.
        if (extras.containsKey("Album")) {
             album = extras.getString("Album");
        }
        // The result replaces the images field, and the adapter below is built from whichever list
        // the field holds at that point.
        if (album!=null)
          images= MediaRepository.Companion.getInstance(getContext()).queryImages(album);
        FragmentActivity activity = getActivity();
        // The RecyclerView is found through the activity's view hierarchy rather than this
        // fragment's own view.
        recyclerView = activity.findViewById(R.id.image_list_details);
        RecyclerView.LayoutManager layoutManager ;
        if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
            layoutManager = new GridLayoutManager(getActivity(), 4);
        else
            layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(images, getContext());
        recyclerView.setAdapter(adapter);

    }

}
