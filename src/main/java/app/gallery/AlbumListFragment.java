/*
 * Shows video albums as a grid. onViewCreated builds an empty album list and a VideoAdapter over
 * it, then setupRecycler opens the app database and observes two LiveData queries for the lifetime
 * of the view. Each emission of gallery rows is turned into MediaItem objects in the shared list,
 * and the adapter is notified. The count emission sets the adapter again once the count is
 * positive. The grid has four columns when the display is wider than tall and two otherwise, with
 * header and footer rows widened through a span lookup, and onConfigurationChanged rebuilds the
 * layout manager from the current display shape.
 */
package app.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;
import com.synedor.sharethis.media.data.AppDatabase;
import com.synedor.sharethis.media.data.VideoGallery;
import com.synedor.sharethis.media.data.VideoGalleryDao;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<MediaItem> albums;
    private VideoAdapter adapter;
    private LinearLayout progressLayout;
    LiveData<List<VideoGallery>> albumsLiveData;
    LiveData<Integer> countLiveData;
    VideoGalleryDao dao;

    public AlbumListFragment() {
        super(R.layout.cardview_holder);
    }

    /**
     * Called by the count observer with each emitted row count. A positive count sets the adapter
     * again and makes the grid visible. A count of zero changes nothing, so an empty gallery keeps
     * whatever visibility onViewCreated left.
     */
    private void updateAlbumCount(Integer c)
    {
            Log.d("FileManger", "Album Count fetched:"+c);
            if(c>0) {
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
    }

    /**
     * albums is the same list instance the adapter was built with, so clearing and refilling it
     * changes what the adapter shows. When the query returns nothing, the progress layout is left
     * as it was and the emptied list is notified.
     */
    private void onAlbumsLoaded(List<VideoGallery> items)
    {
        albums.clear();
        // Each gallery row becomes one MediaItem: the bucket id and name, the cover image URL as
        // the path, and the row's count stored through setSizeValue, which the adapter shows as
        // the video count.
        for(int i=0;i<items.size();i++)
        {
            MediaItem item = new MediaItem();
            item.setBucketId(items.get(i).getBucketId());
            item.setName(items.get(i).getBucketName());
            item.setPath(items.get(i).getImageUrl());
            item.setSizeValue(items.get(i).getCount());
            albums.add(item);
        }

        // With at least one album, the progress layout is hidden and the list is handed to the
        // adapter again; calling setAdapter also makes the RecyclerView rebuild its rows from
        // scratch.
        if (albums.size() > 0) {
            progressLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(albums);
            recyclerView.setAdapter(this.adapter);
        }
        // Runs even when the list is empty, so rows from an earlier emission are dropped from the
        // grid.
        adapter.notifyDataSetChanged();

    }

    private void setupRecycler()
    {
        GridLayoutManager gridLayoutManager;
        // Both LiveData objects come from the DAO of the shared database instance. Observing with
        // the view lifecycle owner stops delivery when the view is destroyed, and each
        // onViewCreated attaches a new pair of observers.
        dao = AppDatabase.Companion.getInstance(requireContext()).videoGalleryDao();
        albumsLiveData = dao.getAllVideos();
        countLiveData = dao.getCount();

        countLiveData.observe(getViewLifecycleOwner(),this::updateAlbumCount);
        albumsLiveData.observe(getViewLifecycleOwner(),this::onAlbumsLoaded);
        recyclerView.setNestedScrollingEnabled(false);

        // getScreenType returns 2 only when the display is wider than tall, so square and portrait
        // displays both take the two-column branch here. In landscape, view type 0 fills the whole
        // 4-column row, type 2 takes 3 columns and each media item takes 1, so four albums fit per
        // row.
        if (getScreenType() == 2) {

            gridLayoutManager = new GridLayoutManager(getContext(), 4);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 4;
                        case 2:
                            return 3;
                        case 3:
                            return 4;
                        default:
                            return 1;
                    }
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        else
        {

            // Header and footer span both columns and each album takes one, giving two albums per
            // row. For example, 5 albums use three rows (2, 2, 1); the footer cannot fit beside
            // the lone fifth album, so the grid has 5 rows in all.
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 3:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return 1;
                }
            }
        };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

        }
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FileManger", "======OnAttached");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is consumed here and only logged, with no navigation; every other item
        // goes to the default handling.
        if(item.getItemId()==android.R.id.home)
        {
            Log.d("Button","Back button pressed");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FileManger", "======CreateView");
        // Created before the adapter because the VideoAdapter constructor stores this reference.
        // setupRecycler runs last because its observers and span lookups use recyclerView and
        // adapter, which are assigned just above.
        albums = new ArrayList<>();
        recyclerView = view.findViewById(R.id.cardList);
        progressLayout = view.findViewById(R.id.progress_layout);
        // The activity serves both as the Context and as the source of the FragmentManager that
        // album taps use to swap in VideoListFragment. Both flags are true, so the adapter reports
        // an extra header row at position 0 and a footer row at the end.
        adapter = new VideoAdapter(albums, getActivity(), requireActivity().getSupportFragmentManager(),true,true);
        recyclerView.setAdapter(adapter);
        setupRecycler();


    }
    /**
     * Classifies the current size of the default display: 3 when width equals height, 1 when it is
     * taller than wide, and 2 when it is wider than tall. For a 1080 by 2340 display, width <
     * height gives 1; rotated to 2340 by 1080, it gives 2.
     */
    public int getScreenType() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width == height) {
            return 3;
        } else {
            return width < height ? 1 : 2;

        }
    }

    /**
     * Rebuilds the layout manager for the display shape after a configuration change reaches this
     * fragment. Unlike setupRecycler, a square display (type 3) gets its own three-column grid
     * here instead of the two-column one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GridLayoutManager gridLayoutManager;

        if (getScreenType() == 2) {

            gridLayoutManager = new GridLayoutManager(getContext(), 4);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 4;
                        case 2:
                            return 3;
                        case 3:
                            return 4;
                        default:
                            return 1;
                    }
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        else if(getScreenType() == 1) {

            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 2;
                        case 3:
                            return 2;
                        case 2:
                            return 2;
                        default:
                            return 1;
                    }
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

        }
        else
        {

            gridLayoutManager = new GridLayoutManager(getContext(), 3);
            GridLayoutManager.SpanSizeLookup spanSizelookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(adapter.getItemViewType(position)!=0)
                        return 3;
                    else
                        return 1;
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizelookup);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }

}
