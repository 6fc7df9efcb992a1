package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.ResultListener;

/**
 * After a follow from the Weibo friends list, the rows are drawn again so the followed friend
 * loses its follow button.
 */
class FollowResultListener implements ResultListener {
    final SinaFragment.SnsListAdapter adapter;

    FollowResultListener(SinaFragment.SnsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure() {
        adapter.notifyDataSetChanged();
    }
}
