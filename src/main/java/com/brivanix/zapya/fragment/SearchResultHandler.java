/*
 * Shows search results on the handler's thread. Matching results hide the tag container and fill
 * and attach the adapter. Empty results toast, show the tags again and clear mKeywords.
 */
package com.brivanix.zapya.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivanix.zapya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the results that KeywordSearchTask posts as MSG_UPDATE.
 */
class SearchResultHandler extends Handler {
    final SearchFragment fragment;

    SearchResultHandler(SearchFragment searchFragment) {
        this.fragment=searchFragment;
    }

    /**
     * Overriding dispatchMessage bypasses Handler's own routing, so Runnables posted here do not
     * run; only messages handled by this switch take effect.
     */
    @Override
    public void dispatchMessage(Message message) {
        switch (message.what) {
            case SearchFragment.MSG_UPDATE:
                List items = new ArrayList();
                // A null obj skips the hash check and goes on with an empty list, which shows the
                // no-result toast and the tag container.
                if (message.obj != null) {
                    items = (List) message.obj;
                    // Results whose keyword hash differs from the latest search are dropped, so a
                    // slower older search cannot replace newer results. The loading view stays
                    // visible in that case.
                    if (this.fragment.mCurrentKeywordsHash != message.arg1) {
                        break;
                    }
                    this.fragment.loadingView.setVisibility(View.GONE);
                }
                if (items.size() > 0) {
                    this.fragment.mSearchTagContainer.setVisibility(View.GONE);
                    this.fragment.mSearhAdapter.setData(items);
                    this.fragment.listView.setAdapter(this.fragment.mSearhAdapter);
                    break;
                }
                this.fragment.toast(R.string.has_no_search_result);
                this.fragment.mSearchTagContainer.setVisibility(View.VISIBLE);
                this.fragment.mKeywords = null;
                break;
        }
    }
}
