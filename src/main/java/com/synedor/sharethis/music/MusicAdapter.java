package com.synedor.sharethis.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.FileUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.SelectionListener;
import com.synedor.sharethis.activity.FileSendActivity;

import java.io.File;
import java.util.List;

/**
 * The type Music adapter.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    /**
     * The Items.
     */
    private List<MusicItem> items;
    /**
     * The Context.
     */
    Context context;
    /**
     * The Activity.
     */
    SelectionListener activity;

    /**
     * Instantiates a new Music adapter.
     *
     * @param context the context
     */
    public MusicAdapter(Context context) {
        // Only the context is stored here; setItems must run before the adapter is attached.
        this.context = context;
    }

    /**
     * Sets items.
     *
     * @param items the items
     */
    public void setItems(List<MusicItem> items) {
        this.items = items;
    }

    /**
     * <p>Returns the total number of items in the data set held by the adapter.</p>
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // items stays null until setItems runs, so setItems has to come before the adapter is
        // attached.
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Binds the music item at the given position to the holder.
     *
     * @param holder   the holder
     * @param position the adapter position of the item
     */
    @Override
    public void onBindViewHolder(final MusicViewHolder holder, int position) {
        MusicItem item = items.get(position);
        holder.titleView.setText(item.getName());
        // A duration that makes formatDuration throw is skipped, and the details text keeps
        // whatever it held before.
        try {
            holder.detailsView.setText(FileUtils.formatDuration(item.getDuration()));
        } catch (Exception e) {
        }
        // The holder keeps the path and position from this bind. Its click handler uses them to
        // build the FileItem and to update items.get(position).
        holder.path = item.getPath();
        holder.context = context;
        holder.position = position;
        // The holder flag mirrors the item's stored state so the checkmark survives recycling. The
        // click handler toggles both together.
        holder.selected = item.isSelected();
        if (holder.selected) {
            holder.checkboxView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the row does not shift
            // when it is toggled.
            holder.checkboxView.setVisibility(View.INVISIBLE);
        }
        // Every row shows the launcher icon, and it is decoded again on each bind.
        Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        holder.imageView.setImageBitmap(imgBitmap);

    }

    /**
     * Inflates a music row and wraps it in a new holder.
     *
     * @param viewGroup The ViewGroup into which the new View will be added.
     * @param viewType  The view type of the new View.
     * @return A new ViewHolder that holds the inflated row.
     */
    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.music_item_list, viewGroup, false);
        MusicViewHolder viewHolder = new MusicViewHolder(view);
        // The holder is kept as the view's tag.
        view.setTag(viewHolder);
        view.setClickable(true);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(MusicViewHolder musicViewHolder) {
    }

    @Override
    public void onViewDetachedFromWindow(MusicViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The type Music view holder.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Selected.
         */
        protected boolean selected;
        /**
         * The Title view.
         */
        protected TextView titleView;
        /**
         * The Details view.
         */
        protected TextView detailsView;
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
         * Instantiates a new Music view holder.
         *
         * @param itemView the item view
         */

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.media_name);
            imageView = itemView.findViewById(R.id.media_img_bck);
            detailsView = itemView.findViewById(R.id.media_details);
            checkboxView = itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new FileItem from the bound path, so selectItem and
                    // deselectItem receive separate instances for the same file.
                    File file = new File(MusicViewHolder.this.path);
                    FileItem fileItem = new FileItem();
                    fileItem.file = file;
                    fileItem.name = file.getName();
                    // Selecting casts the context to SelectionListener, so the context must
                    // implement it. Deselecting calls the listener stored by an earlier select on
                    // this adapter.
                    if (!selected) {
                        selected = !selected;
                        items.get(position).setSelected(true);
                        activity = (SelectionListener) context;
                        // Music entries are reported as MUSIC_TYPE.
                        activity.selectItem(fileItem, FileSendActivity.MUSIC_TYPE);
                    } else {
                        selected = !selected;
                        items.get(position).setSelected(false);
                        activity.deselectItem(fileItem, FileSendActivity.MUSIC_TYPE);


                    }

                    MusicAdapter.this.notifyItemChanged(position);
                }
            });

        }
    }
}
