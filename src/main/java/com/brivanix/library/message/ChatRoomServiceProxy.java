/*
 * Process-wide singleton that binds to ChatRoomService and forwards chat operations to it through
 * the IChatRoomService binder: sending messages and files, starting and stopping a session pull,
 * pulling earlier messages and sending an offline message by id. Each public operation calls the
 * binder at once when isConnected is true. Otherwise it wraps the call in a Runnable and queues
 * it. onServiceConnected stores the binder, sets the flag and replays the queued tasks on one
 * worker thread in arrival order. Callers reach the proxy through getInstance, which starts the
 * binding. waitForConnected lets a caller block until the binder is usable.
 */
package com.brivanix.library.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatRoomServiceProxy {
    static final String TAG = ChatRoomServiceProxy.class.getSimpleName();
    /**
     * Shared between caller threads and the connection callback, so it must be a thread-safe
     * queue; it holds calls made while no binder is available.
     */
    LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    private static ChatRoomServiceProxy inst = null;
    private Context context;
    IChatRoomService chatRoomService;
    /**
     * Written by the connection callbacks and read by callers without a lock. It is true only from
     * onServiceConnected until onServiceDisconnected.
     */
    public volatile boolean isConnected;

    ChatRoomServiceProxy(Context context) {
        this.context = context;
    }

    /**
     * Lazily builds the proxy with the global context and starts binding. Binding completes
     * asynchronously, so calls made right after the first getInstance usually see isConnected
     * false and are queued.
     */
    public synchronized static ChatRoomServiceProxy getInstance() {
        if (inst == null) {
            inst = new ChatRoomServiceProxy(GlobalState.getContext());
            inst.bindService();
        }
        return inst;
    }

    private void bindService() { // 建立连接
        if (!isConnected) {
            Intent service = new Intent(context, ChatRoomService.class);
            // BIND_AUTO_CREATE creates the service if it is not already running. The result only
            // tells whether the bind request was accepted; the binder arrives later in
            // onServiceConnected.
            boolean ok = context.bindService(service, connection, Context.BIND_AUTO_CREATE);
            DebugLog.debug(TAG, "bind service result is " + ok);
        }
    }

    /**
     * Polls every 100 ms until connected or waitTime has elapsed. With waitTime 250, checks fall
     * at about 0, 100, 200 and 300 ms, so it can return after roughly 300 ms. With zero or a
     * negative value it returns the current state without sleeping.
     */
    public boolean waitForConnected(long waitTime) {
        long now = System.currentTimeMillis();
        while (!isConnected && System.currentTimeMillis() - now < waitTime) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return isConnected;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, public calls are queued again until the next onServiceConnected replays
            // them.
            isConnected = false;
            chatRoomService = null;
            DebugLog.debug(TAG, "service failed");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is stored before the flag is raised, so a thread that sees isConnected
            // true through the volatile write also finds chatRoomService set.
            chatRoomService = IChatRoomService.Stub.asInterface(service);
            isConnected = true;

            // A single-thread pool runs the replayed calls one at a time, in the order they were
            // queued, off the callback thread.
            ExecutorService es = Executors.newFixedThreadPool(1);
            DebugLog.debug(TAG, "excute all cache tasks && count is " + taskQueue.size());
            while (!taskQueue.isEmpty()) {
                es.submit(taskQueue.poll());
            }
            // shutdown accepts no new tasks but still runs those already submitted, then lets the
            // worker thread end.
            es.shutdown();
            DebugLog.debug(TAG, "service connected");
        }
    };

    public void sendMessage(DmMessage message) { // 发送消息
        if (isConnected) {
            sendMessageByService(message);
        } else { // 如果还没成功绑定服务 先将消息暂存在队列中
            final DmMessage msg = message;
            queue(new Runnable() {
                @Override
                public void run() {
                    sendMessageByService(msg);
                }
            });
        }
    }

    /**
     * Queues the task; if onServiceConnected drained the queue after the caller saw isConnected
     * false, the task is taken back and run here, so it is not left behind.
     */
    private void queue(Runnable task) {
        taskQueue.add(task);
        if (isConnected && taskQueue.remove(task)) {
            task.run();
        }
    }

    public void startPullSessionMessage(String uniqueKey) {
        if (isConnected) {
            startPullMessageByService(uniqueKey);
        } else {
            final String sess = uniqueKey;
            queue(new Runnable() {
                @Override
                public void run() {
                    startPullMessageByService(sess);
                }
            });
        }
    }

    public void stopPullSessionMessage(String uniqueKey) {
        if (isConnected) {
            stopPullMessageByService(uniqueKey);
        } else {
            final String sess = uniqueKey;
            queue(new Runnable() {
                @Override
                public void run() {
                    stopPullMessageByService(sess);
                }
            });
        }
    }

    public void pullEarlyMessageOfSession(String uniqueKey) {
        if (isConnected) {
            pullEarlyMessageByService(uniqueKey);
        } else {
            final String sess = uniqueKey;
            queue(new Runnable() {
                @Override
                public void run() {
                    pullEarlyMessageByService(sess);
                }
            });
        }
    }

    public void sendFile(final DmMessage message, final String filePath, final Bitmap thumb) {
        if (isConnected) {
            sendFileByService(message, filePath, thumb);
        } else {
            queue(new Runnable() {

                @Override
                public void run() {
                    sendFileByService(message, filePath, thumb);

                }
            });
        }
    }

    public void sendOfflineMessage(final long id) {
        if (isConnected) {
            sendOfflineMessageByService(id);
        } else {
            queue(new Runnable() {

                @Override
                public void run() {
                    sendOfflineMessageByService(id);

                }
            });
        }
    }

    /**
     * Each ByService helper assumes the binder is set. A RemoteException is caught and discarded,
     * so callers get no signal that the remote call failed.
     */
    final void sendFileByService(DmMessage message, String filePath, Bitmap thumb) {
        try {
            chatRoomService.sendFile(message, filePath, thumb);
        } catch (RemoteException e) {
        }
    }

    final void sendMessageByService(DmMessage message) {
        try {
            chatRoomService.sendMessage(message);
        } catch (RemoteException e) {
        }
    }

    final void startPullMessageByService(String sess) {
        try {
            chatRoomService.startPullMessage(sess);
        } catch (RemoteException e) {
        }
    }

    final void stopPullMessageByService(String sess) {
        try {
            chatRoomService.stopPullMessage(sess);
        } catch (RemoteException e) {
        }
    }

    final void pullEarlyMessageByService(String sess) {
        try {
            chatRoomService.pullEarlyMessage(sess);
        } catch (RemoteException e) {
        }
    }

    final void sendOfflineMessageByService(long id) {
        try {
            chatRoomService.sendOfflineMessage(id);
        } catch (RemoteException e) {
        }
    }
}
