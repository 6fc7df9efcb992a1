/*
 * Service that performs a full logout off the main thread and then relaunches the app at its
 * startup screen. onCreate starts one "logout" HandlerThread, each ACTION_LOGOUT start posts a
 * LogoutTask to it, and the task calls back into logoutAndRestart. Repeated requests therefore run
 * one after another, never in parallel. onDestroy quits the thread, which discards any logout
 * still queued.
 */
package com.brivanix.zapya.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.library.provider.profile.ProfileProvider;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.notification.NotificationHelper;
import com.brivanix.zapya.sns.SnsManager;

public class LogoutService extends Service {

    public static final String ACTION_LOGOUT = "com.brivanix.zapya.action.LOGOUT";

    private HandlerThread workerThread;

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("logout");
        workerThread.start();
        // The handler is bound to the worker's looper, so posted tasks run on that thread;
        // getLooper blocks until the thread has prepared its looper.
        handler = new Handler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workerThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_LOGOUT.equals(intent.getAction())) {
            LogoutTask task = new LogoutTask(this);
            handler.post(task);
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to redo a pending logout.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs on the worker thread through LogoutTask; stored data, SNS links and the account session
     * are cleared first, then every activity is closed and notifications cancelled, and the
     * restart comes last so the new startup screen opens after the cleanup.
     */
    final void logoutAndRestart() {
        /* clear dailycards and shared preferences */
        NetworkUtil.clearPreferences("com.brivanix.phone");
        getContentResolver().delete(CardProvider.CARDS_CONTENT_URI, null, null);
        
        getContentResolver().delete(ProfileProvider.FANS_URI, null, null);
        getContentResolver().delete(ProfileProvider.SUBSCRIBES_URI, null, null);
       
        /* disconnect SNS */
        SnsManager.getInstance().logoutAll(LogoutService.this);
        
        //log out of the account
        AccountManager.getInstance().logout();
        
        ((DmApplication) getApplicationContext()).finishAllActivities();
        //cancel notifications
        NotificationHelper.getInstance().cancelAll();

        /* restart app */
        Intent intent = new Intent(LogoutService.this, StartupActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The MAIN action plus the LAUNCHER category make this a launch like the one from the home
        // screen.
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        startActivity(intent);
    }
}
