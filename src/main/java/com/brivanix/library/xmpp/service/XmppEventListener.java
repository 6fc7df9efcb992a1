/*
 * Receives the XMPP client's callbacks for one XMPPService and turns them into service state
 * changes and batched broadcasts. Messages and room operations go onto the service's pending
 * queues under each queue's lock. Each event re-posts the matching notify runnable on the service
 * handler 250 ms later, so a burst yields one broadcast once it goes quiet. A stream conflict
 * forces a logout and reconnect, while other errors close the connection and report status. Group
 * history is replayed as rejoins when the connection comes up.
 */
package com.brivanix.library.xmpp.service;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.DmRoomOp;
import com.brivanix.library.xmpp.XmppCallback;
import com.brivanix.library.xmpp.data.GroupHistory;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.json.JSONObject;

import java.util.Iterator;

class XmppEventListener implements XmppCallback {

    final XMPPService xmppService;
    private Runnable notifyRunnable;
    private Runnable roomOpsRunnable;

    XmppEventListener(XMPPService xmppService) {
        this.xmppService = xmppService;
        this.notifyRunnable = new MessageNotifyRunnable(this);
        this.roomOpsRunnable = new RoomOpsNotifyRunnable(this);
    }

    @Override
    public void onMessage(DmMsg message) {
        DebugLog.info(XMPPService.LOG_TAG, "notification: " + message.from);

        synchronized (xmppService.pendingMessages) {
            xmppService.pendingMessages.add(message);
        }

        // Batch the notifications every 250 milliseconds,
        // delay posting the notification.
        xmppService.handler.removeCallbacks(notifyRunnable);
        // Removing before posting restarts the 250 ms wait: messages at 0, 100 and 200 ms are
        // delivered together at about 450 ms.
        xmppService.handler.postDelayed(notifyRunnable, 250);
    }

    @Override
    public void onError(Exception e) {
        String error = e.getMessage();
        DebugLog.error(XMPPService.LOG_TAG,
                "disconnectOnError : " + error);

        if (e instanceof XMPPException) {
            StreamError streamError = ((XMPPException) e).getStreamError();
            if (streamError != null) {
                if ("conflict".equals(streamError.getCode())) {
                    String text = null; // smack 3.2.1 parses no stream error text
                    String msgTxt = null;
                    String msgId = null;
                    // When text is present, the exact value zapya_banned_user becomes the
                    // reconnect message; any other text is decoded by TextCodec and read as JSON,
                    // whose i field is compared with the client id and whose p field becomes the
                    // message.
                    if (text != null) {
                        if (text.equals("zapya_banned_user")) {
                            // 被封禁
                            msgTxt = "zapya_banned_user";
                        } else {
                            try {
                                text = new String(TextCodec.decode(text.toCharArray()));
                                JSONObject jsonObject = new JSONObject(text);
                                msgId = jsonObject.optString("i");
                                msgTxt = jsonObject.optString("p");
                            } catch (Exception e2) {
                            }
                        }
                    }

                    // A conflict whose id matches this device's client id is ignored, leaving the
                    // connection untouched.
                    if (NetworkUtil.getClientId().equals(msgId)) {
                        // 重复登录，忽略此包
                        return;
                    }
                    // Otherwise the session is dropped and the stored account cleared before
                    // reconnectWith is called with msgTxt, which may be null.
                    xmppService.disconnect();
                    xmppService.account.clear();
                    if (msgTxt != null) {
                        xmppService.reconnectWith(msgTxt);
                        return;
                    }

                    xmppService.reconnectWith(msgTxt);
                    return;
                }
            }
        }

        // Any other error closes and nulls the connection, so later callbacks such as
        // onConnectionChanged skip it until a new one is made.
        if (xmppService.connection != null) {
            xmppService.connection.close();
            xmppService.connection = null;
        }
        xmppService.notifyStatus("Connection closed");
    }

    @Override
    public void onTimedEvent(String groupName, long timestamp, String username) {
        // A group not yet in history is added with the event's timestamp and announced as an
        // invite; a group already known produces no room operation.
        if (!xmppService.groupHistory.hasGroup(groupName)) {
            xmppService.groupHistory.putGroup(groupName, null);
            xmppService.groupHistory.updateTimestamp(groupName, timestamp);
            synchronized (xmppService.pendingRoomOps) {
                xmppService.pendingRoomOps.add(new DmRoomOp(groupName,
                        null, "invite", username));
            }

            xmppService.handler.removeCallbacks(roomOpsRunnable);
            xmppService.handler.postDelayed(roomOpsRunnable, 250);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // On connect, each group in history is rejoined from its stored timestamp, which
        // MessageNotifyRunnable keeps at the newest message seen.
        if (connected) {
            for (Iterator<GroupHistory.GroupEntry> i = xmppService.groupHistory
                    .getGroups().iterator(); i.hasNext(); ) {
                GroupHistory.GroupEntry entry = i.next();
                if (xmppService.connection != null) {
                    xmppService.connection.rejoinGroup(entry.groupId, entry.timestamp);
                }
            }
        }
    }

    @Override
    public void onGroupEvent(String roomId, String groupName) {
        xmppService.groupHistory.renameGroup(roomId, groupName);
    }

    @Override
    public void onKicked(String roomId, String username) {
        // A kicked group is dropped from history before the kickme operation is queued, so a later
        // reconnect does not rejoin it.
        xmppService.groupHistory.removeGroup(roomId);

        synchronized (xmppService.pendingRoomOps) {
            xmppService.pendingRoomOps.add(new DmRoomOp(roomId, null,
                    "kickme", username));
        }

        xmppService.handler.removeCallbacks(roomOpsRunnable);
        xmppService.handler.postDelayed(roomOpsRunnable, 250);
    }

    @Override
    public void onMemberChanged(String roomId, String op, String username,
                                Object data) {
        // Member changes pass the caller's op unchanged and put the username in the second slot,
        // rather than last as the other events do.
        synchronized (xmppService.pendingRoomOps) {
            DmRoomOp roomOp = new DmRoomOp(roomId, username, op, null);
            xmppService.pendingRoomOps.add(roomOp);
        }

        xmppService.handler.removeCallbacks(roomOpsRunnable);
        xmppService.handler.postDelayed(roomOpsRunnable, 250);
    }

    @Override
    public void onGroupDestroyed(String roomId) {
        xmppService.groupHistory.removeGroup(roomId);

        synchronized (xmppService.pendingRoomOps) {
            xmppService.pendingRoomOps.add(new DmRoomOp(roomId, null, "destroy", null));
        }


        xmppService.handler.removeCallbacks(roomOpsRunnable);
        xmppService.handler.postDelayed(roomOpsRunnable, 250);
    }

}
