package com.brivanix.zapya.view;

import android.graphics.Color;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.PraiseListener;

/**
 * Shows a praise on an album list row: onPraised when it was counted, onAlreadyPraised when the
 * video was praised already. A counted praise is also passed to the row's card listener.
 */
class PraiseCallback implements PraiseListener {
    final ItemAlbumDetailSmallVideo item;

    PraiseCallback(ItemAlbumDetailSmallVideo item) {
        this.item = item;
    }

    @Override
    public void onPraised() {
        item.mCard.praiseNum++;
        item.praiseNumber.setText(String.valueOf(item.mCard.praiseNum));
        onAlreadyPraised();
        if (item.mCardChangeListener != null) {
            item.mCardChangeListener.onPraised();
        }
    }

    @Override
    public void onAlreadyPraised() {
        item.mCard.isPraise = 1;
        item.praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan_pressed);
        item.praiseNumber.setTextColor(Color.parseColor("#e326a6"));
    }
}
