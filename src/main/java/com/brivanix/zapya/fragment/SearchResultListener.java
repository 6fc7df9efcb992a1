package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.library.account.SearchManager.UserItem;
import com.brivanix.library.net.request.callback.DataCallback;
import com.google.volley.VolleyError;

import java.util.List;

/**
 * A page of found users: it is appended and the next page starts after it; a page shorter than
 * the limit is the last. With nothing found at all, the empty view shows.
 */
class SearchResultListener implements DataCallback<List<UserItem>> {
    final InviteSearchFragment fragment;

    SearchResultListener(InviteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<UserItem> users, String url, boolean isSoftError) {
        fragment.searching = false;
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.mListView.onRefreshComplete();
        fragment.mListView.onLoadMoreComplete();
        int count = users == null ? 0 : users.size();
        if (count > 0) {
            fragment.mAdapter.addData(users);
        }
        fragment.offset += count;
        fragment.noMore = count < fragment.limit;
        fragment.mEmptyView.setVisibility(fragment.mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String url, VolleyError error) {
        fragment.searching = false;
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.mListView.onRefreshComplete();
        fragment.mListView.onLoadMoreComplete();
    }
}
