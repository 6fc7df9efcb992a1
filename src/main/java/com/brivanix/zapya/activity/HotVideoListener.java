/*
 * Card listener for the hot video screen: a play-count change refreshes the activity's adapter,
 * while praise and collect actions are only logged as analytics events tagged fullScreenPlay.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

class HotVideoListener implements CardChangeListener {
    final HotVideoActivity activity;
    HotVideoListener(HotVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayCountChanged() {
        this.activity.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPraised() {
        MobclickAgent.onEvent(this.activity, "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onCollected() {
        MobclickAgent.onEvent(this.activity, "favorCard", "fullScreenPlay");
    }
}
