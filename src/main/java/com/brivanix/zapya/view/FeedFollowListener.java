package com.brivanix.zapya.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import com.brivanix.zapya.R;

/**
 * Following the card's author: on success the follow button turns into the followed label, as
 * FeedCard.setFeed draws it for a followed user.
 */
class FeedFollowListener implements com.brivanix.zapya.callback.ResultListener {
    final FeedCard card;

    FeedFollowListener(FeedCard card) {
        this.card = card;
    }

    @Override
    public void onSuccess() {
        card.followTx.setText(R.string.follow);
        card.followTx.setTextColor(Color.parseColor("#b6bcbd"));
        card.follow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        card.findViewById(R.id.follow_divider).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure() {
        Toast.makeText(card.getContext(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
    }
}
