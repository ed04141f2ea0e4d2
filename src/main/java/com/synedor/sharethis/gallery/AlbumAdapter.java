package com.synedor.sharethis.gallery;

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

import com.synedor.sharethis.R;

import app.gallery.MediaItem;

import java.util.List;

/**The type Album adapter.*/

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * The Albums.
     */
    private List<MediaItem> albums;

    /**
     * The Context.
     */
    Context context;
    /**
     * The Fragment manager.
     */
    private FragmentManager fragmentManager;

    /**
     * Instantiates a new Album adapter.
     *
     * @param albums          The Albums list
     * @param context         The Application or Activity context
     * @param fragmentManager The FragmentManager
     */
    public AlbumAdapter(List<MediaItem> albums, Context context, FragmentManager fragmentManager) {

        // extras is created before the loop that fills it, because the field has no initializer.
        this.extras = new Bundle();
        this.albums = albums;
        this.context = context;
        this.fragmentManager = fragmentManager;
        // Keys VideoItem0, VideoItem1 and so on hold album names by position, taken only from the
        // list at construction. ImageListFragment passes a list that is still empty, so there the
        // Bundle stays empty.
        for (int i = 0; i < albums.size(); i++) {
            extras.putString("VideoItem" + i, albums.get(i).getName());
        }

    }

    @Override
    public void onViewDetachedFromWindow(AlbumViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * <p>Returns the total number of items in the data set held by the adapter.</p>
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Binds the album at the given position to the holder.
     *
     * @param holder   The ViewHolder instance corresponding to this View.
     * @param position the adapter position of this ViewHolder item to bind.
     */

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        MediaItem album = albums.get(position);
        holder.titleView.setText(album.getName());
        // The count text is cleared so a recycled row shows none.
        holder.countView.setText("");
        // The placeholder colour is set first, so a recycled row does not show the previous
        // album's image while Glide loads.
        holder.imageView.setImageResource(R.color.background_gradient_end);
        // The path is the cover image url that ImageListFragment copies from the gallery entry.
        holder.path = albums.get(position).getPath();
        holder.context = context;
        holder.extras = extras;
        holder.position = position;
        com.bumptech.glide.Glide.with(context).load(album.getPath()).placeholder(R.color.background_gradient_end).into(holder.imageView);
    }


    /**
     * Inflates an album row and wraps it in a new holder.
     *
     * @param viewGroup The ViewGroup into which the new View will be added.
     * @param viewType  The view type of the new View.
     * @return A new ViewHolder that holds the inflated row.
     */
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_item_view, viewGroup, false);
        AlbumViewHolder viewHolder = new AlbumViewHolder(view);
        // This runs after the holder constructor tagged the view with itself, so the holder is the
        // tag that remains.
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(AlbumViewHolder albumViewHolder) {

    }

    /**
     * Album names keyed by position, handed to every holder.
     */
    Bundle extras;

    /**
     * The type Album view holder.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Context.
         */
        protected Context context;
        /**
         * The Title view.
         */
        protected TextView titleView;
        /**
         * The Count view.
         */
        protected TextView countView;
        /**
         * The Image view.
         */
        protected ImageView imageView;
        /**
         * The Extras.
         */
        protected Bundle extras;
        /**
         * The Path.
         */
        protected String path;
        /**
         * The Position.
         */
        protected int position;

        /**
         * Instantiates a new Album view holder.
         *
         * @param itemView the item view
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.share_media_title);
            imageView = itemView.findViewById(R.id.share_media_img0);
            countView = itemView.findViewById(R.id.share_media_count);
            itemView.setTag(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position used here is the one recorded at the last bind.
                    String album = albums.get(position).getName();
                    Fragment fragment = new AlbumImageFragment();
                    Bundle extras = new Bundle();
                    // The name goes in under "Album", the key AlbumImageFragment reads. It is a
                    // String, so getString reads it back.
                    extras.putSerializable("Album", album);
                    fragment.setArguments(extras);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.image_page, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

        }
    }
}
