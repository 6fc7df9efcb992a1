package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.graphics.Color;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.PairingListener;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.MediaUtils;

/**
 * Handles a like on a big card. It writes to the card and holder captured by
 * ListBigCardsAdapter$2.
 */
class CardLikeCallback implements PairingListener {
    final ListBigCardsAdapter$2 outer;

    CardLikeCallback( ListBigCardsAdapter$2 owner) {
        super();
        outer = owner;
    }

    @Override
    public void onOpen() {
        // The count goes up only here. onClose then marks the card liked and tints the icon, so
        // both paths end in the same liked state.
        outer.val$card.likeCount = 1 + outer.val$card.likeCount;
        outer.val$holder.likeCountView.setText(MediaUtils.formatCount(outer.val$card.likeCount, true));
        onClose();
        // mContext must be an Activity for this cast to succeed.
        AnimationHelper.playShrinkFadeOut((Activity) outer.this$0.mContext, outer.val$holder.likeIconView);
    }

    @Override
    public void onClose() {
        outer.val$card.liked = 1;
        outer.val$holder.likeIconView.setImageResource(R.drawable.kuaina_common_icon_card_zan_pressed);
        outer.val$holder.likeCountView.setTextColor(Color.parseColor("#e326a6"));
    }
}
