package com.brivanix.zapya.activity;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * After each feedback sync the reply list is refilled from the conversation on the main thread.
 */
final class ConversationSyncListener implements Conversation.SyncListener {
    final ConversationActivity activity;

    ConversationSyncListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveDevReply(List<DevReply> replies) {
        refresh();
    }

    @Override
    public void onSendUserReply(List<Reply> replies) {
        refresh();
    }

    private void refresh() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.adapter == null || activity.isFinishing()) {
                    return;
                }
                activity.lists = new ArrayList<Reply>(activity.defaultConversation.getReplyList());
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
