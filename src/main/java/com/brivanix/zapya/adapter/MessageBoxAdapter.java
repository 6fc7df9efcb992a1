/*
 * Shows conversations with an optional single stranger row at the top that stands for all stranger
 * conversations, followed by the common conversations. setData takes both lists, and the source of
 * the unread stranger count, from a ConversationWrapper. getCount, getItem and getItemViewType all
 * shift positions by one whenever the stranger list is not empty, and getView hands each row to a
 * custom view for its type.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.ConversationWrapper;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.PrivateTransferStrangerView;
import com.brivanix.zapya.view.PrivateTransferView;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxAdapter extends ArrayAdapter<Conversation> {

    private List<Conversation> commonConversations = new ArrayList<Conversation>();
    private List<Conversation> strangerConversations = new ArrayList<Conversation>();

    private Context mContext;
    private ConversationWrapper wrapper;

    public static final int TYPE_STRANGER = 1;
    public static final int TYPE_NORMAL = 2;
    /**
     * Set to 3 so that both type values returned, 1 and 2, stay below the count as the list
     * requires.
     */
    public static final int TYPE_COUNT = TYPE_NORMAL + 1;

    public MessageBoxAdapter(Context context) {
        super(context, 0);
        this.mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // Example: 3 common and 2 stranger conversations give a count of 4, with the stranger row
        // first.
        return strangerConversations.isEmpty() ? commonConversations.size() : commonConversations.size() + 1;
    }

    @Override
    public Conversation getItem(int position) {
        Conversation item;
        // The stranger row is a new Conversation built from the first stranger conversation's key,
        // sender, snippet and date, carrying the wrapper's total unread stranger count. The other
        // rows move down one, so position 2 maps to common index 1.
        if (!strangerConversations.isEmpty()) {
            if (position == 0) {
                Conversation streanger = strangerConversations.get(0);
                item = new Conversation();
                item.uniqueKey = streanger.uniqueKey;
                item.senderID = streanger.senderID;
                item.snippet = streanger.snippet;
                item.date = streanger.date;
                // Reached only when strangers exist, and that is only possible after setData has
                // set the wrapper.
                item.unreadMessageCount = wrapper.getUnreadStrangerCount();
            } else {
                item = commonConversations.get(position - 1);
            }
        } else {
            item = commonConversations.get(position);
        }
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        return (strangerConversations.isEmpty() || position != 0) ? TYPE_NORMAL : TYPE_STRANGER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_STRANGER:
                return bindStrangerView(position, convertView, parent);
            case TYPE_NORMAL:
                return bindMessageView(position, convertView, parent);
            default:
                return new View(mContext);
        }
    }


    private View bindMessageView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the list only passes in recycled views of the same view type.
        PrivateTransferView v = (PrivateTransferView) convertView;
        if (v == null) {
            v = new PrivateTransferView(mContext, R.layout.private_transfer_normal_item_layout);
        }
        v.setData(getItem(position));
        return v;
    }


    private View bindStrangerView(int position, View convertView, ViewGroup parent) {
        PrivateTransferStrangerView v = (PrivateTransferStrangerView) convertView;
        if (v == null) {
            v = new PrivateTransferStrangerView(mContext, R.layout.private_transfer_stranger_item_layout);
        }
        v.setData(getItem(position));
        return v;
    }


    /**
     * Keeps the wrapper and its lists as they are returned. It does not notify observers, so the
     * list redraws only once notifyDataSetChanged is called.
     */
    public void setData(ConversationWrapper wrapper) {
        this.wrapper = wrapper;
        commonConversations = wrapper.getCommonConversations();
        strangerConversations = wrapper.getStrangerConversations();
    }


}
