/*
 * Hosts an ExoPlayer video inside a FrameLayout. The constructor reads two styled attributes and
 * inflates a layout holding an aspect-ratio frame, a shutter, a subtitle view and a control view,
 * then places a TextureView or SurfaceView at the bottom of the frame. setPlayer moves the one
 * inner listener from the old player to the new one, binds the render view, and re-applies the
 * controller setting so the controls follow the current player. The listener resizes the frame
 * from video size reports, toggles the shutter around rendering, forwards cues to the subtitles,
 * and keeps the controls up when playback ends.
 */
package com.velsaRix;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.synedor.sharethis.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class ExoView extends FrameLayout {
  /**
   * One instance serves as video, analytics, state and text listener, so setPlayer can remove
   * exactly what it added.
   */
  private final PlayerListener listener;
  /**
   * Fixed at construction as either a TextureView or a SurfaceView; setPlayer checks its runtime
   * type to pick the binding call.
   */
  private final View surfaceView;
  private final View shutter;
  private final AspectRatioFrameLayout aspectRatioFrame;
  private final PlayerControlView controller;
  private final SubtitleView subtitleView;

  private SimpleExoPlayer player;
  /**
   * Starts true; the use_controller attribute and later setUseController calls may change it.
   */
  private boolean useController = true;

  public ExoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // A TextureView is used only when use_texture_view is present and true; otherwise a
    // SurfaceView.
    boolean useTextureView = false;
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExoView, 0, 0);
      try {
        // When an attribute is absent, the current field
        // value is kept.
        useController = a.getBoolean(R.styleable.ExoView_use_controller, useController);

        useTextureView = a.getBoolean(R.styleable.ExoView_use_texture_view, useTextureView);
      } finally {
        // The TypedArray is recycled even when reading an attribute throws.
        a.recycle();
      }
    }

    LayoutInflater.from(context).inflate(R.layout.exoplayer_video_view, this);
    listener = new PlayerListener();

    aspectRatioFrame = findViewById(R.id.video_frame);

    controller = findViewById(R.id.control);
    shutter = findViewById(R.id.shutter);
    subtitleView = findViewById(R.id.subtitles);
    // Subtitles take the user's default caption style and text size.
    subtitleView.setUserDefaultStyle();
    subtitleView.setUserDefaultTextSize();

    final View view;
    if (useTextureView) {
      view = new TextureView(context);
    } else {
      view = new SurfaceView(context);
    }
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                          ViewGroup.LayoutParams.MATCH_PARENT));
    surfaceView = view;
    // Index 0 puts the render view beneath every child the layout already placed in the frame, so
    // those stay drawn on top of the video.
    aspectRatioFrame.addView(surfaceView, 0);
  }

  /**
   * Passing null only detaches the old player, and the controller then gets null too. Passing the
   * same player again unregisters and re-registers the listener.
   */
  public void setPlayer(SimpleExoPlayer player) {
    if (this.player != null) {
      this.player.removeTextOutput(listener);
      this.player.removeVideoListener(listener);
      this.player.removeAnalyticsListener(listener);
      this.player.removeListener(listener);
      // Clearing the video surface detaches the render view, so the old player stops drawing into
      // it.
      this.player.setVideoSurface(null);

    }
    this.player = player;
    if (player != null) {
      if (surfaceView instanceof TextureView) {
        player.setVideoTextureView((TextureView) surfaceView);
      } else if (surfaceView instanceof SurfaceView) {
        player.setVideoSurfaceView((SurfaceView) surfaceView);
      }
      player.addVideoListener(listener);
      player.addAnalyticsListener(listener);
      player.addListener(listener);
      player.addTextOutput(listener);
    }
    // Re-applied so the controller's player reference follows the new player, or stays null while
    // controls are disabled.
    setUseController(useController);
  }

  /**
   * Disabling hides the controls first and then detaches the controller from the player. Enabling
   * attaches the current player, which may still be null.
   */
  public void setUseController(boolean useController) {
    this.useController = useController;
    if (!useController) {
      controller.hide();
    }
    controller.setPlayer(useController ? player : null);
  }

  /**
   * While controls are enabled, every key event goes to the controller and its result is returned,
   * skipping the FrameLayout's own dispatch.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    if (!useController) {
      return false;
    }
    // A trackball event shows the controls and is consumed; with controls disabled it is left
    // unhandled.
    controller.show();
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returns true even when controls are off or the action is not a press, so the view consumes
    // the whole gesture stream; only ACTION_DOWN toggles visibility.
    if (!useController || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return true;
    }
    if (controller.isVisible()) {
      controller.hide();
    } else {
      controller.show();
    }
    return true;
  }

  public View getVideoSurfaceView() {
    return surfaceView;
  }

  public void setControlShowDurationMs(int showDurationMs) {
    controller.setShowTimeoutMs(showDurationMs);
  }

  public void setFastForwardIncrementMs(int fastForwardIncrementMs) {
    controller.setFastForwardIncrementMs(fastForwardIncrementMs);
  }

  public void setRewindIncrementMs(int rewindIncrementMs) {
    controller.setRewindIncrementMs(rewindIncrementMs);
  }

  /**
   * Adds rather than replaces, so each call registers one more visibility listener.
   */
  public void setControllerVisibilityListener(PlayerControlView.VisibilityListener visibilityListener) {
    controller.addVisibilityListener(visibilityListener);
  }

  private final class PlayerListener implements VideoListener,
      TextOutput, Player.EventListener, AnalyticsListener {

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
      // A zero timeout keeps the controls from hiding on their own, so they stay up after playback
      // ends. It overrides any value set through setControlShowDurationMs.
      if (useController && state == Player.STATE_ENDED) {
        controller.setShowTimeoutMs(0);
        controller.show();
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      // Display ratio is width times pixel ratio over height. For example, 1920x1080 at pixel
      // ratio 1 gives about 1.78, and 720x576 at 1.42 gives 1022.4/576, also about 1.78. A zero
      // height falls back to 1 instead of dividing by zero.
      float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
      aspectRatioFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
      // The shutter covers the render view until real video has been drawn.
      shutter.setVisibility(GONE);
    }

    @Override
    public void onVideoDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
      // Covers the view again once video is disabled, so a stale frame is not left showing.
      shutter.setVisibility(VISIBLE);
    }

    @Override
    public void onCues(List<Cue> cues) {
      subtitleView.onCues(cues);
    }
  }
}
