/*
 * Lists the device's music tracks in a vertical list. onActivityCreated loads audio entries
 * through MediaLoader, gives them to a MusicAdapter, and attaches that adapter to the activity's
 * frag_music RecyclerView.
 */
package com.synedor.sharethis.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.R;
import com.synedor.sharethis.fragment.BackHandledFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Music fragment.
 */
public class MusicFragment extends BackHandledFragment {
    /**
     * The Loader.
     */
    private MediaLoader loader;
    /**
     * The Items.
     */
    private List<MusicItem> items;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;
    /**
     * The Adapter.
     */
    private MusicAdapter adapter;
    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.frag_music, container, false);
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This empty list is replaced at once by the loader's result.
        items = new ArrayList<>();
        loader = new MediaLoader(getActivity());
        // The MediaStore query runs synchronously here, so it finishes before the list is bound.
        items = loader.loadAudio();
        recyclerView = getActivity().findViewById(R.id.frag_music);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new MusicAdapter(getContext());
        // setItems must come before the adapter is attached, because MusicAdapter.getItemCount
        // reads items.size() and the items field starts out null.
        adapter.setItems(items);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        // Requests a full redraw of every row from the list set above.
        adapter.notifyDataSetChanged();
    }
}
