package com.brivanix.library.message;

import java.util.ArrayList;
import java.util.List;

public class ConversationWrapper {
    private List<Conversation> commonConversations = new ArrayList<Conversation>();
    private List<Conversation> strangerConversations = new ArrayList<Conversation>(); // 非好友
    private int strangerCount;
    private int unreadStrangerCount;

    public ConversationWrapper() {
    }

    /**
     * Strangers are checked first and kept without the isValid check, and their unread counts are
     * summed. Other conversations are kept only when isValid, otherwise dropped.
     */
    public void addConversation(Conversation c) {
        if (Conversation.isStranger(c)) {
            strangerConversations.add(c);
            unreadStrangerCount += c.unreadMessageCount;
            return;
        }
        if (c.isValid()) {
            commonConversations.add(c);
        }
    }

    public int getUnreadStrangerCount() {
        return unreadStrangerCount;
    }

    public int getStrangerCount() {
        return strangerCount;
    }

    public List<Conversation> getCommonConversations() {
        return commonConversations;
    }

    public List<Conversation> getStrangerConversations() {
        return strangerConversations;
    }
}
