/*
 * Responds to changes made to a subscription card elsewhere, keeping MySubscriptionLayout's list
 * current and recording analytics.
 */
package com.brivanix.zapya.view;

import com.umeng.analytics.MobclickAgent;

import com.brivanix.zapya.callback.CardChangeListener;

class SubscriptionCardEventListener implements CardChangeListener {

    final MySubscriptionLayout layout;

    SubscriptionCardEventListener(MySubscriptionLayout layout) {
        this.layout = layout;
    }

    /**
     * onPlayCountChanged only redraws the list; onPraised and onCollected only log an analytics
     * event labelled fullScreenPlay.
     */
    @Override
    public void onPlayCountChanged() {
        // Redraws every row, since the listener is not told which card changed.
        layout.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPraised() {
        // Uses the layout's stored mContext, while onCollected asks the layout for getContext().
        MobclickAgent.onEvent(layout.mContext, "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onCollected() {
        MobclickAgent.onEvent(layout.getContext(), "favorCard", "fullScreenPlay");
    }
}
