package com.brivanix.zapya.view;

import com.brivanix.library.provider.profile.ProfileProvider;
import com.brivanix.zapya.callback.SubscribeListener;

  /**
   * onSubscribed sets the album status to 1 and onUnsubscribed sets it to 0. Rows are matched by
   * album_id, unlike the user callback, which matches by user_id.
   */
  class SubscribeAlbumCallback implements SubscribeListener {
     final  ItemProfileSubscribeView itemView;

    SubscribeAlbumCallback(ItemProfileSubscribeView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onSubscribed() {
        itemView.mSubscribe.albumRelation = 1;
        itemView.updateAfterSub(true);
        itemView.mContext.getContentResolver().update(ProfileProvider.SUBSCRIBES_URI,
                itemView.mSubscribe.toContentValues(), "album_id =?",
                new String[]{itemView.mSubscribe.albumId});
    }

    @Override
    public void onUnsubscribed() {
        itemView.mSubscribe.albumRelation = 0;
        itemView.updateAfterSub(false);
        itemView.mContext.getContentResolver().update(ProfileProvider.SUBSCRIBES_URI,
                itemView.mSubscribe.toContentValues(), "album_id =?",
                new String[]{itemView.mSubscribe.albumId});
    }
}
