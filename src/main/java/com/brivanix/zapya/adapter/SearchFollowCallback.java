package com.brivanix.zapya.adapter;

import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;

/**
 * Following a found user: the list is drawn again, so the row shows the user as followed.
 */
class SearchFollowCallback implements ResultListener {
    final SearchFollowClickListener listener;

    SearchFollowCallback(SearchFollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure() {
        Toast.makeText(listener.adapter.mContext, R.string.operate_fail, Toast.LENGTH_SHORT).show();
    }
}
