/*
 * Sets up app-wide services at start, keeps weak references to open activities so they can all be
 * finished at once, and holds three user lists that other code fills in. onCreate initializes the
 * context holder, the avatar resolver and the XMPP event handler, then registers ExitReceiver.
 * That receiver finishes every registered activity and then ends the process. closeAllActivities
 * does a heavier shutdown: it clears the caches, finishes the activities and stops CoreManager. On
 * one API level, WebViewCore's static handler is replaced with a proxy that swallows exceptions
 * thrown while handling messages.
 */
package com.brivanix.zapya.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.common.util.MemoryCache;
import com.brivanix.library.user.UserInfo;
import com.brivanix.library.xmpp.intent.XmppIntents;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.core.CoreManager;
import com.brivanix.zapya.core.XmppEventHandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Holds WeakReferences to activities and is guarded by synchronizing on the list itself. Weak
     * references let a destroyed activity be collected even if unregisterActivity is never called
     * for it.
     */
    private List activityRefs = new LinkedList();

    private ExitReceiver exitReceiver = new ExitReceiver();

    public static final String TAG = MyApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.enabled = true;
        // The holder is initialized before anything else. The WebView created further down takes
        // its context from it.
        AppContextHolder.init(this);

        AvatarResolver.init();
        XmppIntents.setHandler(new XmppEventHandler(this));

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.brivanix.nana.action.EXIT");
        // From Android 13 (TIRAMISU) the flag argument is available, and RECEIVER_NOT_EXPORTED
        // stops other apps from delivering the exit action to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, localIntentFilter);
        }

        DmLog.debug(TAG, "onCreate");

        // Only runs on API 15 (ICE_CREAM_SANDWICH_MR1). A WebView is constructed first, then the
        // static WebViewCore.sWebCoreHandler field is read by reflection.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            new WebView(AppContextHolder.getContext());
            if (sWebCoreHandler == null) {
                try {
                    Class<?> cls = Class.forName("android.webkit.WebViewCore");
                    Field field = cls.getDeclaredField("sWebCoreHandler");
                    field.setAccessible(true);
                    Handler localHandler = (Handler) field.get(null);
                    // The original handler's IMessenger is fetched so that, when it is non-null,
                    // it can be copied into the proxy's mMessenger field.
                    Method localMethod = Handler.class.getDeclaredMethod("getIMessenger",
                            new Class<?>[0]);
                    localMethod.setAccessible(true);
                    Object messenger = localMethod.invoke(localHandler, new Object[0]);
                    sWebCoreHandler = new HandlerProxy(localHandler);
                    if (messenger != null) {
                        Field localField = Handler.class.getDeclaredField("mMessenger");
                        localField.setAccessible(true);
                        localField.set(sWebCoreHandler, messenger);
                    }
                    // Writing the proxy into the static field routes WebViewCore messages through
                    // HandlerProxy.handleMessage.
                    field.set(null, sWebCoreHandler);
                } catch (Throwable e) {
                    // ignore
                }

                // If reflection failed before the proxy was built, a plain Handler is stored so
                // the null check above skips this block on any later onCreate.
                if (sWebCoreHandler == null) {
                    sWebCoreHandler = new Handler();
                }
            }
        }
    }

    static Handler sWebCoreHandler = null;

    /**
     * Uses the wrapped handler's looper and forwards each message to it. Any Throwable the target
     * throws is dropped, so it does not propagate out of the looper's dispatch.
     */
    static final class HandlerProxy extends Handler {
        final Handler target;

        public HandlerProxy(Handler target) {
            super(target.getLooper());
            this.target = target;
        }

        final public void handleMessage(Message msg) {
            try {
                target.handleMessage(msg);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DmLog.debug("DmApp", "onLowMemory");

        // Clears the same three caches that closeAllActivities clears.
        MemoryCache.getInstance().clear();
        CacheManager.getInstance().getCache().clear();
        AvatarCacheManager.getInstance().getCache().clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppVersion.release();

        AvatarResolver.release();

        // Pairs with the registration in onCreate.
        unregisterReceiver(exitReceiver);

        CoreManager.destroy();

        DmLog.debug(TAG, "onTerminate");
    }

    private List onlineUsers;

    public final List getOnlineUsers() {
        return onlineUsers;
    }

    public final void setOnlineUsers(List onlineUsers) {
        this.onlineUsers = onlineUsers;
    }

    private List friendUsers;

    public final List getFriendUsers() {
        return friendUsers;
    }

    public final void setFriendUsers(List friendUsers) {
        this.friendUsers = friendUsers;
    }

    private List nearbyUsers;

    public final List getNearbyUsers() {
        return nearbyUsers;
    }

    public final void setNearbyUsers(List nearbyUsers) {
        this.nearbyUsers = nearbyUsers;
    }

    /**
     * Walks the list under its own monitor and returns the first user whose id matches ignoring
     * case, or null. users must be non-null, because synchronizing on null throws
     * NullPointerException. So all three lists must be set before isUserReachable is called.
     */
    private static UserInfo findUser(List users, String userId) {
        synchronized (users) {
            for (Iterator iterator = users.iterator(); iterator.hasNext(); ) {
                UserInfo user = (UserInfo) iterator.next();
                if (userId.equalsIgnoreCase(user.userId))
                    return user;
            }
        }
        return null;
    }

    /**
     * A match in the online or friend list is enough. A match in the nearby list counts only if
     * hasDistance() returns true.
     */
    public final boolean isUserReachable(String userId) {
        if (findUser(onlineUsers, userId) != null || findUser(friendUsers, userId) != null)
            return true;
        UserInfo user = findUser(nearbyUsers, userId);
        return user != null && user.hasDistance();
    }

    /**
     * The caller must keep the returned reference and pass that same object to unregisterActivity.
     * Removal matches by identity, because WeakReference does not override equals.
     */
    public final WeakReference registerActivity(Activity s) {
        synchronized (activityRefs) {
            WeakReference ref = new WeakReference(s);
            activityRefs.add(ref);
            return ref;
        }
    }

    public final void unregisterActivity(WeakReference ref) {
        synchronized (activityRefs) {
            activityRefs.remove(ref);
        }
    }

    /**
     * Finishes each activity that has not been collected and empties the list. XmppIntents is
     * released after the lock is left.
     */
    public final void finishAllActivities() {
        synchronized (activityRefs) {
            for (Iterator iterator = activityRefs.iterator(); iterator.hasNext(); ) {
                WeakReference ref = (WeakReference) iterator.next();
                Activity active = (Activity) ref.get();
                if (active != null) {
                    active.finish();
                }
            }

            activityRefs.clear();
        }

        XmppIntents.getInstance().release();
    }

    /**
     * Unlike finishAllActivities, this clears the caches first and copies the live activities out
     * before clearing the list. It then stops CoreManager instead of releasing XmppIntents.
     */
    public final void closeAllActivities() {
        MemoryCache.getInstance().clear();
        CacheManager.getInstance().getCache().clear();
        AvatarCacheManager.getInstance().getCache().clear();

        List activityList = new ArrayList();
        synchronized (activityRefs) {
            for (Iterator iterator = activityRefs.iterator(); iterator.hasNext(); ) {
                WeakReference ref = (WeakReference) iterator.next();
                Activity active = (Activity) ref.get();
                if (active != null) {
                    activityList.add(active);
                }
            }

            activityRefs.clear();
            for (Iterator iterator = activityList.iterator(); iterator.hasNext(); ) {
                Activity active = (Activity) iterator.next();
                String activityName = "activity name :=== " + (active.getClass().getName());
                active.finish();
            }
        }

        CoreManager.getInstance().stop();

    }

    /**
     * Handles only the EXIT action, matched ignoring case. It finishes all activities, then ends
     * the process with status 0.
     */
    final class ExitReceiver extends BroadcastReceiver {
        public final void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().equalsIgnoreCase("com.brivanix.nana.action.EXIT")) {
                finishAllActivities();

                System.exit(0);
            }
        }
    }
}
