/*
 * Processes incoming chat messages and chat-room operations on a background HandlerThread. Each
 * start command cancels any pending shutdown, records its start id, and queues the message list as
 * code 1 and the room-op list as code 2. After each batch the handler schedules code 0 ten seconds
 * later, which calls stopSelf with the latest start id. The service stays alive while batches keep
 * arriving and stops after ten quiet seconds.
 */
package com.brivanix.zapya.message;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.DmRoomOp;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.notification.BaseNotification;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MessageProcessService extends Service implements Handler.Callback {
    private static final String TAG = MessageProcessService.class.getSimpleName();

    private HandlerThread ht;
    private Handler handler;
    /**
     * Written in onStartCommand on the main thread and read on the handler thread, hence volatile.
     */
    private volatile int lastStartId;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ht = new HandlerThread("process message");
        ht.start();
        // Passing this as the callback makes handleMessage run on the background looper, which
        // keeps processing off the main thread.
        handler = new Handler(ht.getLooper(), this);
    }

    @Override
    public void onDestroy() {
        // Quitting discards queued messages, including a pending stop and any batches not yet
        // processed.
        ht.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dropping the pending code 0 keeps the service from stopping before this start's batches
        // are handled.
        handler.removeMessages(0);
        lastStartId = startId;
        ArrayList mms = intent.getParcelableArrayListExtra("mms");
        if (mms != null && !mms.isEmpty()) {
            handler.sendMessage(handler.obtainMessage(1, mms));
        }
        ArrayList<DmRoomOp> ops = intent.getParcelableArrayListExtra("ops");
        if (ops != null && !ops.isEmpty()) {
            handler.sendMessage(handler.obtainMessage(2, ops));
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1: chat messages, 2: room operations; the service stops itself 10s after the last batch
        switch (msg.what) {
            case 1:
                processMessages((List<DmMsg>) msg.obj);
                handler.sendEmptyMessageDelayed(0, 10000);
                break;
            case 2:
                processRoomOps((List<DmRoomOp>) msg.obj);
                handler.sendEmptyMessageDelayed(0, 10000);
                break;
            case 0:
                // stopSelf with a start id stops the service only if no later start has arrived,
                // so a stop scheduled before a newer start has no effect.
                stopSelf(lastStartId);
                break;
            default:
                break;
        }
        return true;
    }

    private void processRoomOps(List<DmRoomOp> roomOps) {
        ChatRoomManager chatRoom = ChatRoomManager.getInstance();
        for (DmRoomOp op : roomOps) {
            String roomJid = op.roomId;
            String from = op.userName;
            String method = op.opType;
            String nickname = op.extra;
            DebugLog.error(TAG, "Room OP: group=" + roomJid + ", from=" + from + ", method=" + method);
            if ("invite".equals(method)) {
                // op.extra supplies the name that is filled into the invitation tip.
                String content = getString(R.string.dm_chat_group_invited_tip, nickname);
                // If cacheRoom throws, the invitation system message is skipped because it sits in
                // the same try block.
                try {
                    chatRoom.cacheRoom(roomJid);
                    ChatRoomManager.insertSystemMessage(this, roomJid, null, content);
                } catch (VolleyError e) {
                } catch (JSONException e) {
                }
            } else if ("kickme".equals(method)) {
                String content = getString(R.string.dm_chat_group_be_kick_tip);
                ChatRoomManager.insertSystemMessage(this, roomJid, null, content);
            } else if ("joined".equals(method)) {
                chatRoom.addMemberLocally(roomJid, from);
            } else if ("left".equals(method)) {
                // nothing to do when a member leaves
            } else if ("kick".equals(method)) {
                chatRoom.removeMemberLocally(roomJid, from);
            } else if ("destroy".equals(method)) {
                // The destroy tip is added only when the room id does not start with the current
                // user's id.
                if (!JabberUtils.startsWithSafe(roomJid, AccountManager.getUserId())) {
                    String content = getString(R.string.dm_chat_group_be_destory_tip);
                    ChatRoomManager.insertSystemMessage(this, roomJid, null, content);
                }
            }
        }
    }

    private void processMessages(List<DmMsg> mms) {
        // Handlers are keyed by getId(), so a later message with the same id replaces the earlier
        // one. For ids 5, 5 and 7, apply() runs three times but only two notifications show.
        SparseArray<BaseNotification> handlers = new SparseArray();
        for (DmMsg msg : mms) {
            BaseNotification handler = MessageDispatcher.createHandler(this, msg);
            if (handler != null && handler.isValid()) {
                // Unsupported versions are skipped before parseSender and apply run.
                if (!handler.isVersionSupported())
                    continue;
                handler.parseSender();
                handler.apply();
                handlers.put(handler.getId(), handler);
            }
        }
        // SparseArray iterates in ascending key order, so notifications show in id order rather
        // than arrival order.
        for (int i = 0; i < handlers.size(); i++) {
            BaseNotification handler = handlers.get(handlers.keyAt(i));
            if (handler != null) {
                handler.show();
            }
            DebugLog.debug(TAG, "show message notify");
        }
    }
}
