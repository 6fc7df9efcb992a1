/*
 * Column names of the conversation table; extending BaseColumns adds the standard _ID column
 * alongside these keys.
 */
package com.brivanix.library.message;

import android.provider.BaseColumns;

/**
 * 会话表 column definitions
 */
public interface ConversationColumns extends BaseColumns {
    String LATEST_DATE = "latest_date"; // 最后一条消息的时间
    String UNIQUE_KEY = "unique_key"; // 用于区分哪个会话的key
    String SNIPPET = "snippet";
    String SNIPPET_TYPE = "snippet_type";
    String USER = "user";
    String NAME = "name"; // 会话名称
    String MESSAGE_SENDER = "msg_sender"; // 消息发送者账号ID
    String MESSAGE_SENDER_NICK = "msg_sender_nick"; // 消息发送者Nick


}
