package com.brivanix.zapya.view;

import android.graphics.Color;
import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;

/**
 * Following or unfollowing the card's user: on success the button switches between the
 * add-follow style and the plain followed label, as UserCard.setUser draws them.
 */
class UserCardFollowListener implements ResultListener {
    final UserCard card;

    UserCardFollowListener(UserCard card) {
        this.card = card;
    }

    @Override
    public void onSuccess() {
        boolean wasFollowing = !card.getResources().getString(R.string.add_follow)
                .contentEquals(card.followBtn.getText());
        card.followBtn.setCompoundDrawables(null, null, null, null);
        if (wasFollowing) {
            card.followBtn.setBackgroundDrawable(card.getResources().getDrawable(R.drawable.add_follow_bg));
            card.followBtn.setText(R.string.add_follow);
            card.followBtn.setTextColor(Color.parseColor("#ffffff"));
        } else {
            card.followBtn.setText(R.string.follow);
            card.followBtn.setTextColor(Color.parseColor("#abb1b2"));
            card.followBtn.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(card.getContext(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
    }
}
