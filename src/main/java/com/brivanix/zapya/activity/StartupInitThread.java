package com.brivanix.zapya.activity;

import com.brivanix.zapya.application.StartupManager;
import com.brivanix.zapya.util.StartupUtils;

class StartupInitThread extends Thread{
    final StartupActivity activity;
    StartupInitThread(StartupActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Both flags are set on this thread before StartupManager init starts, not on the UI
        // thread.
        activity.isAppUpdate = StartupUtils.isAppUpdate(activity);
        activity.isUserRegistered = StartupUtils.isUserRegistered();
        StartupManager.getInstance().init();
    }
}
