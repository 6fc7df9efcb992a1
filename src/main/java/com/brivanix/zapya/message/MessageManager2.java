package com.brivanix.zapya.message;

import android.content.Context;
import android.text.TextUtils;

import com.brivanix.library.object.ImMessage;

/**
 * Message helpers of the older chat screens: which chat is open, and what a stored message shows.
 */
public class MessageManager2 {

    /**
     * Marks the chat with uid as open, so its incoming messages raise no notification.
     */
    public static void enterSession(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            MessageDispatcher.startPullSession(uid, 0);
        }
    }

    public static void leaveSession(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            MessageDispatcher.stopPullSession(uid);
        }
    }

    /**
     * The text of a text message, or the ChatFileMessage of a file message; a file whose payload
     * does not parse gives an invalid result.
     */
    public static ParsedMessage parseMessage(Context context, ImMessage message, String from) {
        if (message.isPlainText) {
            return new ParsedMessage(message.payload);
        }
        return new ParsedMessage(ChatFileMessage.parse(message.payload));
    }
}
