/*
 * Hides a given progress bar once a WebView reports that its page has fully loaded.
 */
package com.synedor.sharethis.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class ProgressChromeClient extends WebChromeClient {

    final ProgressBar progressBar;

    ProgressChromeClient(ProgressBar progressBar) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Intermediate values are ignored, so the bar shows no partial change and is never made
        // visible again after hiding.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
