/*
 * Reacts to a card being uncollected in the collect list. It removes the card at the fragment's
 * selected position from the adapter. When the list is then empty and the network check passes, it
 * swaps the list for a non-clickable empty-collection tip. Collecting does nothing.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.CollectListener;
import com.brivanix.zapya.util.MediaUtils;

class CardRemovedListener implements CollectListener {
    final CollectFragment fragment;

    CardRemovedListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void onUncollected() {
        this.fragment.mAdapter.removeCard(this.fragment.mSelectPos);
        // When the network check reports an error, the empty-collection tip is not shown, even if
        // the adapter holds no cards.
        if (!MediaUtils.checkNetworkError(this.fragment.getActivity()) && this.fragment.mAdapter != null && this.fragment.mAdapter.getCount() == 0) {
            this.fragment.errorTip.setText(R.string.has_no_collect_video);
            this.fragment.errorTip.setVisibility(View.VISIBLE);
            this.fragment.favoriteListLayout.setVisibility(View.GONE);
            this.fragment.errorTip.setClickable(false);
        }
    }

    @Override
    public void onCollected() {
    }
}
