package com.brivanix.zapya.activity;

import android.view.View;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

import java.util.List;

/**
 * Receives one page of the fans or followed users: adds it to the list and moves the offset on;
 * a short page ends loading more.
 */
class FansListCallback implements ParsedRequest.ResponseListener<List<DmUser>> {
    final FansActivity activity;

    FansListCallback(FansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<DmUser> users, String url, boolean isSoftError) {
        activity.mLoadingView.setVisibility(View.GONE);
        activity.mAdapter.addData(users);
        activity.mOffset += users.size();
        activity.mListView.onLoadMoreComplete();
        if (users.isEmpty()) {
            activity.mListView.setLoadMoreEnable(false);
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        activity.mLoadingView.setVisibility(View.GONE);
        activity.mListView.onLoadMoreComplete();
        activity.toast(R.string.session_status_wait_network);
    }
}
