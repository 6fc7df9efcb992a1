package com.brivanix.zapya.common.data;

import com.brivanix.zapya.R;

/**
 * The message center, the sender of the system messages that ZapyaMassageActivity lists.
 */
public class MessageCenterInfo {

    /**
     * String resource of the name shown as the message center's title.
     */
    public static int title = R.string.message_box_system_message;
}
