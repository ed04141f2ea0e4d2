/*
 * Splash activity that starts ShareThisActivity and finishes inside onCreate. It also wires a
 * full-screen view whose tap toggles between two states. The visible state shows the action bar
 * and info controls. The immersive state hides the system bars. Each change is posted on one
 * Handler with a 300 ms delay, and uiVisible records the current state.
 */
package com.synedor.sharethis.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.synedor.sharethis.R;
import com.synedor.sharethis.ShareThisActivity;

public class SplashScreen extends AppCompatActivity {
    private View infoView;
    private boolean uiVisible;
    private View fullscreenView;
    /**
     * One main-thread handler queues all three runnables, so each show or hide can cancel the
     * opposite pending runnable before posting its own.
     */
    private final Handler handler = new Handler();

    private final Runnable showUiRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = SplashScreen.this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            SplashScreen.this.infoView.setVisibility(View.VISIBLE);
        }
    };

    private final Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            SplashScreen.this.hideUi();
        }
    };

    /**
     * Hides status and navigation bars. Sticky immersive mode lets a swipe reveal them briefly
     * without leaving the mode.
     */
    private final Runnable immersiveRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            SplashScreen.this.fullscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    /**
     * Removing first keeps at most one hide pending and restarts its delay on each call.
     */
    private void scheduleHide(int delayMillis) {
        this.handler.removeCallbacks(this.hideUiRunnable);
        this.handler.postDelayed(this.hideUiRunnable, delayMillis);
    }

    @SuppressLint("InlinedApi")
    private void showUi() {
        // Keeps the layout flags so content does not jump when the bars return. The action bar and
        // info view appear 300 ms later through showUiRunnable.
        this.fullscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        this.uiVisible = true;
        this.handler.removeCallbacks(this.immersiveRunnable);
        this.handler.postDelayed(this.showUiRunnable, 300L);
    }

    private void toggleUi() {
        if (this.uiVisible) {
            hideUi();
        } else {
            showUi();
        }
    }

    private void hideUi() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        this.infoView.setVisibility(View.GONE);
        this.uiVisible = false;
        this.handler.removeCallbacks(this.showUiRunnable);
        // The system bars are hidden only after the 300 ms delay, once the action bar and info
        // view are already gone.
        this.handler.postDelayed(this.immersiveRunnable, 300L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manger);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        this.uiVisible = true;
        this.fullscreenView = findViewById(R.id.fullscreen_content);
        this.infoView = findViewById(R.id.fullscreen_content_controls);
        this.fullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashScreen.this.toggleUi();
            }
        });
        // The splash finishes right after launching ShareThisActivity, so pressing back from there
        // does not return here.
        startActivity(new Intent(this, ShareThisActivity.class));
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the UI 100 ms after creation; scheduleHide cancels any earlier pending hide first.
        scheduleHide(100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigates to the parent activity declared for this one in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
