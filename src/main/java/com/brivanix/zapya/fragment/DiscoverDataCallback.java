/*
 * Receives the discovery request result for the discover fragment. onSuccess casts the parsed
 * result to a list of exploration items and passes it on. The loadMore flag arrives as
 * onDataLoaded's fromCache parameter and is not read.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.library.account.ExplorationManager.ExplorationItem;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

import java.util.List;

class DiscoverDataCallback implements ParsedRequest.ResponseListener {
    final DiscoverFragment fragment;

    DiscoverDataCallback(DiscoverFragment discoverFragment) {
        this.fragment=discoverFragment;
    }

    @Override
    public void onSuccess(Object result, String url, boolean loadMore) {
        // The cast is unchecked, so the request's parser must produce a List of ExplorationItem.
        onDataLoaded((List) result, url, loadMore);
    }

    /**
     * Non-empty data replaces the adapter content and hides the progress bar. Empty data shows the
     * no-result tip instead. onError shows the tap-to-retry tip.
     */
    public void onDataLoaded(List<ExplorationItem> data, String url, boolean fromCache) {
        // data must be non-null, because size() is called on it directly.
        if (data.size() > 0) {
            this.fragment.mAdapter.setData(data);
            this.fragment.progressBar.setVisibility(View.GONE);
            return;
        }
        this.fragment.tipError(R.string.has_no_search_result);
    }

    @Override
    public void onError(String url, VolleyError error) {
        this.fragment.tipError(R.string.load_fail_click_retry);
    }
}
