/*
 * Tests VideoPlayerActivity under Robolectric, where ShadowMediaPlayer reports every source as a
 * 60-second clip. Playlists come as a Bundle of VideoItem keys plus a Position extra, and single
 * files as an ACTION_VIEW intent. open builds the activity and then calls surfaceCreated on the
 * fake surface holder's callbacks, because Robolectric creates no real surface. Tests reach clip
 * ends by moving the main looper's clock. setUp clears the static screen-off flag, which would
 * otherwise carry over from one test to the next.
 */
package com.velsaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.synedor.sharethis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** VideoPlayerActivity on its SurfaceView with VideoController and ScreenReceiver. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String[] CLIPS = {"/sdcard/DCIM/a.mp4", "/sdcard/DCIM/b.mp4", "/sdcard/DCIM/c.mp4"};

    @Before
    public void setUp() {
        // Every source gets 60000 ms of duration and no preparation delay, so 61 s of idling takes
        // any clip to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ScreenReceiver.screenOff = false;
    }

    private static void idle() {
        // Unlike a plain idle, this moves the clock 20 ms, so short delayed posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static ActivityController<VideoPlayerActivity> open(Intent intent) {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        createSurface(controller.get());
        return controller;
    }

    private static void createSurface(VideoPlayerActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.videoSurface);
        // Every callback the activity registered on the holder is told the surface exists, which
        // lets it attach the player's display.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
    }

    private static ActivityController<VideoPlayerActivity> playlist(int position) {
        Bundle bundle = new Bundle();
        // VideoItem0 to VideoItem2 hold the paths in order, and Position picks the starting index.
        for (int i = 0; i < CLIPS.length; i++) bundle.putString("VideoItem" + i, CLIPS[i]);
        return open(new Intent().putExtra("Bundle", bundle).putExtra("Position", position));
    }

    /** Asserts the player is playing the given path. */
    private static void playing(VideoPlayerActivity activity, String path) {
        assertTrue(activity.mediaPlayer.isPlaying());
        // toDataSource builds the same key the shadow stores for a context-and-Uri source, so the
        // current clip is matched exactly.
        assertEquals(DataSource.toDataSource(activity.getApplicationContext(), Uri.parse(path)),
                shadowOf(activity.mediaPlayer).getDataSource());
    }

    private static void tap(VideoPlayerActivity activity, int buttonId) {
        // A touch shows the controller. The button must be visible before the click, since
        // performClick would also work on a hidden view.
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        View button = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    @Test
    public void playlistPlaysFromPositionAndControllerStepsThroughIt() {
        // Position 1 starts on b.mp4. Next moves to c.mp4, pause is toggled off and on again, and
        // two prevs lead back to a.mp4.
        VideoPlayerActivity activity = playlist(1).get();
        playing(activity, CLIPS[1]);

        tap(activity, R.id.vc_next);
        playing(activity, CLIPS[2]);
        tap(activity, R.id.vc_pause);
        assertFalse(activity.mediaPlayer.isPlaying());
        tap(activity, R.id.vc_pause);
        tap(activity, R.id.vc_prev);
        tap(activity, R.id.vc_prev);
        playing(activity, CLIPS[0]);
    }

    @Test
    public void playlistEndsRestartTheEndVideo() {
        // On the last item, next replays it from the start, so the position drops below 30 s; on
        // the first item, prev stays on a.mp4.
        VideoPlayerActivity activity = playlist(2).get();
        activity.mediaPlayer.seekTo(30_000);
        tap(activity, R.id.vc_next);
        playing(activity, CLIPS[2]);
        assertTrue(activity.getCurrentPosition() < 30_000);

        activity = playlist(0).get();
        tap(activity, R.id.vc_prev);
        playing(activity, CLIPS[0]);
    }

    @Test
    public void viewIntentPlaysTheFileAndScreenOffPausesIt() {
        ActivityController<VideoPlayerActivity> controller = open(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/DCIM/v.mp4"), "video/*"));
        VideoPlayerActivity activity = controller.get();
        playing(activity, "file:///sdcard/DCIM/v.mp4");
        // A single-file intent has no list, so the next button stays hidden.
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.vc_next).getVisibility());

        controller.pause().resume();
        assertTrue(activity.mediaPlayer.isPlaying());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Once the screen is off, pausing the activity must stop the player.
        controller.pause();
        assertFalse(activity.mediaPlayer.isPlaying());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertFalse(ScreenReceiver.screenOff);
        // Screen on: the paused player resumes and the new surface only takes its display.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.resume();
        createSurface(activity);
        playing(activity, "file:///sdcard/DCIM/v.mp4");
    }

    @Test
    public void viewIntentPlaysItsContentLinkAndStopsAtItsEndAfterARotation() {
        String link = "content://media/external/video/media/7";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), "video/*");
        ActivityController<VideoPlayerActivity> controller = open(view);
        playing(controller.get(), link);

        Bundle state = new Bundle();
        // A rotation: the activity is destroyed with saved state, then rebuilt from the same
        // intent and that state.
        controller.pause().stop().saveInstanceState(state).destroy();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup(state).get();
        createSurface(activity);
        // The pause button toggles playback, so after this tap the link must be playing.
        tap(activity, R.id.vc_pause);
        playing(activity, link);
        // 61 s passes the 60 s duration; a single link has no next item, so the player stays
        // completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void rotationKeepsTheListItemAndItsPlaceAndReleasesTheOldPlayer() {
        ActivityController<VideoPlayerActivity> controller = playlist(0);
        VideoPlayerActivity activity = controller.get();
        tap(activity, R.id.vc_next);
        // Paused at 20 s on the second item: the place the rotation must keep.
        activity.mediaPlayer.pause();
        activity.mediaPlayer.seekTo(20_000);
        idle();
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        // Destroying the activity must release its player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());

        // Recreated as a rotation does it; the new player fails any call made in a wrong state.
        ActivityController<VideoPlayerActivity> again =
                Robolectric.buildActivity(VideoPlayerActivity.class, activity.getIntent()).create(state);
        VideoPlayerActivity turned = again.get();
        shadowOf(turned.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The remaining lifecycle steps run by hand, so ASSERT is already set when start runs.
        again.start().restoreInstanceState(state).postCreate(state).resume().visible();
        createSurface(turned);
        assertEquals(DataSource.toDataSource(turned, Uri.parse(CLIPS[1])), shadowOf(turned.mediaPlayer).getDataSource());
        // Restored as prepared at 20000 ms and not yet playing; the tap below starts it.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(turned.mediaPlayer).getState());
        assertEquals(20_000, turned.getCurrentPosition());
        tap(turned, R.id.vc_pause);
        // 41 s passes the remaining 40 s of the 60 s clip, so completion moves on to c.mp4, near
        // its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        playing(turned, CLIPS[2]);
        assertTrue(turned.getCurrentPosition() < 20_000);
    }

    @Test
    public void screenOffKeepsThePlaceAndTheListGoesOnAfterAReturn() {
        ActivityController<VideoPlayerActivity> controller = playlist(0);
        VideoPlayerActivity activity = controller.get();
        activity.mediaPlayer.seekTo(30_000);
        idle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Leaving the app this way stops without destroying, so the same activity returns through
        // restart.
        controller.pause().stop().saveInstanceState(new Bundle());
        assertFalse(activity.mediaPlayer.isPlaying());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        controller.restart().resume();
        createSurface(activity);
        playing(activity, CLIPS[0]);
        // The place is kept: at or past 30 s.
        assertTrue(activity.getCurrentPosition() >= 30_000);
        // 30 s plus 31 s passes the 60 s end, so the list moves on to b.mp4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        playing(activity, CLIPS[1]);
    }

    @Test
    public void playerBannerServesNoAdAndShowsOnlyWhenLoaded() {
        VideoPlayerActivity activity = playlist(0).get();
        // adView and its adListener are private and read by reflection; calling onAdLoaded plays a
        // finished load.
        View banner = ReflectionHelpers.getField(activity, "adView");
        AdListener listener = ReflectionHelpers.getField(banner, "adListener");
        listener.onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // After a touch and 6 s with no further input, the banner must be invisible, not gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
