/*
 * Lists the videos of one album in a grid whose column count follows the screen shape.
 * onActivityCreated reads the album name from the "Album" argument, queries MediaRepository for
 * that album's videos and hands them to a VideoAdapter. The RecyclerView showing them is looked up
 * in the activity's layout. onConfigurationChanged later swaps only the layout manager and keeps
 * the same adapter. getScreenOrientation compares the display's width and height, which gives four
 * columns in landscape and two otherwise.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.MediaEntry;

import com.synedor.sharethis.R;
import com.synedor.sharethis.fragment.BackHandledFragment;
import com.synedor.sharethis.mediaquery.MediaRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class AlbumVideoListFragment extends BackHandledFragment {
    private List<MediaEntry> videos=new ArrayList<>();
    private RecyclerView videoList;


    public AlbumVideoListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_album_vedio_list, container, false);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The home button is consumed here and only logged, so it causes no navigation from this
        // fragment.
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
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            videoList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            videoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        String album = null;
        // Expects arguments to be set, as AlbumAdapter's click handler does; without the key,
        // album stays null and the list stays empty.
        if (extras.containsKey("Album")) {
            album = extras.getString("Album");
        }

        if(album!=null){
            videos = MediaRepository.Companion.getInstance(getContext()).queryVideos(album);
        }


        //get recyclerview
        videoList = requireActivity().findViewById(R.id.vedio_list_details);

        // Example: a 2340x1080 display counts as landscape and gets 4 columns; a 1080x2340 display
        // or a square one gets 2.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            videoList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            videoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        // The fragment's context is passed because VideoAdapter casts it to SelectionListener when
        // a video is tapped.
        VideoAdapter adapter = new VideoAdapter(videos,getContext());
        videoList.setAdapter(adapter);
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
        // Equal sides give ORIENTATION_SQUARE, which the column choice treats like portrait.
        return width == height ? Configuration.ORIENTATION_SQUARE
                : width < height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }
}
