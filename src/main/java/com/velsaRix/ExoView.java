package com.velsaRix;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.synedor.sharethis.R;

import g.a.b.b.c0.k;
import g.a.b.b.e_2;
import g.a.b.b.q;
import g.a.b.b.t;
import g.a.b.b.u;

import java.util.List;

/**
 * Hosts the video surface inside the aspect-ratio frame, with the shutter, subtitle view and
 * controller inflated from the layout. One PlayerListener instance is reused across every player
 * set on this view.
 */
@TargetApi(16)
public final class ExoView extends FrameLayout {
  private final PlayerListener listener;
  private final View surfaceView;
  private final View shutter;
  private final AspectRatioFrameLayout aspectRatioFrame;
  private final PlaybackControlView controller;
  private final SubtitleView subtitleView;

  private t player;
  private boolean useController = true;

  public ExoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    boolean useTextureView = false;
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, q.a, 0, 0);
      try {
        // Indexes 0 and 1 follow the order of q.a. When an attribute is absent, the current field
        // value is kept.
        useController = a.getBoolean(0, useController);

        useTextureView = a.getBoolean(1, useTextureView);
      } finally {
        // The array is recycled in finally so it is returned even if reading fails.
        a.recycle();
      }
    }

    LayoutInflater.from(context).inflate(R.layout.exoplayer_video_view, this);
    listener = new PlayerListener();

    aspectRatioFrame = findViewById(R.id.video_frame);

    controller = findViewById(R.id.control);
    shutter = findViewById(R.id.shutter);
    subtitleView = findViewById(R.id.subtitles);
    subtitleView.c();
    subtitleView.e();

    final View view;
    if (useTextureView) {
      view = new TextureView(context);
    } else {
      view = new SurfaceView(context);
    }
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                          ViewGroup.LayoutParams.MATCH_PARENT));
    surfaceView = view;
    // Index 0 makes the surface the first child, so views already in the frame draw above it.
    aspectRatioFrame.addView(surfaceView, 0);
  }

  public void setPlayer(t player) {
    // The previous player's hooks are cleared before the field is overwritten, because after that
    // nothing refers to it.
    if (this.player != null) {
      this.player.s(null);
      this.player.u(null);
      this.player.d0(listener);
      this.player.v(null);

    }
    this.player = player;
    if (player != null) {
      // The surface type is fixed at construction, so the matching overload is chosen here.
      if (surfaceView instanceof TextureView) {
        player.z((TextureView) surfaceView);
      } else if (surfaceView instanceof SurfaceView) {
        player.y((SurfaceView) surfaceView);
      }
      player.u(listener);
      player.Z(listener);
      player.s(listener);
    }
    // This is reapplied so the controller receives the new player, or null when the controller is
    // disabled.
    setUseController(useController);
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
    if (!useController) {
      controller.u();
    }
    controller.setPlayer(useController ? player : null);
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    if (!useController) {
      return false;
    }
    controller.D();
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Every touch is consumed, even with the controller off. Only ACTION_DOWN toggles the
    // controller.
    if (!useController || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return true;
    }
    if (controller.w()) {
      controller.u();
    } else {
      controller.D();
    }
    return true;
  }

  public View getVideoSurfaceView() {
    return surfaceView;
  }

  public void setControlShowDurationMs(int showDurationMs) {
    controller.setShowDurationMs(showDurationMs);
  }

  public void setFastForwardIncrementMs(int fastForwardIncrementMs) {
    controller.setFastForwardIncrementMs(fastForwardIncrementMs);
  }

  public void setRewindIncrementMs(int rewindIncrementMs) {
    controller.setRewindIncrementMs(rewindIncrementMs);
  }

  public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener visibilityListener) {
    controller.setVisibilityListener(visibilityListener);
  }

  private final class PlayerListener implements t.c,
      k.a, e_2.a {

    @Override
    public void u(boolean playWhenReady, int state) {
      if (useController && state == 4) {
        controller.E(0);
      }
    }

    @Override
    public void j(g.a.b.b.d e) {
    }

    @Override
    public void y() {
    }

    @Override
    public void B(u timeline, Object manifest) {
    }

    @Override
    public void e(boolean isLoading) {
    }

    @Override
    public void b(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      // A zero height falls back to 1 so the ratio never becomes infinite or NaN. For example,
      // 1920x1080 with a pixel ratio of 1.0 gives 1.777.
      float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
      aspectRatioFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public void a(Surface surface) {
      shutter.setVisibility(GONE);
    }

    @Override
    public void c(g.a.b.b.w.d counters) {
      shutter.setVisibility(VISIBLE);
    }

    @Override
    public void d(List<g.a.b.b.c0.b> cues) {
      subtitleView.d(cues);
    }
  }
}
