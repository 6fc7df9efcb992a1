/*
 * Finishes deleting one recommended card. It removes the card from the adapter, refreshes the
 * profile, shows the empty layout if no cards remain, and deletes the card's row from the local
 * recommend table by id.
 */
package com.brivanix.zapya.view;

import android.view.View;

import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.callback.CompletionListener;

class RecommendCardDeleteCallback implements CompletionListener {

    final ProfilePagerView view;
    final Video card;

    RecommendCardDeleteCallback(ProfilePagerView view, Video card) {
        this.view = view;
        this.card = card;
    }

    @Override
    public void onDone() {
        view.mRecommendAdapter.refreshAfterDelete(card);

        view.refreshProfile(1);

        if (view.mRecommendAdapter.getDataCount() == 0) {
            view.myRecommendEmptyLayout.setVisibility(View.VISIBLE);
        }

        String[] params = { String.valueOf(card.id) };
        // The selection binds card.id, converted to a string, to the id=? placeholder.
        view.mContentResolver.delete(CardProvider.REC_CONTENT_URI, "id=?", params);
    }
}
