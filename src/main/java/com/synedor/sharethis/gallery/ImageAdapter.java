package com.synedor.sharethis.gallery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.FileEntry;
import com.synedor.sharethis.R;
import com.synedor.sharethis.SelectionListener;
import com.synedor.sharethis.activity.FileSendActivity;

import app.gallery.MediaUtils;
import app.gallery.PathUtils;

import java.io.File;
import java.util.List;

/**
 * The type Image adapter.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * The selection listener.
     */
    SelectionListener listener;
    /**
     * The Items.
     */
    private List<FileEntry> items;

    /**
     * The Context.
     */
    Context context;

    /**
     * Instantiates a new Image adapter.
     *
     * @param items   The Items list
     * @param context The application or activity context
     */
    public ImageAdapter(List<FileEntry> items, Context context) {
        this.items = items;
        this.context = context;
        // Keys run VideoItem0, VideoItem1 and so on by position, each holding that item's path.
        // For example, three items give VideoItem0 to VideoItem2. The keys are written only here,
        // from the list as it is at construction.
        for (int i = 0; i < items.size(); i++) {
            extras.putString("VideoItem" + i, items.get(i).getPath());
        }
        Log.d("ImageAdapter", " Image Adapter call");
    }

    /**
     * <p>Returns the total number of items in the data set held by the adapter.</p>
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Binds the image at the given position to the holder.
     *
     * @param holder   the holder
     * @param position the adapter position of the item
     */
    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        FileEntry item = items.get(position);
        holder.titleView.setText(PathUtils.getFileName(item.getPath()));
        // Size and time are both derived from the path and joined by "|".
        holder.countView.setText(MediaUtils.formatSize(item.getPath()) + "|" + MediaUtils.formatTime(item.getPath()));
        // The placeholder colour is set first, so a recycled row does not keep the previous image
        // while Glide loads the new one.
        holder.imageView.setImageResource(R.color.background_gradient_end);
        holder.path = items.get(position).getPath();
        holder.context = context;
        // Every holder shares this one extras Bundle.
        holder.extras = extras;
        holder.position = position;
        // The holder flag mirrors the item's selected state, and the click handler flips both
        // together.
        holder.selected = item.isSelected();
        if (holder.selected) {
            item.setSelected(true);
            holder.checkboxView.setVisibility(View.VISIBLE);
        } else {
            item.setSelected(false);
            // INVISIBLE keeps the checkbox's space so the row does not shift.
            holder.checkboxView.setVisibility(View.INVISIBLE);
        }
        com.bumptech.glide.Glide.with(context).load(items.get(position).getPath()).centerCrop()
                .placeholder(R.color.background_gradient_end).into(holder.imageView);

    }

    /**
     * Inflates an image row and wraps it in a new holder.
     *
     * @param viewGroup The ViewGroup into which the new View will be added.
     * @param viewType  The view type of the new View.
     * @return A new ViewHolder that holds the inflated row.
     */
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_item_list, viewGroup, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(ImageViewHolder holder) {

    }

    @Override
    public void onViewDetachedFromWindow(ImageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Image paths keyed by position, handed to every holder.
     */
    Bundle extras = new Bundle();

    /**
     * The type Image view holder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Selected.
         */
        protected boolean selected;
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
         * The Checkbox view.
         */
        protected ImageView checkboxView;
        /**
         * The Path.
         */
        protected String path;
        /**
         * The Position.
         */
        protected int position;
        /**
         * The Context.
         */
        protected Context context;
        /**
         * The Extras.
         */
        protected Bundle extras;

        /**
         * Instantiates a new Image view holder.
         *
         * @param itemView the item view
         */

        public ImageViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.media_name);
            imageView = itemView.findViewById(R.id.media_img_bck);
            countView = itemView.findViewById(R.id.media_details);
            checkboxView = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new FileItem is built from the bound path on every click.
                    File file = new File(ImageViewHolder.this.path);
                    FileItem fileItem = new FileItem();
                    fileItem.file = file;
                    fileItem.name = file.getName();
                    // Selecting casts the context to SelectionListener, so the context must
                    // implement it. Deselecting casts it again.
                    if (!selected) {
                        selected = !selected;
                        items.get(position).setSelected(true);
                        listener = (SelectionListener) context;
                        // Images are reported as PHOTO_TYPE.
                        listener.selectItem(fileItem, FileSendActivity.PHOTO_TYPE);
                    } else {
                        selected = !selected;
                        items.get(position).setSelected(false);
                        listener = (SelectionListener) context;
                        listener.deselectItem(fileItem, FileSendActivity.PHOTO_TYPE);

                    }

                    ImageAdapter.this.notifyItemChanged(position);

                }
            });

        }

    }

}
