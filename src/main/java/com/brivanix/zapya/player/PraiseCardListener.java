package com.brivanix.zapya.player;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.PraiseListener;

/**
 * Result of the praise button: onPraised when the praise was counted, onAlreadyPraised when the
 * card was praised already.
 */
class PraiseCardListener implements PraiseListener {
    final VideoPlayerLayout layout;
    final Video card;

    PraiseCardListener(VideoPlayerLayout layout, Video card) {
        this.layout = layout;
        this.card = card;
    }

    @Override
    public void onPraised() {
        card.praiseNum++;
        onAlreadyPraised();
        if (layout.mCardChangeListener != null) {
            layout.mCardChangeListener.onPraised();
        }
    }

    @Override
    public void onAlreadyPraised() {
        card.isPraise = 1;
        layout.mLandscapePraise.setBackgroundResource(R.drawable.kuaina_bofangqi_common_zan_pressed);
    }
}
