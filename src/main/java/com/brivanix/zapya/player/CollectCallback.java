package com.brivanix.zapya.player;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.CollectListener;

/**
 * Result of the collect button: onCollected when the card was collected, onUncollected when it was
 * removed from the collection.
 */
class CollectCallback implements CollectListener {
    final VideoPlayerLayout layout;
    final Video card;

    CollectCallback(VideoPlayerLayout layout, Video card) {
        this.layout = layout;
        this.card = card;
    }

    @Override
    public void onCollected() {
        card.isFavor = 1;
        layout.mLandscapeCollect.setBackgroundResource(R.drawable.kuaina_bofangqi_common_collect_pressed);
        if (layout.mCardChangeListener != null) {
            layout.mCardChangeListener.onCollected();
        }
    }

    @Override
    public void onUncollected() {
        card.isFavor = 0;
        layout.mLandscapeCollect.setBackgroundResource(R.drawable.kuaina_bofangqi_common_collect);
    }
}
