package com.brivanix.zapya.activity;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Card events from the full-screen player started on the hot video list: a play refreshes the
 * list, praise and favour are logged.
 */
class HotVideoCardChangeListener implements CardChangeListener {
    final HotVideoActivity activity;

    HotVideoCardChangeListener(HotVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayCountChanged() {
        activity.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPraised() {
        MobclickAgent.onEvent(activity, "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onCollected() {
        MobclickAgent.onEvent(activity, "favorCard", "fullScreenPlay");
    }
}
