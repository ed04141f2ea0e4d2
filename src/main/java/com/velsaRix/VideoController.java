/*
 * Draws the controls as a view that is added to and removed from the anchor. show attaches it at
 * the bottom, refreshes the button and the progress, and schedules fadeOut. hide detaches it and
 * stops the progress updates. showProgress reposts itself roughly once a second while the controls
 * are showing, the video is playing and the user is not dragging. The seek bar works in
 * thousandths of the duration. show attaches nothing until setAnchorView has been called, and the
 * progress stays empty until setMediaPlayer has been called.
 */
package com.velsaRix;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synedor.sharethis.R;

import java.util.Locale;

/**
 * Playback controls for VideoPlayerActivity: previous, play/pause and next buttons over a seek
 * bar with the elapsed and total time. show() places the bar at the bottom of the anchor view
 * and hides it again after three seconds.
 */
public class VideoController extends FrameLayout {

    /** What the controller drives; VideoPlayerActivity implements it over its MediaPlayer. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void release();

        boolean isLive();
    }

    /**
     * Milliseconds the controls stay up after the last interaction.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    /**
     * True while attached to the anchor; it keeps show from adding the view twice and hide from
     * removing a view that is not there.
     */
    private boolean showing;
    /**
     * Set while the thumb is held, so that setProgress and showProgress leave the bar to the
     * user's finger.
     */
    private boolean dragging;
    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;
    private final ImageButton pauseButton;
    private final ImageButton nextButton;
    private final ImageButton prevButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!dragging && showing && player != null && player.isPlaying()) {
                // Aims the next update at the next whole second: at 4300 ms it waits 700 ms, when
                // the shown time changes.
                postDelayed(showProgress, 1000 - (pos % 1000));
            }
        }
    };

    public VideoController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this);
        pauseButton = findViewById(R.id.vc_pause);
        nextButton = findViewById(R.id.vc_next);
        prevButton = findViewById(R.id.vc_prev);
        progress = findViewById(R.id.vc_progress);
        currentTime = findViewById(R.id.vc_time_current);
        endTime = findViewById(R.id.vc_time_total);
        // Progress values are thousandths of the duration; for example, 250 means a quarter of the
        // way through.
        progress.setMax(1000);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Restarts the three-second hide timer on each tap.
                show(DEFAULT_TIMEOUT);
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    // Widened to long because duration times value can overflow an int: a
                    // 3,600,000 ms video at 1000 gives 3,600,000,000, which divided by 1000 is
                    // 3,600,000.
                    long newPosition = (long) player.getDuration() * value / 1000L;
                    player.seekTo((int) newPosition);
                    currentTime.setText(formatTime((int) newPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // A timeout of one hour keeps the controls up during the drag; onStopTrackingTouch
                // sets it back to three seconds.
                show(3600000);
                dragging = true;
                // Periodic updates stop during the drag and are restarted by the post in
                // onStopTrackingTouch.
                removeCallbacks(showProgress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                setProgress();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
                post(showProgress);
            }
        });
        // Both listeners are still null here, so next and previous stay hidden until
        // setPrevNextListeners supplies them.
        installPrevNextListeners();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    /** The controller is added to this view, at its bottom, whenever it is shown. */
    public void setAnchorView(ViewGroup view) {
        // Detaches from the old anchor first, so the view is not still attached there when the
        // next show adds it to the new one.
        if (anchor != null && showing) {
            anchor.removeView(this);
            showing = false;
        }
        anchor = view;
    }

    /** next runs on the next button, prev on the previous button; null hides that button. */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        nextListener = next;
        prevListener = prev;
        installPrevNextListeners();
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    private void show(int timeout) {
        if (!showing && anchor != null) {
            setProgress();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            anchor.addView(this, lp);
            showing = true;
        }
        updatePausePlay();
        // Starts progress updates; showProgress stops rescheduling itself once playback pauses or
        // the view is hidden.
        post(showProgress);
        // Any pending hide is cancelled, so each show restarts the countdown from timeout.
        removeCallbacks(fadeOut);
        // A timeout of 0 keeps the controls up until hide is called.
        if (timeout != 0) {
            postDelayed(fadeOut, timeout);
        }
    }

    public void hide() {
        if (anchor != null && showing) {
            anchor.removeView(this);
            removeCallbacks(showProgress);
            showing = false;
        }
    }

    private void installPrevNextListeners() {
        nextButton.setOnClickListener(nextListener);
        nextButton.setVisibility(nextListener != null ? View.VISIBLE : View.GONE);
        prevButton.setOnClickListener(prevListener);
        prevButton.setVisibility(prevListener != null ? View.VISIBLE : View.GONE);
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            // A player whose canPause is false keeps playing, and the button keeps its pause icon.
            if (player.canPause()) {
                player.pause();
            }
        } else {
            player.start();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        boolean playing = player != null && player.isPlaying();
        pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private int setProgress() {
        if (player == null || dragging) {
            // While the user is dragging, the bar belongs to them, so 0 is returned without
            // touching any view.
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or unknown duration leaves the bar where it was instead of dividing by zero; for
        // example, 30000 of 120000 ms sets 250.
        if (duration > 0) {
            progress.setProgress((int) (1000L * position / duration));
        }
        // A buffer percentage of 0 to 100 is multiplied by 10 to fit the 0 to 1000 scale, so 45
        // becomes 450.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        // Live streams, and players that can seek in neither direction, get a disabled bar.
        progress.setEnabled(!player.isLive() && (player.canSeekBackward() || player.canSeekForward()));
        endTime.setText(formatTime(duration));
        currentTime.setText(formatTime(position));
        return position;
    }

    private static String formatTime(int timeMs) {
        // Negative times show as 00:00; 3,725,000 ms is 3725 s and gives 1:02:05, while 65,000 ms
        // gives 01:05.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
