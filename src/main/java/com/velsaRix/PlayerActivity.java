/*
 * Plays a list of media on ExoPlayer, tied to the visible lifecycle: onStart builds a player from
 * the launching intent and onStop releases it. Release saves the window index and position, so the
 * next onStart resumes there. onSaveInstanceState writes the same pair into the bundle and
 * onCreate reads it back, so recreation resumes too. The intent supplies the URIs, optional
 * extensions that guide content-type detection, an optional DRM scheme with license URL and
 * headers, and whether extension decoders are preferred.
 */
package com.velsaRix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;
import com.synedor.sharethis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plays the playlist that MediaAdapter sends with ACTION_VIEW_LIST: the paths in "uri_list"
 * (file extensions in "extension_list"), starting at the item "start_position", on an ExoView.
 * "prefer_extension_decoders" and the optional "drm_*" extras configure the player.
 */
public class PlayerActivity extends AppCompatActivity {

    public static final String ACTION_VIEW_LIST = "com.velsaRix.PlayerActivity.action.VIEW_LIST";

    private ExoView playerView;
    /**
     * Null while the activity is stopped; non-null only between initializePlayer and
     * releasePlayer.
     */
    SimpleExoPlayer player;
    // Where to resume after the activity was stopped or recreated.
    private int resumeWindow = C.INDEX_UNSET;
    /**
     * TIME_UNSET makes the first start begin at the default position of the start item.
     */
    private long resumePosition = C.TIME_UNSET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        if (savedInstanceState != null) {
            resumeWindow = savedInstanceState.getInt("resume_window", C.INDEX_UNSET);
            resumePosition = savedInstanceState.getLong("resume_position", C.TIME_UNSET);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    protected void onStop() {
        releasePlayer();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null) {
            // Takes the live position while the player still exists; otherwise the values stored
            // by the last release are saved.
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = player.getContentPosition();
        }
        outState.putInt("resume_window", resumeWindow);
        outState.putLong("resume_position", resumePosition);
    }

    private void initializePlayer() {
        Intent intent = getIntent();
        String[] uris = intent.getStringArrayExtra("uri_list");
        String[] extensions = intent.getStringArrayExtra("extension_list");
        if (uris == null) {
            // Without a URI list there is nothing to play, so the activity closes.
            finish();
            return;
        }
        // The scheme is read only when the extra is present; without it, no item gets DRM
        // settings.
        UUID drmUuid = intent.hasExtra("drm_scheme_uuid")
                ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid")) : null;
        Map<String, String> drmHeaders = new HashMap<>();
        String[] keyRequestProperties = intent.getStringArrayExtra("drm_key_request_properties");
        // The properties come as key, value pairs: {"a","1","b"} gives a=1, and the unpaired "b"
        // is dropped.
        for (int i = 0; keyRequestProperties != null && i + 1 < keyRequestProperties.length; i += 2) {
            drmHeaders.put(keyRequestProperties[i], keyRequestProperties[i + 1]);
        }
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < uris.length; i++) {
            // Extensions pair with URIs by index; a missing or short array leaves later items
            // without one, so their type is inferred from the URI alone.
            String extension = extensions != null && i < extensions.length ? extensions[i] : null;
            Uri uri = Uri.parse(uris[i]);
            MediaItem.Builder item = new MediaItem.Builder().setUri(uri)
                    .setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri, extension)));
            if (drmUuid != null) {
                // Every item gets the same scheme, license URL and headers.
                item.setDrmUuid(drmUuid).setDrmLicenseUri(intent.getStringExtra("drm_license_url"))
                        .setDrmLicenseRequestHeaders(drmHeaders);
            }
            items.add(item.build());
        }
        // A saved window takes precedence over start_position, so after recreation playback stays
        // on the item it was playing.
        int startWindow = resumeWindow != C.INDEX_UNSET ? resumeWindow : intent.getIntExtra("start_position", 0);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(intent.getBooleanExtra("prefer_extension_decoders", false)
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        player = new SimpleExoPlayer.Builder(this, renderersFactory).build();
        playerView.setPlayer(player);
        // resumePosition applies to startWindow, so a saved position is never used for a different
        // item.
        player.setMediaItems(items, startWindow, resumePosition);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private void releasePlayer() {
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            // Stored before release so the next initializePlayer resumes from here.
            resumePosition = player.getContentPosition();
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
