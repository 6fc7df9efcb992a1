/*
 * Flushes the service's queued room operations as one in-package broadcast. Under the queue's lock
 * it copies every pending DmRoomOp into a new list, clears the queue and sends the list as the
 * "ops" extra.
 */
package com.brivanix.library.xmpp.service;

import android.content.Intent;

import com.brivanix.library.object.DmRoomOp;

import java.util.ArrayList;
import java.util.Iterator;

class RoomOpsNotifyRunnable implements java.lang.Runnable {
    final XmppEventListener owner;

    /**
     * 构造函数
     */
    RoomOpsNotifyRunnable(XmppEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.xmppService.pendingRoomOps) {
            if (this.owner.xmppService.pendingRoomOps.isEmpty()) {
                return;
            }

            ArrayList<DmRoomOp> ops = new ArrayList<DmRoomOp>();
            for (Iterator<DmRoomOp> i = this.owner.xmppService.pendingRoomOps
                    .iterator(); i.hasNext(); ) {
                ops.add(i.next());
            }
            // Clearing after the copy and inside the lock means each queued operation is broadcast
            // once, since the listener's callbacks add under the same lock.
            this.owner.xmppService.pendingRoomOps.clear();

            Intent broadcast = new Intent("com.brivanix.zapya.action.ROOMOPS");
            broadcast.setPackage(this.owner.xmppService.getPackageName());
            broadcast.putExtra("ops", ops);

            this.owner.xmppService.sendBroadcast(broadcast);
        }
    }
}
