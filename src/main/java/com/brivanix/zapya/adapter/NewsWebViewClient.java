package com.brivanix.zapya.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Page loading of a news row: the progress bar shows while the page loads; the cover over the
 * page, which takes the row's taps, shows once it has loaded.
 */
class NewsWebViewClient extends WebViewClient {

    final HomeListAdapter adapter;
    private final WebView webView;
    private final ProgressBar progress;
    private final View cover;

    NewsWebViewClient(HomeListAdapter adapter, WebView webView, ProgressBar progress, View cover) {
        this.adapter = adapter;
        this.webView = webView;
        this.progress = progress;
        this.cover = cover;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progress.setVisibility(View.GONE);
        cover.setVisibility(View.VISIBLE);
    }
}
