/*
 * Runs a download manager as a bound service: UI calls to addTask and dispatchTask become messages
 * on a private worker thread, and handleAction applies them to the downloads table through the
 * content resolver while feeding the in-memory DownloadQueue. Outcomes of queued downloads come
 * back through handleTaskEvent, which moves tasks out of the queue, updates notifications and can
 * re-queue them. Multi-clip video downloads are joined into one .mp4 by startMerge and
 * finishMerge, one concat at a time. init must run before any queue or database work, because
 * setUp creates the worker handler, queue and receiver that every later call uses, and release
 * tears them down again. Separately, onStartCommand schedules a daily sync runnable on a
 * single-thread executor.
 */
package com.brivanix.zapya.manager;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DbUpdater;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.download.DownloadObserver;
import com.brivanix.library.download.DownloadQueue;
import com.brivanix.library.download.DownloadTask;
import com.brivanix.library.download.DownloadUtils;
import com.brivanix.library.listener.Tracker;
import com.brivanix.zapya.notification.DownloadNotificationManager;
import com.brivanix.zapya.util.DataReportUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.model.Conversation;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FeedBackService extends Service {
    private static final String TAG = "FeedBackService";

    public static final int REQUEST_CODE = 4609;
    private FeedBackBinder binder = new FeedBackBinder();
    private ContentResolver contentResolver;
    /**
     * Application context set by init and cleared to null by release; every query builds
     * DownloadInfo objects with it.
     */
    Context appContext;
    /**
     * Null until setUp runs, so sendMessage before init would fail; addTask initialises first and
     * dispatchTask returns early for that reason.
     */
    ServiceHandler workerHandler;

    private DownloadQueue taskManager;
    DbUpdater dbHelper;
    Conversation.SyncListener syncListener = new FeedBackSyncListener(this);
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new FeedBackHandler(this);
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Guards onStartCommand so repeated start requests schedule the periodic sync runnable just
     * once per service instance.
     */
    private boolean syncScheduled = false;
    private HandlerThread workerThread;
    private BroadcastReceiver connectivityReceiver;
    ConnectivityManager connectivityManager;

    /**
     * Cleared first thing in release, which makes dispatchTask ignore requests and lets addTask
     * initialise again.
     */
    private boolean initialized = false;
    /**
     * Values for Message.what on the worker handler: ACTION_START is 1, and the next three
     * constants work out to 2, 3 and 4; ACTION_ADD equals ACTION_START and only seeds that count.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_START = 1;
    private static final int MSG_RESUME_RUNNING = ACTION_ADD + 1;
    private static final int MSG_RESUME_NETWORK = MSG_RESUME_RUNNING + 1;
    private static final int MSG_FAIL_PENDING = MSG_RESUME_NETWORK + 1;

    /**
     * Values carried in arg1 of an ACTION_START message and switched on by handleAction; they
     * share numbers with the what codes above but are read from a different field.
     */
    private static final int ACTION_INSERT = 0;
    private static final int ACTION_MARK = 1;
    private static final int ACTION_RESTART = 2;
    private static final int ACTION_REMOVE = 3;
    private static final int ACTION_DELETE_FILES = 4;
    private static final int ACTION_RESUME = 5;

    /**
     * Also arg1 values; they set the row's net column to 1 or 0, which resumeOnNetwork uses to
     * decide which rows may resume on the current network.
     */
    private static final int ACTION_NET_WIFI = 9;
    private static final int ACTION_NET_MOBILE = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker thread, so sync runs scheduled with a fixed delay never overlap.
        scheduler = new ScheduledThreadPoolExecutor(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!syncScheduled) {
            // First run after 1000 ms, then 24*60*60*1000 = 86,400,000 ms (one day) after each run
            // ends.
            scheduler.scheduleWithFixedDelay(new SyncMessageRunnable(this),
                    1000, 24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
            syncScheduled = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops further periodic runs; the download worker thread is stopped separately
        // in release, not here.
        if (scheduler != null)
            scheduler.shutdown();
    }

    /**
     * Built during field initialisation so it already exists when setUp passes it into the new
     * DownloadQueue.
     */
    private DownloadObserver downloadListener = new DownloadListener(this);

    /**
     * Idempotent while initialized is true; keeping the application context rather than the
     * caller's context avoids holding on to a short-lived component.
     */
    public void init(Context context) {
        if (!initialized) {
            appContext = context.getApplicationContext();
            contentResolver = appContext.getContentResolver();
            setUp();
            initialized = true;
        }
    }

    /**
     * Passes s straight to the queue as its maximum number of active downloads; nothing is
     * cancelled here.
     */
    public void cancelTask(int s) {
        taskManager.setMaxActive(s);
    }

    public void releaseIfIdle() {
        // Releases only when no row has status 9 or 11; status 11 is the code handleTaskEvent
        // pairs with the waiting-for-Wi-Fi notification.
        if ((countByStatus(9) + countByStatus(11)) == 0) {
            release();
        }
    }

    public void release() {
        initialized = false;
        // All teardown steps share one try, so if one throws (for example unregistering a receiver
        // that is not registered) the remaining steps are skipped silently.
        try {
            taskManager.clearPending();
            workerThread.quit();
            appContext.unregisterReceiver(connectivityReceiver);
            dbHelper.stop();
            Tracker.release(appContext);
        } catch (Exception e) {
        }
        // Cleared even when teardown failed, so init will build everything anew on the next call.
        appContext = null;
    }

    private void setUp() {
        // Queue reports progress and results to downloadListener; it is created with 1 as its
        // second argument.
        taskManager = new DownloadQueue(downloadListener, 1);
        dbHelper = new DbUpdater();
        dbHelper.start(appContext);
        workerThread = new HandlerThread("DmFileDownload_workerThread");
        // The thread must be started before getLooper, or the handler could not be bound to it.
        workerThread.start();
        workerHandler = new ServiceHandler(workerThread.getLooper());

        connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queued first on the worker thread, so rows left with status 9 are moved to status 8
        // before any other request is handled.
        sendMessage(MSG_FAIL_PENDING, 0, 0, null, false);

        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered last, after connectivityManager and workerHandler exist, since connectivity
        // broadcasts can arrive as soon as it is registered.
        appContext.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Returns null when the cursor is null, the uri matches no row, or building the DownloadInfo
     * throws; callers treat null as "no such download".
     */
    private DownloadInfo queryTask(Uri uri) {
        DownloadInfo task = null;
        Cursor cur = contentResolver.query(uri, null, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    DownloadInfo.DownloadInfoReader reader = new DownloadInfo.DownloadInfoReader(
                            cur);
                    task = reader.build(appContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return task;
    }

    /**
     * Inserts the row and then re-reads it by the returned uri, so the result carries the id and
     * defaults the provider assigned; null if the insert returned no uri.
     */
    private DownloadInfo insertTask(DownloadInfo2 info) {
        ContentValues values = info.toContentValues();
        Uri uri = contentResolver.insert(
                DownloadDatabaseHelper.CONTENT_URI, values);
        DownloadInfo task = null;
        if (uri != null)
            task = queryTask(uri);
        return task;
    }

    /**
     * Runs on the worker thread, either from ServiceHandler or from resumePaused and
     * resumeOnNetwork, so database writes and queue changes for requests happen in message order.
     */
    private void handleAction(int action, int arg, Object object) {
        switch (action) {
            case ACTION_INSERT:
                DownloadInfo2 info = (DownloadInfo2) object;
                DownloadInfo task;
                task = insertTask(info);
                if (task != null) {
                    // The caller learns the new id and uri through notifyComplete; a failed insert
                    // is reported as id -1 with a null uri.
                    info.notifyComplete(task.downloadId, task.uri);
                    taskManager.add(task);
                } else {
                    info.notifyComplete(-1, null);
                }
                break;
            case ACTION_MARK:
                DownloadTask dt = (DownloadTask) object;
                // With no ids the request is still completed through the callback so the caller is
                // not left waiting.
                if (dt.ids == null) {
                    notifyCallback(dt);
                    return;
                }
                // Only the first id is handled; the queue stops it before the row is rewritten,
                // and a row with status 0 is left unchanged.
                taskManager.pauseById(dt.ids[0]);
                Uri uri = ContentUris.withAppendedId(
                        DownloadDatabaseHelper.CONTENT_URI,
                        dt.ids[0]);
                task = queryTask(uri);
                if (task != null && task.status != 0) {
                    ContentValues values = new ContentValues();
                    values.put("status", 7);
                    contentResolver.update(uri, values, null, null);
                    DownloadNotificationManager.getInstance().notifyPaused((int)task.downloadId, task.title);
                }
                notifyCallback(dt);
                break;
            case ACTION_RESTART:
                dt = (DownloadTask) object;
                if (dt.ids == null) {
                    notifyCallback(dt);
                    return;
                }
                // Only the first id is re-read; a row with status 0 is not queued again.
                task = queryTask(ContentUris.withAppendedId(
                        DownloadDatabaseHelper.CONTENT_URI,
                        dt.ids[0]));
                if (task != null && task.status != 0) {
                    taskManager.add(task);
                }
                notifyCallback(dt);
                break;
            case ACTION_REMOVE:
            case ACTION_DELETE_FILES:
                dt = (DownloadTask) object;
                if (dt.ids == null) {
                    notifyCallback(dt);
                    return;
                }
                long[] ids = dt.ids;
                // removing only clears unfinished downloads, deleting clears every listed one
                boolean keepFinished = action == ACTION_REMOVE;
                Set<Long> missingIds = new HashSet<>();
                for (int i = 0; i < ids.length; ++i) {
                    // Ids found in the queue are removed there and have their notification
                    // cancelled; only ids not in the queue are looked up below for file cleanup.
                    DownloadInfo downladTask = taskManager.removeById(ids[i]);
                    if (downladTask == null)
                        missingIds.add(ids[i]);
                    else
                        DownloadNotificationManager.getInstance().cancel((int) downladTask.downloadId);
                }
                if (missingIds.size() > 0) {
                    Cursor cur;
                    String queryWhere;
                    // The id set is turned into IN-list strings with 100 as the group size, and
                    // each string is queried separately.
                    for (String sql : DownloadUtils.toSqlInClauses(missingIds, 100)) {
                        if (keepFinished)
                            queryWhere = "status!=0 AND _id IN("
                                    + sql + ")";
                        else
                            queryWhere = "_id IN(" + sql + ")";
                        cur = contentResolver.query(
                                DownloadDatabaseHelper.CONTENT_URI, null,
                                queryWhere, null, null);
                        if (cur != null) {
                            try {
                                if (cur.moveToFirst()) {
                                    DownloadInfo.DownloadInfoReader reader;
                                    while (!cur.isAfterLast()) {
                                        reader = new DownloadInfo.DownloadInfoReader(cur);
                                        task = reader.build(appContext);
                                        // Remove calls cleanupPartial on rows whose status is not
                                        // 0 (rows with status 0 are excluded by the query), while
                                        // delete calls deleteFiles on every listed row.
                                        if (keepFinished) {
                                            DownloadNotificationManager.getInstance().cancel((int) task.downloadId);
                                            DebugLog.debug("FeedBackService", task.downloadId + " dellog");
                                            task.cleanupPartial();
                                        } else {
                                            DownloadNotificationManager.getInstance().cancel((int) task.downloadId);
                                            DebugLog.debug("FeedBackService", task.downloadId + " delall");
                                            task.deleteFiles();
                                        }
                                        cur.moveToNext();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }
                        }
                    }
                }
                // Rows for every requested id are deleted, including those that were in the queue;
                // reusing the set also collapses duplicate ids.
                if (ids.length > 0) {
                    //delete db rows
                    missingIds.clear();
                    for (long id : ids) {
                        missingIds.add(id);
                    }
                    for (String sql : DownloadUtils.toSqlInClauses(missingIds, 100)) {
                        contentResolver.delete(DownloadDatabaseHelper.CONTENT_URI,
                                "_id IN(" + sql + ")", null);
                    }
                }
                notifyCallback(dt);
                break;
            case ACTION_RESUME:
                task = (DownloadInfo) object;
                taskManager.add(task);
                break;
            case ACTION_NET_WIFI:
                dt = (DownloadTask) object;
                // Unlike the other cases, ids is read without a null check, so the request must
                // carry at least one id.
                long id = dt.ids[0];
                uri = ContentUris.withAppendedId(
                        DownloadDatabaseHelper.CONTENT_URI, id);
                ContentValues values = new ContentValues();
                values.put("net", 1);
                contentResolver.update(uri, values, null, null);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Re-queued only when some network is up and the id is not already queued, and
                // never for a row with status 0.
                if (activeNetwork != null && !taskManager.containsId(id)) {
                    task = queryTask(uri);
                    if (task != null) {
                        if (task.status != 0)
                            taskManager.add(task);
                    }
                }
                notifyCallback(dt);
                break;
            case ACTION_NET_MOBILE:
                dt = (DownloadTask) object;
                id = dt.ids[0];
                uri = ContentUris.withAppendedId(
                        DownloadDatabaseHelper.CONTENT_URI, id);
                values = new ContentValues();
                values.put("net", 0);
                contentResolver.update(uri, values, null,
                        null);
                activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null && !taskManager.containsId(id)) {
                    task = queryTask(uri);
                    if (task != null) {
                        if (task.status != 0)
                            taskManager.add(task);
                    }
                }
                notifyCallback(dt);
                break;
        }
    }

    /**
     * Moves every row with status 9 to status 8; run once per setUp before other worker work.
     */
    private void failPending() {
        ContentValues values = new ContentValues();
        values.put("status", 8);
        String[] whereArgs = {
                Integer.toString(9)
        };
        String whereClause = "status=?";
        contentResolver.update(
                DownloadDatabaseHelper.CONTENT_URI,
                values, whereClause,
                whereArgs);
    }

    /**
     * Bound to the worker looper, so each message runs in turn on that thread; unknown what values
     * are dropped.
     */
    class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_START:
                    handleAction(msg.arg1, msg.arg2, msg.obj);
                    break;
                case MSG_RESUME_RUNNING:
                    resumePaused();
                    break;
                case MSG_RESUME_NETWORK:
                    resumeOnNetwork(0);
                    break;
                case MSG_FAIL_PENDING:
                    failPending();
                    break;
            }
        }
    }

    /**
     * Reports success (true) for every request that reaches it, whatever the database changes
     * were.
     */
    private void notifyCallback(DownloadTask task) {
        if (task.callback != null) {
            task.callback.onComplete(task, true);
        }
    }

    /**
     * Called with a result code for a task the queue was running; every branch except 11 removes
     * the task from the queue first.
     */
    void handleTaskEvent(int what, DownloadInfo task) {
        switch (what) {
            case 0:
                taskManager.remove(task);
                // multi-part video downloads are merged before they count as done
                if (task.hasFlag(4)) {
                    // With flag 4 and more than one clip, completion is handed to startMerge and
                    // the done notification comes from finishMerge; one clip is finished right
                    // away.
                    if (task.crackInfo.clips.length > 1)
                        startMerge(task);
                    else
                        DownloadNotificationManager.getInstance().onTaskDone(task);
                } else
                    DownloadNotificationManager.getInstance().onTaskDone(task);
                DataReportUtils.INSTANCE.reportFileTransfer(3, -1, task.title, task.url, "", "", "");
                MobclickAgent.onEvent(FeedBackService.this, "downloadStatus", "success");
                break;
            case 1:
                taskManager.remove(task);
                // Code 1 re-queues the task only if its path's storage is available, otherwise it
                // simply leaves the queue.
                if (DownloadUtils.isStorageAvailable(task.path))
                    taskManager.add(task);
                break;
            case 11:
                // Clears queued work, shows the waiting-for-Wi-Fi notification, and re-adds this
                // task only if the active network is Wi-Fi.
                taskManager.clearPending();
                DownloadNotificationManager.getInstance().notifyWaitingWifi((int)task.downloadId, task.title);
                checkNetworkAndRetry(what, task);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                taskManager.remove(task);
                DownloadNotificationManager.getInstance().notifyFailed((int)task.downloadId, task.title);
                MobclickAgent.onEvent(FeedBackService.this, "downloadStatus", "fail");
                break;
            case 12:
                taskManager.remove(task);
                DownloadNotificationManager.getInstance().notifyFailed((int)task.downloadId, task.title);
                MobclickAgent.onEvent(FeedBackService.this, "downloadStatus", "fail");
                break;
            case 21:
                taskManager.remove(task);
                DownloadNotificationManager.getInstance().notifyFailed((int)task.downloadId, task.title);
                MobclickAgent.onEvent(FeedBackService.this, "downloadStatus", "fail");
                break;
            default:
                // Unlisted codes only remove the task, with no notification or analytics event.
                taskManager.remove(task);
                break;
        }
    }

    /**
     * With no active network nothing is re-added; for code 11 a mobile connection is not enough.
     */
    private void checkNetworkAndRetry(int code, DownloadInfo task) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (code == 11) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    taskManager.add(task);
                }
            } else if (code == 10) {
                taskManager.add(task);
            }
        }
    }

    /**
     * The sort order does not affect the count; returns 0 when the query gives no cursor or
     * counting throws.
     */
    public int countByStatus(int status) {
        String queryWhere = "status=" + status;
        int cnt = 0;
        Cursor cur = contentResolver.query(DownloadDatabaseHelper.CONTENT_URI, null,
                queryWhere, null, "createtime DESC");
        if (cur != null) {
            try {
                cnt = cur.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return cnt;
    }

    /**
     * Returns early when there is no active network or looking it up throws.
     */
    private void resumeOnNetwork(int action) {
        NetworkInfo info = null;
        try {
            info = connectivityManager.getActiveNetworkInfo();
            if (info == null)
                return;
        } catch (Exception e) {
            return;
        }
        // Rows with net=1 resume on any network, rows with net=0 only on Wi-Fi; e.g. on mobile the
        // clause is "( net=1) AND (status=11 OR status=8 )".
        String queryWhere = "( net=1"
                + (info.getType() == ConnectivityManager.TYPE_WIFI ? " OR net=0" : "")
                + ") AND (status=11 OR status=8 )";
        Cursor cursor = contentResolver.query(DownloadDatabaseHelper.CONTENT_URI, null, queryWhere, null,
                "createtime DESC");
        if (cursor != null) {
            try {
                // Walking from the last row back through a createtime DESC cursor queues the
                // oldest download first; on an empty cursor moveToLast leaves it before the first
                // row and the loop is skipped.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    DownloadInfo.DownloadInfoReader reader = new DownloadInfo.DownloadInfoReader(
                            cursor);
                    DownloadInfo task = reader.build(appContext);
                    handleAction(ACTION_RESUME, 0, task);
                    cursor.moveToPrevious();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Re-queues every row with status 1 or 2, walking the cursor from last to first as
     * resumeOnNetwork does.
     */
    private void resumePaused() {
        Cursor cursor = contentResolver.query(DownloadDatabaseHelper.CONTENT_URI, null,
                "status=1 OR status=2",
                null, null);
        if (cursor != null) {
            try {
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    DownloadInfo.DownloadInfoReader reader = new DownloadInfo.DownloadInfoReader(
                            cursor);
                    DownloadInfo task = reader.build(appContext);
                    handleAction(ACTION_RESUME, 0, task);
                    cursor.moveToPrevious();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    void sendMessage(int action, int arg, int arg2, Object obj,
                             boolean isInstant) {
        // obtainMessage reuses pooled messages already targeted at workerHandler.
        Message msg = workerHandler.obtainMessage();
        msg.what = action;
        msg.obj = obj;
        msg.arg1 = arg;
        msg.arg2 = arg2;
        // isInstant puts the message ahead of everything already waiting, so it runs next on the
        // worker thread.
        if (isInstant)
            workerHandler.sendMessageAtFrontOfQueue(msg);
        else
            workerHandler.sendMessage(msg);
    }

    void sendMessageDelayed(int action, int arg, int arg2,
                                    Object obj, long delayMillis) {
        // A new Message has no target, but sendMessageDelayed sets this handler as its target
        // before queueing.
        Message msg = new Message();
        msg.what = action;
        msg.obj = obj;
        msg.arg1 = arg;
        msg.arg2 = arg2;
        workerHandler.sendMessageDelayed(msg, delayMillis);
    }

    // API FOR UI

    public boolean addTask(DownloadInfo2 task) {
        if (!initialized) {
            init(GlobalState.getContext());
        }
        // Fails for a null task or when ensureDirectory returns false, without queueing anything.
        if (initialized && task != null && task.ensureDirectory()) {
            sendMessage(ACTION_START, ACTION_INSERT, 0, task, false);
            return true;
        }
        return false;
    }

    /**
     * Maps task.state 0 to 5 onto restart, mark, remove, delete files, Wi-Fi-only and mobile
     * requests; other states and calls before init are ignored and the callback is not called.
     */
    public void dispatchTask(DownloadTask task, boolean isInstant) {
        if (!initialized)
            return;
        switch (task.state) {
            case 0:
                sendMessage(ACTION_START, ACTION_RESTART, 0, task,
                        isInstant);
                break;
            case 1:
                sendMessage(ACTION_START, ACTION_MARK, 0, task, isInstant);
                break;
            case 2:
                sendMessage(ACTION_START, ACTION_REMOVE, 0, task, isInstant);
                break;
            case 3:
                sendMessage(ACTION_START, ACTION_DELETE_FILES, 0, task, isInstant);
                break;
            case 4:
                sendMessage(ACTION_START, ACTION_NET_WIFI, 0, task, isInstant);
                break;
            case 5:
                sendMessage(ACTION_START, ACTION_NET_MOBILE, 0, task, isInstant);
                break;
        }
    }

    /**
     * Lets clients bound in the same process get the service instance and call its public methods
     * directly.
     */
    public class FeedBackBinder extends Binder {

        public FeedBackService getService() {
            return FeedBackService.this;
        }
    }

    /**
     * Picks finished rows (status 0) whose merge column is neither 1 nor 2 and starts merges until
     * startMerge reports that a concat is already running.
     */
    public void mergePending() {
        Cursor cursor = contentResolver.query(DownloadDatabaseHelper.CONTENT_URI, null,
                "merge!=1 AND merge!=2 AND status=0",
                null, null);
        try {
            if (cursor != null) {
                try {
                    // Stops at the first task that cannot start; finishMerge calls this method
                    // again after a successful merge, so pending merges run one after another.
                    for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
                        DownloadInfo.DownloadInfoReader reader = new DownloadInfo.DownloadInfoReader(
                                cursor);
                        DownloadInfo task = reader.build(appContext);
                        if (!startMerge(task)) break;
                    }
                } catch (Exception e) {
                    DebugLog.errorWithException("FeedBackService", "concat query ", e);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false only when Tracker reports a running concat; if setup throws, finishMerge is
     * called with result 1 and true is returned.
     */
    private boolean startMerge(DownloadInfo task) {
        String concatPath = task.path;
        File file = new File(concatPath);
        // The output goes next to the clip folder; for a task path "/d/clip" the temporary file is
        // "/d/merge.mp4".
        String mergePath = file.getParent() + "/" + "merge.mp4";
        boolean canStart = true;
        try {
            // When the path is not a directory, the row's merge column is set to 2 before the
            // running check.
            if (file != null && !file.isDirectory()) {
                ContentValues cv = new ContentValues();
                cv.put("merge", 2);
                Uri uri = Uri.withAppendedPath(DownloadDatabaseHelper.CONTENT_URI, String.valueOf(task.downloadId));
                appContext.getContentResolver().update(uri, cv, null, null);
            }
            Tracker t = new Tracker(appContext);
            int count = t.runningCount();
            if (count > 0) {
                canStart = false;
                DebugLog.error(TAG, "find concat process " + count);
            } else {
                File merge = new File(mergePath);
                // A leftover merge.mp4 from an earlier attempt is removed so concat writes a fresh
                // file.
                if (merge != null && merge.exists()) {
                    merge.delete();
                }
                DebugLog.error(TAG, "start merge " + task.path);
                t.concat(concatPath + File.separator, mergePath, false, new ProgressCallback(this, mergePath, task));
            }
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "merge error ", e);
            finishMerge(1, mergePath, task);
        }
        return canStart;
    }

    /**
     * Result 0 is success; any other value counts as failure, and 333 also leaves the merge column
     * unchanged.
     */
    void finishMerge(int result, String mergePath, DownloadInfo task) {
        ContentValues cv = new ContentValues();
        if (result == 0) {
            cv.put("merge", 2);
            // On success the clip folder is deleted and the merged file becomes path + ".mp4";
            // e.g. "/d/clip" becomes "/d/clip.mp4", and that path is stored in the row.
            File file = new File(task.path);
            DownloadUtils.deleteRecursive(file);
            DebugLog.error(TAG, "merge " + file.getName() + " success!");
            File curMergeFile = new File(mergePath);
            String endPath = task.path + ".mp4";
            // task.path is updated before onTaskDone so the notification refers to the merged
            // file.
            task.path = endPath;
            DownloadNotificationManager.getInstance().onTaskDone(task);
            curMergeFile.renameTo(new File(endPath));
            cv.put("path", endPath);
            MobclickAgent.onEvent(appContext, "downloadVideo", "mergeSuccess");
        } else {
            File mergeFile = new File(mergePath);
            mergeFile.delete();
            if (result != 333) {
                cv.put("merge", 1);
            }
            DebugLog.error(TAG, "merge " + new File(task.path).getName() + " failed!");
        }
        getContentResolver().update(Uri.withAppendedPath(DownloadDatabaseHelper.CONTENT_URI, String.valueOf(task.downloadId)), cv, null, null);
        // Only success chains to the next pending merge; after a failure nothing else is started
        // here.
        if (result == 0) {
            mergePending();
        }
    }

    /**
     * Each call starts its own thread, so overlapping calls can run at the same time.
     */
    public void deleteDownloadFilesAsync(String basePath) {
        new Thread(new DeleteDmFileTask(this, basePath)).start();
    }

    /**
     * Recurses into subdirectories and deletes files whose text after the last dot equals
     * extension; a name with no dot is compared whole, so a file named "mp4" matches "mp4".
     */
    public void deleteFilesByExtension(String base, String extension) {
        File downloadFile;
        try {
            downloadFile = new File(base);
            if (downloadFile.isDirectory()) {
                // listFiles returns null when the directory cannot be read; the resulting
                // exception is caught below and only logged.
                File[] files = downloadFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        if (files[i].getName().substring(files[i].getName().lastIndexOf(".") + 1).equals(extension)) {
                            files[i].delete();
                        }
                    } else if (files[i].isDirectory()) {
                        deleteFilesByExtension(files[i].getAbsolutePath(), extension);
                    }
                }
            } else if (downloadFile.isFile()) {
                if (downloadFile.getName().substring(downloadFile.getName().lastIndexOf(".") + 1).equals(extension)) {
                    downloadFile.delete();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "deleteDownloadFile fail");
        }
    }

    /**
     * Starts a new thread per call to run the scan task away from the caller's thread.
     */
    public void cleanupAsync() {
        new Thread(new ScanDmFilesTask(this)).start();
    }
}
