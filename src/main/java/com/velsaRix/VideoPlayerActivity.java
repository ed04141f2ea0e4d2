/*
 * Plays either one video opened through a VIEW intent or a list of paths passed in a "Bundle"
 * extra, using a MediaPlayer drawn on a SurfaceView and a VideoController for on-screen controls.
 * onCreate sets the first data source. surfaceCreated attaches the display and starts asynchronous
 * preparation, after which onPrepared binds the controller, seeks to the saved position, and
 * starts or pauses playback. The next/previous buttons and the completion listener move
 * playlistIndex and reload currentVideo synchronously. Saved state keeps position, index and list,
 * and the restore path re-sets the source. A static screen-off flag from ScreenReceiver decides
 * what onPause and onResume do. A banner ad is shown on touch and hidden five seconds later.
 */
package com.velsaRix;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.synedor.sharethis.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoController.MediaPlayerControl {

    private BroadcastReceiver screenReceiver;
    /**
     * Start position in milliseconds for onPrepared's seek. It is taken from saved state and set
     * back to 0 whenever another item is loaded.
     */
    private int seekPosition = 0;
    /**
     * Static status codes shared by every instance. playState holds loadingState while a new item
     * is being prepared and readyState after it starts.
     */
    public static int playState = 0, readyState = 2, loadingState = 4;
    VideoController mediaController;
    SurfaceView videoSurface;
    MediaPlayer mediaPlayer;
    MediaPlayer.OnCompletionListener completionListener;
    /**
     * Index of currentVideo in playlist; it is used only in playlist mode.
     */
    private int playlistIndex = 0;
    private List<String> playlist = new ArrayList<String>();
    /**
     * videoPath is the data URI of a VIEW intent. currentVideo is what every reload path plays.
     */
    String videoPath, currentVideo;
    Bundle playlistBundle;
    private boolean isSingleVideo = false;
    private boolean rotateRequested;
    /**
     * Set true in onPrepared and cleared when onPause resets the player. It gates prepareAsync in
     * surfaceCreated and start in onResume.
     */
    private boolean prepared;
    private AdView adView;

    /**
     * Scales the surface so the video's longer side fills the window while keeping its
     * proportions, and requests the matching orientation. Example: a 1280x720 video in a 1080-wide
     * window gives width 1080 and height 720*1080/1280 = 607 after integer division, in landscape.
     * A 720x1280 video in a 1920-high window gives width 1080 and height 1920, in portrait. Square
     * videos take the portrait branch.
     */
    private void adjustVideoLayout(MediaPlayer m, int videoWidth, int videoHeight) {

        // a 0x0 size means no video size is known
        if (m == null || (videoWidth == 0 && videoHeight == 0))
            return;

        Integer windowHeight = null, windowWidth = null;

        // Display.getSize is unavailable below this level, so the older width and height getters
        // are used there.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowWidth = getWindowManager().getDefaultDisplay().getWidth();
            windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        } else {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            windowWidth = size.x;
            windowHeight = size.y;
        }

        ViewGroup.LayoutParams videoSurfaceLp = videoSurface.getLayoutParams();

        int orientation;
        if (videoWidth > videoHeight) {
            videoSurfaceLp.width = windowWidth;
            videoSurfaceLp.height = (videoHeight * windowWidth) / videoWidth;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            videoSurfaceLp.width = (videoWidth * windowHeight) / videoHeight;
            videoSurfaceLp.height = windowHeight;
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        setRequestedOrientation(orientation);
        videoSurface.setLayoutParams(videoSurfaceLp);

    }

    /**
     * The MediaPlayerControl methods below either delegate to mediaPlayer or report fixed
     * capabilities; release does nothing here.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {

        // Buffer progress is always reported as 0.
        return 0;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public int getCurrentPosition() {

        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }


    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // A playing player is reset so sound stops before the activity finishes. The player is
        // released later, in onDestroy.
        if (this.isPlaying()) {
            mediaPlayer.reset();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_player);
    /* for ads */
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_player));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        // Added after the layout's own children, the banner draws over the top edge of the video
        // container, with its height wrapped to the ad.
        FrameLayout container = findViewById(R.id.videoSurfaceContainer);
        FrameLayout.LayoutParams adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        container.addView(adView, adsParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy. The receiver keeps the screen-off flag
        // that onPause and onResume read.
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
        videoSurface = findViewById(R.id.videoSurface);
        SurfaceHolder videoHolder = videoSurface.getHolder();
        // Hides the navigation and status bars. User interaction clears these flags, so the
        // size-change listener and the delayed task in onTouchEvent set them again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Surface lifecycle callbacks drive preparation and pausing. See surfaceCreated and
        // surfaceDestroyed.
        videoHolder.addCallback(this);
        Intent incomingIntent = getIntent();
        // Of these callbacks, only a loaded ad changes anything: the banner becomes visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
        // A "Bundle" extra selects playlist mode, with items under keys VideoItem0 through
        // VideoItem(n-1) and a starting "Position". Without it, single-video mode reads the data
        // URI of a VIEW intent.
        if (null != incomingIntent) {
            playlistBundle = incomingIntent.getBundleExtra("Bundle");
            if (null != playlistBundle) {
                isSingleVideo = false;
                playlistIndex = incomingIntent.getIntExtra("Position", 0);
                // The bundle's size is taken as the item count, so it must hold only VideoItem
                // keys. "Position" must fall within 0 to size-1 for the get below.
                for (int i = 0; i < playlistBundle.size(); i++) {
                    playlist.add(playlistBundle.getString("VideoItem" + i));
                }
                currentVideo = playlist.get(playlistIndex);
            } else {
                isSingleVideo = true;
                String action = incomingIntent.getAction();
                String type = incomingIntent.getType();
                if (Intent.ACTION_VIEW.equals(action) && type != null) {
                    videoPath = incomingIntent.getData().toString();
                    // surfaceCreated's fallback replays currentVideo
                    currentVideo = videoPath;
                    if (type.contains("video/*")) {
                        Log.d("Receive Intent:", "File:" + videoPath);
                        Log.d("Receive Intent:", "File:" + videoPath);
                    } else
                        Log.e("Receive Intent:", "Error can't play");
                }

            }
        }
        // The rotate button is hidden. Its handler uses the display rotation captured once, here
        // in onCreate.
        ImageButton rotate = findViewById(R.id.screen_rotate);
        rotate.setImageResource(R.drawable.ic_action_screen_rotation);
        rotate.setVisibility(View.GONE);
        final int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        rotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rotateRequested = true;
                // A captured rotation of 0 or 180 requests landscape, and 90 or 270 requests
                // portrait.
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;

                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
        });

        mediaPlayer = new MediaPlayer();
        mediaController = new VideoController(this);
        // Advances to the next item if there is one. On the last item the index stays put, so that
        // item is replayed from the start. Example: with 3 items and index 2, the test 2 < 2
        // fails, and item 2 is reloaded. Preparation is synchronous on the main thread.
        completionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                try {
                    if (playlistIndex < playlist.size() - 1 && playlistIndex >= 0) {
                        playlistIndex = playlistIndex + 1;
                        currentVideo = playlist.get(playlistIndex);
                    }
                    Log.d("File", "File:" + currentVideo);
                    seekPosition = 0;
                    mp.reset();
                    playState = loadingState;
                    mp.setDataSource(getApplicationContext(), Uri.parse(currentVideo));
                    mp.prepare();
                    mp.start();
                    playState = readyState;

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();
                } catch (SecurityException e) {

                    e.printStackTrace();
                } catch (IllegalStateException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }


            }
        };
        // A single video gets no completion listener, so playback simply stops at the end.
        if (isSingleVideo) {
            mediaPlayer.setOnCompletionListener(null);
        } else {
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        // The next button repeats the completion listener's advance-or-replay logic.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (playlistIndex < playlist.size() - 1 && playlistIndex >= 0) {
                        playlistIndex = playlistIndex + 1;
                        currentVideo = playlist.get(playlistIndex);
                    }
                    Log.d("File", "File:" + currentVideo);
                    seekPosition = 0;
                    mediaPlayer.reset();
                    playState = loadingState;
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(currentVideo));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playState = readyState;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    seekPosition = 0;
                    // Steps back only from index 1 or more. At index 0 the first item is reloaded
                    // from the start. Example: index 1 becomes 0 and plays item 0.
                    if (playlistIndex <= playlist.size() && playlistIndex > 0) {
                        playlistIndex = playlistIndex - 1;
                        currentVideo = playlist.get(playlistIndex);
                    }

                    seekPosition = 0;
                    mediaPlayer.reset();
                    playState = loadingState;
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(currentVideo));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playState = readyState;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only the data source is set here; preparation waits for surfaceCreated. In single mode
        // the prev/next listeners are cleared.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (isSingleVideo) {
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(videoPath));
                mediaController.setPrevNextListeners(null, null);
            } else {

                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(currentVideo));
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each size report refits the surface and hides the system bars again.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer m, int videoWidth, int videoHeight) {
                adjustVideoLayout(m, videoWidth, videoHeight);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });


    }

    public void onDestroy() {
        // This unregisters the receiver registered in onCreate and releases the player.
        unregisterReceiver(screenReceiver);
        adView.destroy();
        // The callback is removed before release, so no later surface callback reaches the
        // released player.
        videoSurface.getHolder().removeCallback(this);
        mediaController.hide();
        mediaPlayer.release();
        super.onDestroy();
    }

    public void onPause() {
        // The banner is shown whenever the activity pauses.
        adView.setVisibility(View.VISIBLE);
        if (ScreenReceiver.screenOff) {
            // Read before pausing, so the branch below reflects the state before this pause.
            boolean playing = mediaPlayer.isPlaying();
            if (canSeekBackward())
                mediaPlayer.pause();
            if (playing) {
                mediaPlayer.pause();
            } else {
                // A non-playing player is reset and marked unprepared. When the surface is created
                // again, prepareAsync on the reset player fails, and the fallback in
                // surfaceCreated reloads currentVideo.
                mediaPlayer.reset();
                prepared = false;
            }
        }
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The controller is bound only once the player is prepared, and it is anchored to the
        // video container.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.videoSurfaceContainer));
        mediaPlayer.seekTo(seekPosition);
        // With seekPosition 0, playback starts. With a restored position, for example 42000 ms,
        // the player seeks there and stays paused until started from the controls.
        if (seekPosition == 0) {
            if (!isPlaying()) {
                mediaPlayer.start();
            }
        } else if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The saved state always holds a "Bundle" entry, because onSaveInstanceState creates one
        // when none exists.
        seekPosition = bundle.getInt("Position");
        playlistIndex = bundle.getInt("filePosition");
        playlistBundle = bundle.getBundle("Bundle");
        playlist.clear();
        for (int i = 0; i < playlistBundle.size(); i++) {

            playlist.add(playlistBundle.getString("VideoItem" + i));

        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // onCreate set the source to the item the intent named; the saved item replaces it.
            if (!isSingleVideo && playlistIndex < playlist.size() && playlistIndex >= 0) {
                currentVideo = playlist.get(playlistIndex);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(currentVideo));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        // Playback resumes unless the screen is still off or the player is not prepared yet.
        if (!ScreenReceiver.screenOff && prepared) {
            mediaPlayer.start();
        }
        if (!isSingleVideo) {
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Current playback position in milliseconds, used by onPrepared's seek after restore.
        outState.putInt("Position", mediaPlayer.getCurrentPosition());
        // a single video opened from another app has no playlist bundle
        if (playlistBundle == null) {
            playlistBundle = new Bundle();
        }
        // The list is written back as VideoItem keys, the same format onCreate and the restore
        // path read.
        playlistBundle.clear();
        for (int i = 0; i < playlist.size(); i++) {
            playlistBundle.putString("VideoItem" + i, playlist.get(i));
        }
        outState.putBundle("Bundle", playlistBundle);
        outState.putInt("filePosition", playlistIndex);
        // The completion listener is removed here and reattached in onResume.
        mediaPlayer.setOnCompletionListener(null);


    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Each touch shows the controls and the banner. It then posts a task that, after 5000 ms,
        // hides the system bars and the banner again. Repeated touches queue one task each.
        mediaController.show();
        adView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                //for hiding ads
                adView.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public int getDuration() {

        return mediaPlayer.getDuration();
    }

    @Override
    public boolean canSeekForward() {

        return true;
    }

    @Override
    public void start() {

        mediaPlayer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The display is attached on every surface creation, since the previous surface ends with
        // surfaceDestroyed.
        mediaPlayer.setDisplay(holder);
        try {
            // onPrepared runs later; a prepared player only takes the new display. If the async
            // call throws, the player is reset and prepared synchronously from currentVideo instead.
            if (!prepared)
                mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reset returns the player to idle so a data source can be set again.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(currentVideo));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Playback pauses with the surface. onResume restarts it if the player is prepared and the
     * screen is on.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int i) {

        mediaPlayer.seekTo(i);
    }


}
