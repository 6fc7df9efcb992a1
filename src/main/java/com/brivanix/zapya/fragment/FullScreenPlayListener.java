package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles full-screen player events. A play refreshes the list, a praise logs a praise event and
 * a collect logs a favor event.
 */
class FullScreenPlayListener implements CardChangeListener {
    final CollectFragment fragment;

    FullScreenPlayListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void onPlayCountChanged() {
        this.fragment.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPraised() {
        MobclickAgent.onEvent(this.fragment.getActivity(), "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onCollected() {
        MobclickAgent.onEvent(this.fragment.getActivity(), "favorCard", "fullScreenPlay");
    }
}
