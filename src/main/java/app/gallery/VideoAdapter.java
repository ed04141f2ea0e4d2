/*
 * Adapts a list of MediaItem albums into RecyclerView rows, optionally framed by a header row at
 * position 0 and an ad footer at the last position. getItemCount adds one row for each enabled
 * frame, getItemViewType picks the row kind from the position, and onCreateViewHolder inflates the
 * matching layout; toDataPosition and getItem subtract the header slot to index the list. Media
 * rows show a shortened title, a video count and a cover loaded by Glide, and a tap opens
 * VideoListFragment for that album through the given FragmentManager. The header shows a video
 * total from MediaLoader, and the footer loads a native express ad when its holder is created.
 */
package app.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.synedor.sharethis.R;
import com.synedor.sharethis.music.MediaLoader;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored as given, so changes the caller makes to it show up after a
     * notify call.
     */
    private List<MediaItem> items;
    private MediaLoader mediaLoader;
    private final boolean hasHeader;
    private final boolean hasFooter;
    private final FragmentManager fragmentManager;

    /**
     * A single Bundle shared by every MediaViewHolder this adapter binds.
     */
    Bundle extras=new Bundle();
    Context context;

    public VideoAdapter(List<MediaItem> items, Context context, FragmentManager fragmentManager, boolean hasHeader, boolean hasFooter) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }
    // Returns true if this is the last position in the list
    private boolean isLastPosition(int position) {
        return position == getItemCount() - 1;
    }
    private boolean isFirstPosition(int position) {
        return position==0;
    }
    // Maps an adapter position to an index in items, skipping the header
    private int toDataPosition(int position) {
        return hasHeader ? position-1: position;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }
    @Override
    public int getItemCount() {
        // For example, 5 albums with a header and a footer give 7 rows, positions 0 to 6. An empty
        // list still gives 2 rows: the header at 0 and the footer at 1.
        int count = items.size();
        if(hasHeader) count+=1;
        if(hasFooter) count+=1;
        return count;
    }
    // 0: header, 1: media item, 2: ad footer
    @Override
    public int getItemViewType(int position) {

        if(hasHeader && isFirstPosition(position))
        {
            return 0;
        }
        // With both frames and 5 albums, position 6 is the footer and positions 1 to 5 are media
        // rows.
        if(hasFooter && isLastPosition(position))
        {
            return 2;
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mediaLoader = new MediaLoader(context);

        if(holder instanceof MediaViewHolder)
        {
            // getItem and toDataPosition both subtract the header slot, so position 3 with a
            // header reads index 2 of items.
            MediaItem item = getItem(position);
            String title=item.getName();
            // A title longer than 25 characters is cut to its first 25 characters plus two dots,
            // so a 30-character name shows as 27 characters.
            if (title.length()> 25){
                ((MediaViewHolder) holder).titleView.setText(title.substring(0,25)+"..");
            }
            else
                {
                    ((MediaViewHolder) holder).titleView.setText(item.getName());
                }
            ((MediaViewHolder) holder).countView.setText(item.getSize()+" Videos");
            ((MediaViewHolder) holder).imageView.setImageResource(R.color.background_gradient_end);
            ((MediaViewHolder) holder).imageUrl = items.get(toDataPosition(position)).getPath();
            ((MediaViewHolder) holder).uri = items.get(toDataPosition(position)).getUri();
            ((MediaViewHolder) holder).context = this.context;
            ((MediaViewHolder) holder).extras = this.extras;
            ((MediaViewHolder) holder).position = position;
            // The image is first set to the placeholder colour so a recycled row does not keep the
            // previous album's cover while Glide loads. The request then center-crops the stored
            // path into the view. The bound position kept on the holder is what openAlbum later
            // uses to find the album.
            RequestBuilder<Drawable> coverRequest=Glide.with(((MediaViewHolder) holder).imageView).load(((MediaViewHolder) holder).imageUrl);
            coverRequest.thumbnail(0.33f);
            coverRequest.centerCrop().placeholder(R.color.background_gradient_end).into(((MediaViewHolder) holder).imageView);
        }

        // The header text is the count reported by MediaLoader, shown, for example, as Videos
        // (12).
        if(holder instanceof HeaderViewHolder)
        {
            mediaLoader = new MediaLoader(context);
            ((HeaderViewHolder) holder).title.setText("Videos (" +mediaLoader.count()+")");
        }

        // The ad was already requested when this holder was created, so binding only hands over
        // the context.
        if(holder instanceof AdViewHolder) {
            Log.d("AddView", "Add View Loaded");
            ((AdViewHolder) holder).context = this.context;

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the header layout, 2 the ad layout, and any other value a media
        // row, matching getItemViewType.
        if (viewType==0) return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header,parent,false));
        if (viewType==2) return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adview,parent,false));
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_view,parent,false));
    }

    protected MediaItem getItem(int position) {
        // Called only for media rows, so with a header the position is at least 1 and the index
        // never drops below 0.
        return hasHeader? items.get(position - 1) : items.get(position);
    }

    /**
     * Non-static, so the click handler can read the adapter's items, fragmentManager and
     * toDataPosition.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {


        protected TextView titleView;
        protected ImageView imageView;
        protected TextView countView;
        protected int position;
        protected String imageUrl;
        protected Uri uri;
        protected Context context;
        protected Bundle extras;

        public MediaViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.share_media_title);
            imageView = itemView.findViewById(R.id.share_media_img0);
            countView = itemView.findViewById(R.id.share_media_count);
            // The listener is set once per holder but reads position when the tap happens, so it
            // follows the latest bind.
            itemView.setOnClickListener(v->{
                openAlbum(v);
            });
        }

        private void openAlbum(View v) {

            // The album name goes into the arguments under the key Album, which VideoListFragment
            // reads back with getString. The transaction replaces the contents of R.id.framelayout
            // and is added to the back stack, so Back returns to the album grid.
            Fragment videoFragment = new VideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Album",items.get(toDataPosition(position)).getName());
            videoFragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(R.id.framelayout, videoFragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        public HeaderViewHolder(View view) {
            super(view);
            title= view.findViewById(R.id.gallery_title);
        }

    }
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        protected Context context;

        public AdViewHolder(View itemView) {
            super(itemView);

            // Each new footer holder starts its own ad request when it is created. The listener
            // shows the view once an ad loads, and hides it with GONE on close or load failure,
            // which also frees the row's space.
            final NativeExpressAdView adView = itemView.findViewById(R.id.adView);

            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    adView.setVisibility(View.GONE);
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }


}
