/*
 * Behaves exactly like AlbumNotification and adds no fields or overrides of its own.
 */
package com.brivanix.zapya.notification;

import android.content.Context;

import com.brivanix.library.object.DmMsg;

public class AlbumNotificationVariant extends AlbumNotification {

    public AlbumNotificationVariant(Context context, DmMsg msg) {
        super(context, msg);
    }

}
