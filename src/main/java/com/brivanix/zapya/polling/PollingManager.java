package com.brivanix.zapya.polling;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.AppLifecycle;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.service.PullMessageService;

/**
 * Polls the server for new notifications through PullMessageService. The codes name what a
 * screen waits for (2000 fans, 2003 chat) and are logged.
 */
public class PollingManager {
    private static final String TAG = PollingManager.class.getSimpleName();
    private static PollingManager instance = null;

    public static synchronized PollingManager getInstance() {
        if (instance == null) {
            instance = new PollingManager();
        }
        return instance;
    }

    /**
     * Pulls once now.
     */
    public void refresh(int what) {
        DebugLog.debug(TAG, "refresh " + what);
        Context context = GlobalState.getContext();
        context.startService(new Intent(context, PullMessageService.class));
    }

    /**
     * Pulls now and then repeatedly.
     */
    public void startPolling(int what) {
        DebugLog.debug(TAG, "start polling " + what);
        AppLifecycle.scheduleRepeatingPull();
    }
}
