/*
 * Forwards card selection events to the popular album adapter: a checked change updates the
 * subscription of the album at that index, and a plain select calls changeAlbumPraise for it.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.callback.IndexSelectionListener;

class PopularAlbumCardListener implements IndexSelectionListener {

    final PopularAlbumLayout layout;

    PopularAlbumCardListener(PopularAlbumLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSelectChecked(int index, boolean checked) {
        layout.pAdapter.changeAlbumSubscribe(index, checked);
    }

    @Override
    public void onSelect(int index) {
        layout.pAdapter.changeAlbumPraise(index);
    }
}
