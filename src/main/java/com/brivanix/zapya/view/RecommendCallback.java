/*
 * Passes index selection events to the view's adapter. A checked toggle at a position changes the
 * album subscription there, and a plain select changes that card's praise.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.callback.IndexSelectionListener;

 class RecommendCallback implements IndexSelectionListener {
    final  ItemProfileRecommendView itemView;

    RecommendCallback(ItemProfileRecommendView itemView1) {
        this.itemView = itemView1;
    }

    @Override
    public void onSelectChecked(int pos, boolean checked) {
        itemView.mAdapter.changeAlbumSubscribe(pos, checked);

    }

    @Override
    public void onSelect(int pos) {
        itemView.mAdapter.changeCardPraise(pos);
    }
}
