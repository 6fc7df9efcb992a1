package com.brivanix.zapya.view;

import com.umeng.analytics.MobclickAgent;

import com.brivanix.zapya.callback.CardChangeListener;

class SubscriptionCardEventListener implements CardChangeListener {

    final MySubscriptionLayout layout;

    SubscriptionCardEventListener(MySubscriptionLayout layout) {
        this.layout = layout;
    }

    /**
     * onInit only redraws the list; onUpdate and onRelease only log an analytics event labelled
     * fullScreenPlay.
     */
    @Override
    public void onInit() {
        layout.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        MobclickAgent.onEvent(layout.mContext, "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onRelease() {
        MobclickAgent.onEvent(layout.getContext(), "favorCard", "fullScreenPlay");
    }
}
