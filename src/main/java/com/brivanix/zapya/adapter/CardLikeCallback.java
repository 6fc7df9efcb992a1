package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.graphics.Color;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.PraiseListener;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.MediaUtils;

/**
 * Handles a like on a big card. It writes to the card and the row's holder.
 */
class CardLikeCallback implements PraiseListener {
    final ListBigCardsAdapter adapter;
    final Video card;
    final ListBigCardsAdapter.VideoViewHolder holder;

    CardLikeCallback(ListBigCardsAdapter adapter, Video card, ListBigCardsAdapter.VideoViewHolder holder) {
        this.adapter = adapter;
        this.card = card;
        this.holder = holder;
    }

    @Override
    public void onPraised() {
        // The count goes up only here. onAlreadyPraised then marks the card liked and tints the
        // icon, so both paths end in the same liked state.
        card.praiseNum = 1 + card.praiseNum;
        holder.praiseNum.setText(MediaUtils.formatCount(card.praiseNum, true));
        onAlreadyPraised();
        // mContext must be an Activity for this cast to succeed.
        AnimationHelper.playShrinkFadeOut((Activity) adapter.mContext, holder.praiseIcon);
    }

    @Override
    public void onAlreadyPraised() {
        card.isPraise = 1;
        holder.praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan_pressed);
        holder.praiseNum.setTextColor(Color.parseColor("#e326a6"));
    }
}
