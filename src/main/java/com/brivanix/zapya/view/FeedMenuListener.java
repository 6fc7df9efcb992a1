package com.brivanix.zapya.view;

import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.util.DmFeedItemHelper;

/**
 * The action chosen in a feed card's menu goes to the card's owner, which sends or removes the
 * feed; the card shows unpressed again when the menu closes.
 */
class FeedMenuListener implements DmFeedItemHelper.FeedMenuListener {
    final FeedCard card;

    FeedMenuListener(FeedCard card) {
        this.card = card;
    }

    @Override
    public void onFeedAction(int actionId, DmFeed feed) {
        if (card.callback != null) {
            card.callback.onDoActionSuccess(card, actionId);
        }
    }

    @Override
    public void onMenuDismissed() {
        card.setPressed(false);
    }
}
