package com.brivanix.zapya.activity;

import com.brivanix.zapya.application.AppServiceManager;
import com.brivanix.zapya.util.StartupUtils;

class StartupInitThread extends Thread{
    final StartupActivity activity;
    StartupInitThread(StartupActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Both flags are set on this thread before AppServiceManager startApp starts, not on the UI
        // thread.
        activity.isAppUpdate = StartupUtils.isAppUpdate(activity);
        activity.isUserRegistered = StartupUtils.isUserRegistered();
        AppServiceManager.getInstance().startApp();
    }
}
