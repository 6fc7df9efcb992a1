/*
 * Base content provider that keeps one SQLite helper per signed-in user and swaps users when a
 * broadcast arrives. onCreate reads the user name from a JSON string in private preferences and
 * asks the subclass, through createDbHelper, for that user's helper. A receiver then listens for a
 * user-changed broadcast. When a new, real user id arrives, it takes dbLock's write lock, stores
 * the id, calls the subclass's onUserChanged and closes the helper. Subclasses supply both
 * abstract methods and can use the protected lock.
 */
package com.brivanix.library.common.base;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.common.log.DmLog;

public abstract class DmBaseDBProvider extends ContentProvider {
    private static final String TAG = DmBaseDBProvider.class.getSimpleName();
    private SQLiteOpenHelper dbHelper = null;
    private IntentFilter userChangedFilter = new IntentFilter(
            "com.brivanix.nana.action.user.changed");
    private BroadcastReceiver userChangedReceiver = new UserChangedReceiver();
    private String username = "default";
    /**
     * Non-fair read-write lock. The user switch holds the write lock, so it waits until every
     * holder of the read lock has released it.
     */
    protected ReadWriteLock dbLock;

    public DmBaseDBProvider() {
        super();
        dbLock = new ReentrantReadWriteLock(false);
    }

    protected abstract SQLiteOpenHelper createDbHelper(Context context, String username);

    protected abstract void onUserChanged(String userid);

    @Override
    public boolean onCreate() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("localUser",
                Context.MODE_PRIVATE);

        try {
            // With no stored user, getString returns "", which the JSONObject constructor rejects
            // with a JSONException. A JSON object without a "username" key also throws. Both cases
            // fall back to "default".
            JSONObject userInfo = new JSONObject(sharedPreferences.getString("user", ""));
            username = userInfo.getString("username");
        } catch (JSONException e) {
            username = "default";
        }

        getContext().registerReceiver(userChangedReceiver, userChangedFilter);

        dbHelper = createDbHelper(getContext(), username);
        return true;

    }

    public final synchronized SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    private final class UserChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            DmLog.log("jdoe", "DBProvider UserChangedReceiver");

            String user = intent.getStringExtra("userId");
            // Only react to a real, different user
            if (TextUtils.isEmpty(user) || "default".equalsIgnoreCase(user)
                    || username.equalsIgnoreCase(user)) {
                return;
            }
            // The name update, the subclass hook and the helper close all happen together under
            // the write lock, so read-lock holders never see a half-finished switch.
            dbLock.writeLock().lock();
            username = user;
            onUserChanged(username);
            dbHelper.close();
            dbLock.writeLock().unlock();
        }

    }
}
