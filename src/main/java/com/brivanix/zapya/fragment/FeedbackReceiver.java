/*
 * Refreshes the feedback reply list when the feedback broadcast arrives. It replaces the
 * fragment's list with the current conversation's replies from FeedbackManager, reattaches and
 * notifies the adapter, then scrolls to the end.
 */
package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.zapya.activity.FeedbackManager;

class FeedbackReceiver extends BroadcastReceiver {
    final FeedBackFragment fragment;

    FeedbackReceiver(FeedBackFragment feedBackFragment) {
        this.fragment=feedBackFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. getAction must not return null here, or the equals call
        // throws.
        if (intent.getAction().equals("com.brivanix.zapya.action.feedback")) {
            this.fragment.lists.clear();
            this.fragment.lists.addAll(FeedbackManager.getInstance(this.fragment.getActivity()).getConversation().getReplyList());
            this.fragment.replyListView.setAdapter(this.fragment.adapter);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.replyListView.setSelection(this.fragment.adapter.getCount());
        }
    }
}
