/*
 * Forwards card selection on the subscription list to its adapter: a checked change updates the
 * subscription at that index, and a plain select calls onPraise for it.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.callback.IndexSelectionListener;

class SubscriptionCardListener implements IndexSelectionListener {

    final MySubscriptionLayout layout;

    SubscriptionCardListener(MySubscriptionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSelectChecked(int index, boolean checked) {
        layout.mAdapter.changeAlbumSubscribe(index, checked);
    }

    @Override
    public void onSelect(int index) {
        layout.mAdapter.onPraise(index);
    }
}
