/*
 * Drains the service's pending message queue in one batch and announces it within the app's own
 * package. Under the queue's lock it copies every message into a list and records the newest
 * timestamp for each group sender. It then writes those timestamps into the group history, empties
 * the queue and sends a broadcast carrying the copied list.
 */
package com.brivanix.library.xmpp.service;

import android.content.Intent;

import com.brivanix.library.object.DmMsg;
import com.brivanix.library.xmpp.util.JabberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MessageNotifyRunnable implements java.lang.Runnable {
    final XmppEventListener owner;

    /**
     * 构造函数
     */
    MessageNotifyRunnable(XmppEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Locking on the queue keeps onMessage from adding while it is copied and cleared, so no
        // message slips in between the copy and clear().
        synchronized (this.owner.xmppService.pendingMessages) {
            if (this.owner.xmppService.pendingMessages.isEmpty()) {
                return;
            }

            try {
                Map<String, Long> msgTimes = new HashMap<String, Long>();

                ArrayList<DmMsg> msgArray = new ArrayList<DmMsg>(this.owner.xmppService.pendingMessages.size());
                for (DmMsg msg : this.owner.xmppService.pendingMessages) {
                    msgArray.add(msg);

                    // Only group messages update history; for example, two messages from one group
                    // stamped 100 and 250 leave 250 stored for that sender.
                    if (msg.isGroup) {
                        if (msgTimes.containsKey(msg.from)) {
                            Long time = msgTimes.get(msg.from);
                            if (time < msg.timestamp) {
                                msgTimes.put(msg.from, msg.timestamp);
                            }
                        } else {
                            msgTimes.put(msg.from, msg.timestamp);
                        }
                    }
                }
                Set<Map.Entry<String, Long>> allTimes = msgTimes.entrySet();
                for (Map.Entry<String, Long> entry : allTimes) {
                    String gid = JabberUtils.stripDomain(entry.getKey());
                    this.owner.xmppService.groupHistory.updateTimestamp(gid,
                            entry.getValue());

                }
                msgTimes.clear();
                this.owner.xmppService.pendingMessages.clear();

                Intent broadcast = new Intent("com.brivanix.zapya.action.MESSAGE");
                broadcast.setPackage(this.owner.xmppService.getPackageName());
                broadcast.putExtra("mms", msgArray);

                this.owner.xmppService.sendBroadcast(broadcast);
            } catch (Exception e) {
            }
        }
    }
}
