package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.ResultListener;

/**
 * After a follow from the list, the rows are drawn again so the followed user shows its label.
 */
class FollowCallback implements ResultListener {
    final DanaFragment.MyAdapter adapter;

    FollowCallback(DanaFragment.MyAdapter adapter) {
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
