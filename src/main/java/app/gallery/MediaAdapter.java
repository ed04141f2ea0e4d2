/*
 * Feeds a RecyclerView with a list of media files, optionally preceded by a header row showing a
 * title and followed by an ad row. View types 0, 1 and 2 stand for header, media item and footer;
 * getItemViewType and onCreateViewHolder must agree on them, and getItem and adjustPosition undo
 * the header offset. The constructor builds one playable source per item up front. A tap on a row
 * wraps all of them in a PlaylistAction starting at the tapped item and starts the player
 * activity, or on older SDKs a simpler player given the single path.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velsaRix.PlayerActivity;
import com.velsaRix.VideoPlayerActivity;
import com.synedor.sharethis.R;

import java.util.List;
import java.util.UUID;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One Bundle shared by every media holder and passed as the "Bundle" extra on the older-SDK
     * path.
     */
    Bundle extras = new Bundle();
    /**
     * daysAgo and fileName are rewritten on each bind and hold only the last bound row's values.
     */
    int daysAgo;
    String fileName ;
    Context context;

    private final MediaSource[] sources;
    private final List<MediaEntry> items;
    private final boolean showHeader;
    private final boolean showFooter;
    private final String header;
    /**
     * Most recent tap's playlist, replaced on every click.
     */
    private PlaylistAction lastAction = null;

    public MediaAdapter(List<MediaEntry> paths, Context fragmentContext, String header, boolean isHeaderVisible,boolean isFooterVisible) {

        this.items = paths;
        this.context = fragmentContext;
        this.header = header;
        this.showHeader = isHeaderVisible;
        this.showFooter = isFooterVisible;


        // Sized and filled from items at construction, so its indexes match item indexes as the
        // list was then; each entry is titled with the file name, carries no DRM settings and
        // prefers extension decoders.
        sources = new MediaSource[items.size()];
        for (int i = 0; i < items.size(); i++) {
            String path = items.get(i).getPath();
            sources[i] =
                    new MediaSource(PathUtils.getFileName(path), /* drmSchemeUuid= */ null, /* drmLicenseUrl= */ null, /* drmRequestHeaders= */ null,  /* useExtensionDecoders= */
                     true, path, PathUtils.getExtension(path));
        }

    }
    /**
     * One playable entry: uri is the file path and extension comes from PathUtils, both read by
     * PlaylistAction.buildIntent.
     */
    private static final class MediaSource extends IntentBuilder {
        public final String uri;
        public final String extension;

        public MediaSource(
                String title,
                UUID drmSchemeUuid,
                String drmLicenseUrl,
                String[] drmRequestHeaders,
                boolean useExtensionDecoders,
                String uri,
                String extension) {
            super(title, drmSchemeUuid, drmLicenseUrl,   drmRequestHeaders , useExtensionDecoders);
            this.uri = uri;
            this.extension = extension;
        }

    }
    
    /**
     * Turns an adapter position into an item index, e.g. 3 becomes 2 with the header shown and
     * stays 3 without it.
     */
    private int adjustPosition(int position) {
        return showHeader ? --position : position;
    }
    
    /**
     * Intent builder for a whole list: sources is the array as passed, which here is the adapter's
     * own sources array, and startPosition is the item index to open first.
     */
    private static final class PlaylistAction  extends  IntentBuilder {
    	
        public final MediaSource[] sources;
        public int startPosition = 0;


        public PlaylistAction(
                String title,
                UUID drmSchemeUuid,
                String drmLicenseUrl,
                String[] drmRequestHeaders,
                boolean useExtensionDecoders,
                int startPosition,
                MediaSource... sources) {

        	super(title, drmSchemeUuid, drmLicenseUrl, drmRequestHeaders, useExtensionDecoders);

            this.sources =  sources ;
            this.startPosition = startPosition;


        }

        
        @Override
        public Intent buildIntent(Context context) {
            // Both arrays follow the order of sources, so index i of each refers to the same file
            // and start_position indexes both.
            String[] uris = new String[sources.length];
            String[] extensions = new String[sources.length];
            for (int i = 0; i < sources.length  ; i++) {
                uris[i] = sources[i].uri;

                extensions[i] = sources[i].extension;
            }
            Intent intent = super.buildIntent(context)
                
                    .putExtra("uri_list", uris)
                    .putExtra("extension_list", extensions)
                    .putExtra("start_position", startPosition)
                    .setAction(PlayerActivity.ACTION_VIEW_LIST);
            // Above Android M, setFlags replaces earlier flags with FLAG_ACTIVITY_NEW_TASK, and
            // FLAG_ACTIVITY_LAUNCH_ADJACENT asks for the player beside the current window in
            // split-screen; older versions get the intent as built.
            return Util.SDK_INT > Build.VERSION_CODES.M
                    ? intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                    : intent;
        }
 
    }
    
    /**
     * Shared base holding the decoder preference and DRM settings that both subclasses put on the
     * player intent.
     */
    private static  abstract class IntentBuilder{
    	 public final UUID drmUuid;
         public final String drmLicenseUrl;
         public final String[] drmRequestProperties;
         public final boolean preferExtensionDecoders;
    	
    	public IntentBuilder ( 
    			String title, 
    			UUID drmSchemeUuid,
                String drmLicenseUrl,
                String[] drmRequestHeaders,
                boolean useExtensionDecoders) {
    		this.drmUuid = drmSchemeUuid;
            this.drmLicenseUrl = drmLicenseUrl;
            this.drmRequestProperties = drmRequestHeaders;
            this.preferExtensionDecoders = useExtensionDecoders;
    	}
    	
    	public Intent buildIntent(Context context) {

            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("prefer_extension_decoders", preferExtensionDecoders);
            // DRM extras are added only with a scheme UUID; every builder made in this adapter
            // passes null, so this base part adds just the decoder flag.
            if (drmUuid != null) {
                intent.putExtra("drm_scheme_uuid", drmUuid.toString())
                        .putExtra("drm_license_url", drmLicenseUrl)
                        .putExtra("drm_key_request_properties", drmRequestProperties);
            }

            return intent ;
        }
    }

    protected MediaEntry getItem(int position) {
        // Map the adapter position to the items list, skipping the header
        if (showHeader) {
            return items.get(--position);
        }
    	return items.get(position);
    }

    /**
     * The footer is the last adapter slot, e.g. index 6 when 5 items sit between header and
     * footer.
     */
    private boolean isFooter(int index) {
        return index == getItemCount() -1;
    }
    private boolean isHeader(int index) {
        return index == 0;
    }


    @Override
    public int getItemCount() {
        // Adds one slot each for a shown header and footer, e.g. 5 items with both give 7.
        int count = items.size();
        if (showHeader) {
            count++;
        }
        if (showFooter) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Both checks are guarded by the flags, so with the header hidden position 0 is a media
        // item, and with the footer hidden the last slot is one too.
        if (showHeader && isHeader(position)) {
            return 0;
        }

        if (showFooter && isFooter(position)) {
            return 2;
        }

        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    private void launchPlayer(PlaylistAction action) {
        context.startActivity(action.buildIntent(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header and ad rows return early, so the casts to MediaViewHolder below see only media
        // rows.
        if (holder instanceof GalleryViewHolder) {
            ((GalleryViewHolder)holder).title.setText(header);
            return;
        }
        else   if (holder instanceof AdViewHolder) {

            ((AdViewHolder)holder).context = this.context;
            Log.d("AddView","Add View Loaded");

            return;
        }
        MediaEntry file = getItem(position);

        fileName = PathUtils.getFileName(file.getPath());

        // Names over 25 characters are cut to their first 25 followed by two dots.
        if(fileName.length() > 25) {
            ((MediaViewHolder) holder).nameView.setText(fileName.substring(0, 25) + "..");
        } else {
            ((MediaViewHolder) holder).nameView.setText(fileName);
        }

//Time difference between when the video last modified and now.
        daysAgo = (int) MediaUtils.daysSinceModified(file.getPath());
        ((MediaViewHolder) holder).newBadge.setVisibility(View.INVISIBLE);

        // The badge is hidden just before this choice because holders are reused, so only rows 6
        // or fewer whole days old show it; 7 to 11 days show the one-week text, and older files
        // show their date.
        if(daysAgo <= 6) {
            ((MediaViewHolder) holder).detailsView.setText(MediaUtils.daysSinceModified(file.getPath()) + context.getResources().getString(R.string.days_ago));
            ((MediaViewHolder) holder).newBadge.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).newBadge.setText(context.getResources().getString(R.string.new_msg));

        } else if (daysAgo > 11) {
            ((MediaViewHolder) holder).detailsView.setText(MediaUtils.formatDate(file.getPath()));
        } else {
            ((MediaViewHolder) holder).detailsView.setText(context.getResources().getString(R.string.oneWeekAgo));
        }
        ((MediaViewHolder) holder).thumbnail.setImageResource(R.color.background_gradient_end);
        ((MediaViewHolder) holder).path = file.getPath();
        ((MediaViewHolder) holder).context = this.context;
        ((MediaViewHolder) holder).extras = extras;
        ((MediaViewHolder) holder).position = position;

        // The solid placeholder set just before stops a reused holder from showing the previous
        // row's image while Glide loads this path, cropped to fill the view.
        Glide.with(context).load(file.getPath()).centerCrop().placeholder(R.color.background_gradient_end).into(((MediaViewHolder) holder).thumbnail);

        // Runs on every bind, so rows replay the grow-in animation each time they are bound again.
        animateView(((MediaViewHolder) holder).thumbnail);
        return;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These types must match getItemViewType: 0 gets the header layout, 2 the ad layout,
        // anything else a media card.
        if (viewType == 0) {
            return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false));
        }
        if (viewType == 2) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adview, parent, false));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_item_list, parent, false);
        MediaViewHolder holder = new MediaViewHolder(view);
        view.setTag(holder);
        return holder;
    }


    /**
     * Inner class so its click listener can reach the adapter's getItem, adjustPosition, sources
     * and lastAction; path, context, extras and position are filled in by onBindViewHolder and
     * read on click.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        protected ImageView thumbnail;
        protected TextView nameView;
        protected TextView detailsView;
        protected TextView newBadge;
        protected String path;
        protected Context context;
        protected Bundle extras;
        protected int position;


        public MediaViewHolder(View view) {
            super(view);
            this.nameView= view.findViewById(R.id.media_name);
            this.thumbnail = view.findViewById(R.id.media_img_bck);
            this.detailsView = view.findViewById(R.id.media_details);
            this.newBadge = view.findViewById(R.id.media_new) ;

            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the adapter position stored at bind time, so getItem and
                    // adjustPosition both remove the header offset before indexing items and
                    // sources.
                    lastAction =    new   PlaylistAction(
                    		getItem(position).getPath(), 
                    /* drmSchemeUuid= */ null, 
                    /* drmLicenseUrl= */ null, 
                    /* drmRequestHeaders= */ null, 
                    /* useExtensionDecoders= */ true,
                    adjustPosition(position),
                    sources);
                    // From Jelly Bean on, the full playlist goes to the player; below it, only
                    // this row's path, its item index and the shared extras go to
                    // VideoPlayerActivity.
                    if(Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        launchPlayer( lastAction);

                    } else {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("FileName", path);
                        // Only the header comes before the items; the footer shifts nothing.
                        intent.putExtra("Position", adjustPosition(position));
                        intent.putExtra("Bundle", extras);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;

        public GalleryViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.gallery_title);
        }

    }


    /**
     * Requests an ad as soon as the holder is created, so each ad holder inflated issues one
     * request; the listener shows the ad view when it loads and hides it when loading fails or the
     * ad is closed.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        protected Context context;
        public AdViewHolder(View view) {
            super(view);
            final NativeExpressAdView adView = view.findViewById(R.id.adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("");
        

            AdRequest adRequest = builder.build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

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


            });
        }

    }








    /**
     * Scales the view from nothing to full size about its centre over one second.
     */
    private void animateView(View view) {
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }
}
