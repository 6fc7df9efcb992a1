/*
 * Updates a subscription row's user relation after a user subscription request. On success 0
 * becomes 1 and 2 becomes 3; on failure 1 becomes 0 and 3 becomes 2; any other value stays. In
 * every case the item view is refreshed, and the whole Subscribe record is written back to
 * ProfileProvider's subscribes table, matching rows by user_id.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.provider.profile.ProfileProvider;
import com.brivanix.zapya.callback.ResultListener;

class SubscribeUserCallback implements ResultListener {
    final  ItemProfileSubscribeView itemView;

    SubscribeUserCallback(ItemProfileSubscribeView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onSuccess() {
        if (itemView.mSubscribe.userRelation == 0) {
            itemView.mSubscribe.userRelation = 1;
        } else if (itemView.mSubscribe.userRelation == 2) {
            itemView.mSubscribe.userRelation = 3;
        }
        itemView.updateAfterSub(true);
        // The view is updated before this write, so it shows the new state even if no row matches
        // the userId.
        itemView.mContext.getContentResolver().update(ProfileProvider.SUBSCRIBES_URI,
                itemView.mSubscribe.toContentValues(), "user_id =?",
                new String[]{itemView.mSubscribe.userId});

    }

    @Override
    public void onFailure() {
        if (itemView.mSubscribe.userRelation == 1) {
            itemView.mSubscribe.userRelation = 0;
        } else if (itemView.mSubscribe.userRelation == 3) {
            itemView.mSubscribe.userRelation = 2;
        }
        itemView.updateAfterSub(false);
        itemView.mContext.getContentResolver().update(ProfileProvider.SUBSCRIBES_URI,
                itemView.mSubscribe.toContentValues(), "user_id =?",
                new String[]{itemView.mSubscribe.userId});
    }
}
