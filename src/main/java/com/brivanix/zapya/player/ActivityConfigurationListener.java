package com.brivanix.zapya.player;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

/**
 * The activity callbacks that a player screen forwards to the shared player, plus the
 * configuration change, which the lifecycle callbacks do not carry.
 */
public interface ActivityConfigurationListener extends Application.ActivityLifecycleCallbacks {

    void onConfigurationChanged(Activity activity, Configuration configuration);
}
