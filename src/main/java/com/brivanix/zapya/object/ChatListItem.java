package com.brivanix.zapya.object;

/**
 * One row of a chat list: the adapter's view type and what the row shows, which is a message, a
 * transfer, a date separator or a text.
 */
public class ChatListItem {
    public int type;
    public Object data;

    public ChatListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
