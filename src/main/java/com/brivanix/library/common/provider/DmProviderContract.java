package com.brivanix.library.common.provider;

import android.net.Uri;

/**
 * Uris of DmTransferProvider (authority com.brivanix.transfer2). MESSAGE_URI is the message
 * table; MESSAGE_URI + "/" + id is one message.
 */
public class DmProviderContract {
    public static final String AUTHORITY = "com.brivanix.transfer2";

    public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/message");
}
