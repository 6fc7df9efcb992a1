/*
 * Forwards selection events from the collect list to the fragment's adapter by index. A checked
 * toggle changes the album subscription at that index, and a plain select calls the adapter's
 * praise action.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.IndexSelectionListener;

class CollectAdapterListener implements IndexSelectionListener {
    final CollectFragment fragment;

    CollectAdapterListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void onSelectChecked(int index, boolean isChecked) {
        this.fragment.mAdapter.changeAlbumSubscribe(index, isChecked);
    }

    @Override
    public void onSelect(int index) {
        this.fragment.mAdapter.onPraise(index);
    }
}
