/*
 * Shows videos as selectable grid cards and reports each tap to the hosting context as a selection
 * or a deselection. onBindViewHolder fills a card from its MediaEntry and copies the path,
 * position and selected flag into the holder. The click handler toggles that flag and writes it
 * back to the MediaEntry so it survives view recycling. It then tells the SelectionListener and
 * asks the adapter to rebind the row so the check mark follows.
 */
package com.synedor.sharethis.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.R;
import com.synedor.sharethis.SelectionListener;
import com.synedor.sharethis.activity.FileSendActivity;

import app.gallery.MediaEntry;
import app.gallery.MediaUtils;
import app.gallery.PathUtils;

import java.io.File;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    Context context;
    SelectionListener host;
    Bundle itemArgs;
    private List<MediaEntry> videos;

    /**
     * Holds one card's views and its bind state; the click handler relies on filePath, position
     * and selected matching the row currently bound.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        protected String filePath;
        protected Context context;
        protected Bundle itemArgs;
        protected int position;
        protected boolean selected;
        protected TextView titleView;
        protected ImageView thumbView;
        protected TextView detailsView;
        protected ImageView checkBox;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.media_name);
            thumbView = itemView.findViewById(R.id.media_img_bck);
            detailsView = itemView.findViewById(R.id.media_details);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new FileItem is built on every tap from the path, so select and deselect
                    // receive different FileItem instances for the same file.
                    File file = new File(filePath);
                    FileItem item = new FileItem();
                    item.file = file;
                    item.name = file.getName();
                    if (!VideoViewHolder.this.selected) {
                        selected = true;
                        videos.get(position).setSelected(true);
                        // The context given to the constructor must implement SelectionListener,
                        // or this cast throws ClassCastException.
                        host = (SelectionListener) context;
                        host.selectItem(item, FileSendActivity.VIDEO_TYPE);
                    } else {
                        selected = false;
                        videos.get(position).setSelected(false);
                        host = (SelectionListener) context;
                        host.deselectItem(item, FileSendActivity.VIDEO_TYPE);
                    }
                    // Rebinding reads isSelected back from the MediaEntry, which shows or hides
                    // the check mark.
                    VideoAdapter.this.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(VideoViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(VideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public VideoAdapter(List<MediaEntry> videos, Context context) {
        this.itemArgs = new Bundle();
        this.videos = videos;
        this.context = context;
        // Fills itemArgs with keys "VideoItem0", "VideoItem1" and so on, each holding that video's
        // path, once at construction.
        for (int i = 0; i < videos.size(); i++) {
            this.itemArgs.putString("VideoItem" + i, videos.get(i).getPath());
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        MediaEntry video = videos.get(position);
        holder.titleView.setText(PathUtils.getFileName(video.getPath()));
        // The details line shows size and duration joined by "|", both formatted by MediaUtils
        // from the file path.
        holder.detailsView.setText(MediaUtils.formatSize(video.getPath()) + "|" + MediaUtils.formatTime(video.getPath()));
        holder.thumbView.setImageResource(R.color.background_gradient_end);
        holder.filePath = this.videos.get(position).getPath();
        holder.context = this.context;
        holder.itemArgs = this.itemArgs;
        holder.position = position;
        // The flag is read from the MediaEntry rather than kept in the holder, because holders are
        // reused for other rows while scrolling.
        holder.selected = video.isSelected();
        Glide.with(this.context).load(this.videos.get(position).getPath()).centerCrop().placeholder(R.color.background_gradient_end).into(holder.thumbView);
        // INVISIBLE keeps the check mark's space in the layout, so a card keeps the same size
        // whether or not it is selected.
        holder.checkBox.setVisibility(holder.selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_item_list, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
