/*
 * Handles a new-follower message. apply adds the message's count to a per-user total in
 * SharedPreferences, appends the follower id there and raises fansNum on the saved profile, unless
 * GlobalState.isReady() ends it early. parse does nothing, so valid keeps its starting value of
 * true. The notification goes out through the base show and is silent when the new-fans setting is
 * off or GlobalState.isReady() holds. Static helpers read and clear the stored count for the
 * current user.
 */
package com.brivanix.zapya.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HomeActivity;

public class NewFansNotification extends BaseNotification {

    private static final String TAG = NewFansNotification.class.getSimpleName();

    public NewFansNotification(Context context, DmMsg msg) {
        super(context, msg);
        DebugLog.debug(TAG, "get fans message");
    }

    @Override
    public void apply() {
        AccountManager.getInstance().checkUserState();
        // Returns before any count changes, so in this state neither prefs nor profile are
        // touched.
        if (GlobalState.isReady()) {
            DebugLog.debug(TAG, "return under isVisitorMode");
            return;
        }
        int num = info.num;
        addNewFansCount(num);
        increaseProfileFans(num);
    }

    private void addNewFansCount(int num) {
        // One prefs file per user id, so counts don't mix between accounts: user 123 uses
        // new_fans_123.
        SharedPreferences prefs = context.getSharedPreferences(
                String.format("new_fans_%s", AccountManager.getUserId()),
                Context.MODE_PRIVATE);
        int current = prefs.getInt("new_fans_num", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Adds to the stored total: 3 stored and num 2 give 5, and a missing key counts as 0.
        editor.putInt("new_fans_num", current + num);
        // The fans screen reads these ids through MessageManager.getNewFans.
        if (info.userId != null) {
            String ids = prefs.getString("new_fans_ids", "");
            // Joined with commas: an empty value gives u1, then u1,u2. An id already present is
            // appended again.
            editor.putString("new_fans_ids", ids.length() == 0 ? info.userId : ids + "," + info.userId);
        }
        // apply writes asynchronously, unlike the commit in clearNewFansCount.
        editor.apply();
    }

    private void increaseProfileFans(int num) {
        DmProfile profile = AccountManager.getInstance().getProfile();
        if (profile != null) {
            // Only runs when a profile is loaded, and the new count is then saved back to the
            // profile.
            profile.fansNum += num;
            AccountManager.getInstance().saveProfile(profile);
        }
    }

    @Override
    public void parse() {
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.notify_new_fans_title);
    }

    @Override
    public String getText() {
        // Fallback order is name, then text, then the sender with JabberUtils.stripDomain applied.
        String senderName = info.name;
        if (senderName == null)
            senderName = info.text;
        if (senderName == null)
            senderName = JabberUtils.stripDomain(msg.from);
        return context.getString(R.string.notify_new_fans_text,
                senderName);
    }

    @Override
    public int getId() {
        return NotificationHelper.NOTIFY_ID_FANS;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(context, HomeActivity.class);
        int openTarget = -2;
        intent.putExtra("extra_target", openTarget);
        return intent;
    }

    @Override
    public int getNotifyFlags() {
        // Both silent cases return exactly FLAG_SILENT, which the base show treats as no
        // notification; otherwise the result is 2 | 4 | 8 = 14.
        PrefsManager prefs = PrefsManager.getInstance();
        if (!prefs.isNewsFansNotify()) {
            return BaseNotification.FLAG_SILENT;
        }
        if (GlobalState.isReady()) {
            return BaseNotification.FLAG_SILENT;
        }
        return BaseNotification.FLAG_SOUND | BaseNotification.FLAG_LIGHTS
                | BaseNotification.FLAG_VIBRATE;
    }

    public static int getNewFansCount() {
        SharedPreferences prefs = GlobalState.getContext().getSharedPreferences(
                String.format("new_fans_%s", AccountManager.getUserId()),
                Context.MODE_PRIVATE);
        // 0 when nothing has been stored for this user.
        return prefs.getInt("new_fans_num", 0);
    }

    public static void clearNewFansCount() {
        SharedPreferences prefs = GlobalState.getContext().getSharedPreferences(
                String.format("new_fans_%s", AccountManager.getUserId()),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the count is removed; new_fans_ids keeps its list.
        editor.remove("new_fans_num");
        editor.commit();
    }

}
