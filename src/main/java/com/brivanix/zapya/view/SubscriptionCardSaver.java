/*
 * Writes one page of subscription cards to the local subscriptions table in a single bulkInsert
 * call; existing rows are left in place.
 */
package com.brivanix.zapya.view;

import android.content.ContentValues;

import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.library.account.CardManager;
import com.brivanix.library.object.Video;

class SubscriptionCardSaver implements Runnable {

    final MySubscriptionLayout layout;
    final CardManager.CardListResult data;

    SubscriptionCardSaver(MySubscriptionLayout layout, CardManager.CardListResult data) {
        this.layout = layout;
        this.data = data;
    }

    @Override
    public void run() {
        // data.count sets the array size and must match data.items; more items than count would
        // run past the end of the array.
        ContentValues[] values = new ContentValues[data.count];
        int i = 0;
        for(final Video card : data.items) {
            values[i] = card.toContentValues();
            i ++;
        }

        layout.mContextResolver.bulkInsert(CardProvider.SUBS_CONTENT_URI, values);
    }
}
