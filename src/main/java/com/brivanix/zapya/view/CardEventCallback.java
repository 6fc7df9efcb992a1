/*
 * Passes card events from a CardChangeListener to the owning ItemProfileRecommendView. A
 * play-count change refreshes the view's adapter. Praise and collect actions are only reported as
 * Umeng analytics events under the fullScreenPlay label.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

 class CardEventCallback implements CardChangeListener {
    final ItemProfileRecommendView itemView;

    CardEventCallback(ItemProfileRecommendView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onPlayCountChanged() {
        // No position comes with the event, so the whole adapter is refreshed rather than one row.
        itemView.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPraised() {
        // Both branches send the same event, so isFromMe does not change what is recorded; the
        // same holds in onCollected.
        if (itemView.isFromMe) {
            MobclickAgent.onEvent(itemView.getContext(), "praiseCard", "fullScreenPlay");
        } else {
            MobclickAgent.onEvent(itemView.getContext(), "praiseCard", "fullScreenPlay");
        }
    }

    @Override
    public void onCollected() {
        if (itemView.isFromMe) {
            MobclickAgent.onEvent(itemView.getContext(), "favorCard", "fullScreenPlay");
        } else {
            MobclickAgent.onEvent(itemView.getContext(), "favorCard", "fullScreenPlay");
        }
    }
}
