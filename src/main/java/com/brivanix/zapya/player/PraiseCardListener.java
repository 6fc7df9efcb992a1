package com.brivanix.zapya.player;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.PraiseListener;

/**
 * Result of the praise button: onOpen when the praise was counted, onClose when the card was
 * praised already.
 */
class PraiseCardListener implements PraiseListener {
    final VideoPlayerLayout layout;
    final Video card;

    PraiseCardListener(VideoPlayerLayout layout, Video card) {
        this.layout = layout;
        this.card = card;
    }

    @Override
    public void onOpen() {
        card.praiseNum++;
        onClose();
        if (layout.mCardChangeListener != null) {
            layout.mCardChangeListener.onPraised();
        }
    }

    @Override
    public void onClose() {
        card.isPraise = 1;
        layout.mLandscapePraise.setBackgroundResource(R.drawable.kuaina_bofangqi_common_zan_pressed);
    }
}
