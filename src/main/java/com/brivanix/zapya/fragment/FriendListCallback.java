/*
 * Delivers the friend list request result to the friend list fragment. onSuccess casts the parsed
 * result to a list of accounts. A result is applied only while the fragment has an activity and is
 * not detached. An error toasts and logs the HTTP status only while the fragment is added.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.object.UserAccount;
import com.google.volley.VolleyError;

import java.util.ArrayList;

class FriendListCallback implements ParsedRequest.ResponseListener {
    final FriendListFragment fragment;

    FriendListCallback(FriendListFragment friendListFragment) {
        this.fragment=friendListFragment;
    }

    @Override
    public void onSuccess(Object result, String url, boolean loadMore) {
        onFriendListLoaded((ArrayList) result, url, loadMore);
    }

    public void onFriendListLoaded(ArrayList<UserAccount> data, String url, boolean fromCache) {
        if (this.fragment.getActivity() != null && !this.fragment.isDetached()) {
            this.fragment.mProgressBar.setVisibility(View.GONE);
            // An empty list shows the empty text and leaves the adapter untouched. The progress
            // bar is hidden in both cases.
            if (data.isEmpty()) {
                this.fragment.mEmptyView.setText(R.string.friendlist_activity_empty);
                this.fragment.mEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            this.fragment.mAdapter.setData(data);
            this.fragment.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        if (this.fragment.getActivity() != null && this.fragment.isAdded()) {
            this.fragment.toast(this.fragment.getString(R.string.common_network_error));
            DebugLog.debug(FriendListFragment.TAG, "get friend list error " + error.statusCode);
        }
    }
}
