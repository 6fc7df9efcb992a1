package com.brivanix.zapya.activity;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

class HotVideoListener implements CardChangeListener {
    final HotVideoActivity activity;
    HotVideoListener(HotVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit() {
        this.activity.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        MobclickAgent.onEvent(this.activity, "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onRelease() {
        MobclickAgent.onEvent(this.activity, "favorCard", "fullScreenPlay");
    }
}
