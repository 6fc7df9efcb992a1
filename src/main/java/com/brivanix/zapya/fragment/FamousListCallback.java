package com.brivanix.zapya.fragment;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DanaUser;
import com.google.volley.VolleyError;

import java.util.List;

/**
 * Receives the famous users: they fill the famous list, which is shown when its tab is the
 * current one.
 */
class FamousListCallback implements ParsedRequest.ResponseListener<List<DanaUser>> {
    final DanaFragment fragment;

    FamousListCallback(DanaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<DanaUser> users, String url, boolean isSoftError) {
        fragment.mFamousList.clear();
        fragment.mFamousList.addAll(users);
        if (!fragment.mAdapter.currentIsTabHot) {
            fragment.mAdapter.setData(fragment.mFamousList, false);
        }
        fragment.mListView.onRefreshComplete();
    }

    @Override
    public void onError(String url, VolleyError error) {
        fragment.mListView.onRefreshComplete();
    }
}
