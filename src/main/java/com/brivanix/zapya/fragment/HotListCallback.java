package com.brivanix.zapya.fragment;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DanaUser;
import com.google.volley.VolleyError;

import java.util.List;

/**
 * Receives the hot users: they fill the hot list, which is shown when its tab is the current one.
 */
class HotListCallback implements ParsedRequest.ResponseListener<List<DanaUser>> {
    final DanaFragment fragment;

    HotListCallback(DanaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<DanaUser> users, String url, boolean isSoftError) {
        fragment.mHotList.clear();
        fragment.mHotList.addAll(users);
        if (fragment.mAdapter.currentIsTabHot) {
            fragment.mAdapter.setData(fragment.mHotList, true);
        }
        fragment.mListView.onRefreshComplete();
    }

    @Override
    public void onError(String url, VolleyError error) {
        fragment.mListView.onRefreshComplete();
    }
}
