package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles full-screen player events. Init refreshes the list, update logs a praise event and
 * release logs a favor event.
 */
class FullScreenPlayListener implements CardChangeListener {
    final CollectFragment fragment;

    FullScreenPlayListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void onInit() {
        this.fragment.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        MobclickAgent.onEvent(this.fragment.getActivity(), "praiseCard", "fullScreenPlay");
    }

    @Override
    public void onRelease() {
        MobclickAgent.onEvent(this.fragment.getActivity(), "favorCard", "fullScreenPlay");
    }
}
