/*
 * Extends a message row with two flags set at construction: mySend when the sender equals the
 * current user's id, and isGroupMessage when the sender is empty. The three constructors differ
 * only in how the DmMessage fields are supplied and share the same flag logic, so both flags are
 * never true together.
 */
package com.brivanix.library.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;

public class SessionData extends DmMessage {

    public boolean mySend;
    public boolean isGroupMessage;

    public SessionData(Cursor cursor) {
        super(cursor);
        // A non-empty sender sets mySend only on an exact id match; a null or empty sender marks
        // the row as a group message.
        if (!TextUtils.isEmpty(sender)) {
            if (sender.equals(AccountManager.getUserId())) {
                mySend = true;
            }
        } else {
            isGroupMessage = true;
        }
    }

    public SessionData(String user, int type, int category, String sender, String receiver, String body, int format, int status, long createAt) {
        super(user, type, category, sender, receiver, body, format, status, createAt);
        if (!TextUtils.isEmpty(this.sender)) {
            if (this.sender.equals(AccountManager.getUserId())) {
                mySend = true;
            }
        } else {
            isGroupMessage = true;
        }
    }

    public SessionData(String user, int type, int category, String sender, String receiver, String body, int format, int status, long createAt, String unqnueKey) {
        super(user, type, category, sender, receiver, body, format, status, createAt, unqnueKey);
        if (!TextUtils.isEmpty(this.sender)) {
            if (this.sender.equals(AccountManager.getUserId())) {
                mySend = true;
            }
        } else {
            isGroupMessage = true;
        }
    }
}
