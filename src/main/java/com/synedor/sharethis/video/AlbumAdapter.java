/*
 * Shows each album as a grid tile with a shortened name, a video count and a cover image loaded by
 * Glide, and opens AlbumVideoListFragment for an album when its tile is tapped. onBindViewHolder
 * copies the row's position and cover path into the holder. The click listener, set in the
 * holder's constructor, later reads that position back against the adapter's albums list and
 * FragmentManager. The list is held by reference, so whoever owns it can refill it and call
 * notifyDataSetChanged to refresh the grid.
 */
package com.synedor.sharethis.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synedor.sharethis.R;

import app.gallery.MediaItem;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private List<MediaItem> albums;
    Context context;
    Bundle itemArgs;
    private FragmentManager fragmentManager;

    /**
     * Holds one tile's views plus its bind state; position is whatever onBindViewHolder last
     * wrote, so a click refers to the row that tile currently shows.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        protected String coverPath;
        protected Context context;
        protected Bundle itemArgs;
        protected int position;
        protected TextView titleView;
        protected ImageView thumbView;
        protected TextView countView;

        public AlbumViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.share_media_title);
            thumbView = itemView.findViewById(R.id.share_media_img0);
            countView = itemView.findViewById(R.id.share_media_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album name reaches the new fragment as the "Album" argument;
                    // AlbumVideoListFragment reads it with getString, which returns it because the
                    // stored value is a String.
                    Fragment fragment = new AlbumVideoListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Album", albums.get(position).getName());
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replacing the container and adding the transaction to the back stack lets a
                    // back press return to this album grid.
                    transaction.replace(R.id.vedio_explorer, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(AlbumViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(AlbumViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public AlbumAdapter(List<MediaItem> albums, Context context, FragmentManager fragmentManager) {
        this.itemArgs = new Bundle();
        this.albums = albums;
        this.context = context;
        this.fragmentManager = fragmentManager;
        // Fills itemArgs with keys "VideoItem0", "VideoItem1" and so on, each holding the album
        // name at that index; it is filled only here, so later changes to the list are not
        // reflected.
        for (int i = 0; i < albums.size(); i++) {
            this.itemArgs.putString("VideoItem" + i, albums.get(i).getName());
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        MediaItem item = albums.get(position);
        String title = item.getName();
        // Names over 18 characters are cut to their first 18 plus "..", so a 25-character name
        // shows as 20 characters.
        if (title.length() > 18) {
            holder.titleView.setText(title.substring(0, 18) + "..");
        } else {
            holder.titleView.setText(item.getName());
        }
        holder.countView.setText("");
        holder.countView.setText(item.getSize() + " Videos");
        // The gradient colour is set before Glide starts, so a recycled tile does not keep showing
        // the previous album's cover while the new one loads.
        holder.thumbView.setImageResource(R.color.background_gradient_end);
        holder.coverPath = this.albums.get(position).getCoverPath();
        holder.context = this.context;
        holder.itemArgs = this.itemArgs;
        holder.position = position;
        Glide.with(this.context).load(holder.coverPath).centerCrop().placeholder(R.color.background_gradient_end).into(holder.thumbView);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_view, parent, false);
        AlbumViewHolder viewHolder = new AlbumViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
