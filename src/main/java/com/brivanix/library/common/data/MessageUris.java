package com.brivanix.library.common.data;

import android.net.Uri;

import com.brivanix.library.common.provider.DmProviderContract;
import com.brivanix.library.common.transfer.TransferContract;

/**
 * Uris of the session screen's rows in DmTransferProvider: transfers (type 0) and messages
 * (type 2) share the transfer table.
 */
public class MessageUris {

    /**
     * Every row of the transfer table, transfers and messages alike.
     */
    public static final Uri MESSAGES = TransferContract.CONTENT_URI;

    public static final Uri CONTENT = TransferContract.CONTENT_URI;

    /**
     * The message rows, which make up the sessions.
     */
    public static final Uri SESSIONS = DmProviderContract.MESSAGE_URI;

    /**
     * The message rows, updated to change their read state (field17).
     */
    public static final Uri STATUS = DmProviderContract.MESSAGE_URI;
}
