/*
 * Lists the videos of one album in a grid. onViewCreated takes the album name from the Album
 * argument, or from the album key saved by onSaveInstanceState when restoring, then queries
 * MediaRepository for that album's videos and hands them to a MediaAdapter. setupGrid then builds
 * the adapter that is finally displayed, along with a grid of four columns when the display is
 * wider than tall and two otherwise. onConfigurationChanged rebuilds the grid with the same rules.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;
import com.synedor.sharethis.mediaquery.MediaRepository;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<MediaEntry> videos;
    private MediaAdapter adapter;
    /**
     * Null until onViewCreated resolves it. If no name is found, no query runs and the grid uses
     * the empty list from the constructor.
     */
    private String albumName = null ;

    public VideoListFragment() {
        super(R.layout.cardview_holder_player);
        // Starts empty, so videos is never null even when no album name is available.
        this.videos = new ArrayList<>();
    }



    private void setupGrid()
    {
        // This adapter replaces the one set in onViewCreated, so the grid shows this instance,
        // built with getContext() and the album name resolved there.
        this.adapter = new MediaAdapter(videos,getContext(),albumName,true,false);

        GridLayoutManager gridLayoutManager;
        // View types 0 and 2 span a whole row in both layouts, so a header or footer always sits
        // on its own row. Videos fill four columns in landscape and two otherwise, and a square
        // display falls into the two-column branch.
        if (getScreenType() == 2) {
            gridLayoutManager = new GridLayoutManager(getContext(), 4);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    if (type == 0  || type == 2) return 4;
                    else return 1;

                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    if (type == 0  || type == 2) return 2;
                    else return 1;

                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            Log.d("Button","Back button pressed");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the lowercase key album, which onViewCreated reads from the saved state; it
        // is a different key from the Album argument.
        outState.putString("album",this.albumName);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("deviceDetail", "======CreateView");



        // The saved state is checked after the arguments, so a restored name overrides the
        // argument, and the restored value is used even when getString returns null.
        Bundle args = getArguments();
        if(args.containsKey("Album"))
        {
            albumName = args.getString("Album");
        }
        if(savedInstanceState!=null) {
            albumName = savedInstanceState.getString("album");
            Log.d("VideoListAlbum","Saved Instance State check");
        }

        if(albumName!=null)
        {
            // The returned list replaces the empty one before any adapter is built from it.
            MediaRepository repository = MediaRepository.Companion.getInstance(requireActivity());
            this.videos=repository.queryVideos(albumName);
        }
        Log.d("VideoList","Size of the abbum"+this.videos.size());

        this.adapter= new MediaAdapter(videos,requireActivity(),albumName,true,false);
        recyclerView = view.findViewById(R.id.cardList_player);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        this.adapter.notifyDataSetChanged();
        // Called last because it needs recyclerView, found just above, and the videos list already
        // loaded.
        setupGrid();

    }

    /**
     * Uses the same classification as the album grid: 1 for portrait, 2 for landscape and 3 for
     * square; for example, 2340 by 1080 gives 2.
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
     * Unlike the album grid, a square display is treated like portrait here and gets two columns.
     * The span lookups read the adapter field at layout time, so they follow whichever adapter is
     * current.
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
                    int type = adapter.getItemViewType(position);
                    if (type == 0  || type == 2) return 4;
                    else return 1;

                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        } else{

            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    if (type == 0 || type == 2) return 2;
                    else return 1;

                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        recyclerView.setLayoutManager(gridLayoutManager);

    }
}
