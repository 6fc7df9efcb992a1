package com.brivanix.zapya.ui;

import android.view.View;

import com.brivanix.library.user.DmProfileV2;
import com.brivanix.zapya.R;

import java.util.List;

/**
 * Fills the slots of the users who took the user's shares, the most frequent first: nickname
 * (else the id), how often, avatar. Slots past the records are hidden.
 */
class TradeViewUpdateRunnable implements Runnable {
    private static final int[] SLOTS = { R.id.sharing_trade_0, R.id.sharing_trade_1, R.id.sharing_trade_2,
            R.id.sharing_trade_3, R.id.sharing_trade_4, R.id.sharing_trade_5, R.id.sharing_trade_6,
            R.id.sharing_trade_7, R.id.sharing_trade_8, R.id.sharing_trade_9 };

    final CommonTradeView view;
    final List<String> userIds;
    final List<DmProfileV2> profiles;
    final List<Integer> counts;
    final List<String> avatarPaths;

    TradeViewUpdateRunnable(CommonTradeView view, List<String> userIds, List<DmProfileV2> profiles,
            List<Integer> counts, List<String> avatarPaths) {
        this.view = view;
        this.userIds = userIds;
        this.profiles = profiles;
        this.counts = counts;
        this.avatarPaths = avatarPaths;
    }

    @Override
    public void run() {
        view.mUserIdList = userIds;
        for (int i = 0; i < SLOTS.length; i++) {
            View slot = view.findViewById(SLOTS[i]);
            if (slot == null) {
                continue;
            }
            if (i < view.maxCount && i < profiles.size()) {
                DmProfileV2 profile = profiles.get(i);
                String name = profile != null ? profile.getNickName() : null;
                view.setNormalView(slot, name, counts.get(i), avatarPaths.get(i), i);
                slot.setVisibility(View.VISIBLE);
            } else {
                slot.setVisibility(View.GONE);
            }
        }
    }
}
