/*
 * Shows search results on the search screen. An MSG_UPDATE message carries a ListItem list, with
 * the hash of its keyword in arg1. Results for any keyword other than the current one are dropped.
 * A non-empty list replaces the tag area with the result list. An empty list shows a no-results
 * toast, brings the tags back and clears mKeywords.
 */
package com.brivanix.zapya.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivanix.zapya.R;
import com.brivanix.zapya.video.ListItem;

import java.util.ArrayList;
import java.util.List;

class SearchHandler extends Handler{
    final SearchActivity activity;
    SearchHandler(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case SearchActivity.MSG_UPDATE:
                List<ListItem> newList = new ArrayList<ListItem>();
                // With a null obj the empty list is used. The no-results branch then runs without
                // the hash check, and the loading view is left as it is.
                if (msg.obj != null) {
                    newList = (List<ListItem>) msg.obj;
                    // A stale reply is ignored because its hash differs from the current one. For
                    // example, results for "ca" that arrive after the user typed "cat" are
                    // dropped.
                    if (activity.mCurrentKeywordsHash != msg.arg1) {
                        return;
                    }
                    activity.loadingView.setVisibility(View.GONE);
                }
                if (newList.size() > 0) {
                    activity.mSearchTagContainer.setVisibility(View.GONE);
                    activity.mSearhAdapter.setData(newList);
                    activity.listView.setAdapter(activity.mSearhAdapter);
                } else {
                    activity.toast(R.string.has_no_search_result);
                    activity.mSearchTagContainer.setVisibility(View.VISIBLE);
                    activity.mKeywords = null;
                }
                break;

            default:
                break;
        }
    }
}
