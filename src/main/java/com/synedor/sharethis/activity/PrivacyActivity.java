/*
 * Shows the privacy page in a WebView with JavaScript enabled and hides the progress bar once
 * loading completes.
 */
package com.synedor.sharethis.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.synedor.sharethis.R;

public final class PrivacyActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_privacy);

        WebView webView = findViewById(R.id.webview);
        ProgressBar progressBar = findViewById(R.id.webview_progress_bar);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // ProgressChromeClient hides the bar only on reaching 100 percent; until then it stays as
        // the layout shows it.
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        webView.loadUrl("https://app.example/#/privacy");
    }
}
