package com.brivanix.zapya.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.manager.FeedManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmFeed;
import com.brivanix.library.object.DmFeedRes;
import com.brivanix.library.user.RelationManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;
import com.brivanix.zapya.download.DownloadLauncher;
import com.google.volley.toolbox.NetworkImageView;
import com.google.volley.VolleyError;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.activity.LoginWithVisitorModeActivity;
import com.brivanix.zapya.activity.SelectFileActivity;

/**
 * Helpers shared by the social screens: counts, notes and times as shown in the lists, the
 * bottom choice list, and the visitor prompt.
 */
public class CommonUtils {

    /**
     * Receives the index of the entry chosen in {@link #showListDialog}.
     */
    public interface ItemSelectListener {
        void onItemSelected(Integer index);
    }

    /**
     * State of the "don't ask again" box of the return dialog, saved under "ifcheck":
     * "checked" or "nocheck".
     */
    public static String checkState = "nocheck";

    private static final long ONE_MINUTE = DateUtils.MINUTE_IN_MILLIS;

    /** Feed types of a feed passed on: liked (retransmitted) and taken (stolen) from its poster. */
    private static final int FEED_TYPE_LIKE = 2;
    private static final int FEED_TYPE_GAINS = 3;
    /** How many feeds the user may take in one day. */
    private static final int STEALS_PER_DAY = 10;
    private static final String PREFS_STEAL = "feed_steal";
    private static final String KEY_STEAL_DAY = "day";
    private static final String KEY_STEAL_COUNT = "count";

    /**
     * Counts of 10000 and above are shown in units of ten thousand, truncated, with the
     * recommend_wan suffix.
     */
    public static String formatCount(Resources res, long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.valueOf(count / 10000) + res.getString(R.string.recommend_wan);
    }

    /**
     * A play length in milliseconds, as minutes and seconds.
     */
    public static String formatDate(long duration) {
        return MediaUtils.formatMinutesSeconds(duration);
    }

    /**
     * The day of a time, as the list headers show it.
     */
    public static CharSequence formatTime(Resources res, long time) {
        return MediaUtils.formatDate(res, time);
    }

    /**
     * How long ago a time was: "just now" within the first minute, else minutes, hours or days
     * ago.
     */
    public static CharSequence formatTimeBefore(Resources res, long time) {
        long now = System.currentTimeMillis();
        if (now - time < ONE_MINUTE) {
            return res.getString(R.string.home_justnow);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, ONE_MINUTE);
    }

    public static CharSequence formatNote(Context context, int resId, String userId, int linkType,
                                          CharSequence time) {
        return formatNote(context, resId, userId, linkType, time, null);
    }

    /**
     * A feed's note: the note text, with the other user's name put in when there is one,
     * followed by the time.
     */
    public static CharSequence formatNote(Context context, int resId, String userId, int linkType,
                                          CharSequence time, String name) {
        SpannableStringBuilder note = new SpannableStringBuilder();
        note.append(name == null ? context.getString(resId) : context.getString(resId, name));
        if (time != null) {
            note.append("  ").append(time);
        }
        return note;
    }

    /**
     * Sends a visitor to log in or register first.
     */
    public static void showVisitorTip(Activity activity) {
        LoginWithVisitorModeActivity.show(activity);
    }

    /**
     * Opens the choice of files to add as a new feed.
     */
    public static void openAddFeed(Activity activity) {
        activity.startActivity(new Intent(activity, SelectFileActivity.class));
    }

    /**
     * Adding a feed needs an account: a visitor is sent to log in first.
     */
    public static void checkLogin(Activity activity) {
        if (GlobalState.isReady()) {
            showVisitorTip(activity);
        } else {
            openAddFeed(activity);
        }
    }

    /**
     * A list of choices sliding up from the bottom of the activity, with a cancel entry under
     * them; the window behind is dimmed until the list closes. The listener gets the index of
     * the chosen entry.
     */
    public static void showListDialog(Context context, ItemSelectListener listener, String[] items) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener onClick = new ListDialogItemClickListener(popup, listener);
        for (int i = 0; i < items.length; i++) {
            TextView item = newEntry(context, items[i]);
            item.setTag(Integer.valueOf(i));
            item.setOnClickListener(onClick);
            content.addView(item);
        }
        TextView cancel = newEntry(context, context.getString(android.R.string.cancel));
        cancel.setId(R.id.cancelid);
        cancel.setOnClickListener(onClick);
        content.addView(cancel);

        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(new ListDialogTouchInterceptor(popup));
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        popup.setOnDismissListener(new ListDialogDismissListener(window, params.alpha));
        params.alpha = 0.6f;
        window.setAttributes(params);
        popup.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private static TextView newEntry(Context context, String text) {
        TextView entry = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setGravity(Gravity.CENTER);
        entry.setTextColor(Color.BLACK);
        entry.setText(text);
        return entry;
    }

    /**
     * Follows the user in the background; a visitor is sent to log in instead. The anchor view,
     * when given, is disabled until the answer comes. The listener hears the outcome on the main
     * thread.
     */
    public static void follow(Context context, View anchor, String userId, ResultListener listener) {
        if (GlobalState.isReady()) {
            LoginWithVisitorModeActivity.show(context);
            return;
        }
        new FollowTask(anchor, userId, true, listener).execute();
    }

    public static void followUser(Context context, View anchor, String userId, ResultListener listener) {
        follow(context, anchor, userId, listener);
    }

    /**
     * Stops following the user in the background.
     */
    public static void unfollow(Context context, String userId, ResultListener listener) {
        new FollowTask(null, userId, false, listener).execute();
    }

    private static final class FollowTask extends AsyncTask<Void, Void, Boolean> {
        private final View anchor;
        private final String userId;
        private final boolean follow;
        private final ResultListener listener;

        FollowTask(View anchor, String userId, boolean follow, ResultListener listener) {
            this.anchor = anchor;
            this.userId = userId;
            this.follow = follow;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (anchor != null) {
                anchor.setEnabled(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (follow) {
                    RelationManager.getInstance().addAttention(userId, true);
                } else {
                    RelationManager.getInstance().removeAttention(userId);
                }
                return true;
            } catch (ApiException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (anchor != null) {
                anchor.setEnabled(true);
            }
            if (!ok) {
                ToastUtil.show(R.string.operate_fail);
            }
            if (listener != null) {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }
    }

    /**
     * How many feeds the user may still take today.
     */
    public static int getStealCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_STEAL, Context.MODE_PRIVATE);
        if (prefs.getLong(KEY_STEAL_DAY, -1) != today()) {
            return STEALS_PER_DAY;
        }
        return Math.max(0, STEALS_PER_DAY - prefs.getInt(KEY_STEAL_COUNT, 0));
    }

    /**
     * Takes the feed's file into the user's own feeds; a success counts as one of today's steals.
     */
    public static void stealFeed(final Context context, DmFeed feed, NetworkImageView icon,
            final ResultListener listener) {
        postFeed(DmFeed.fromFeed(feed, FEED_TYPE_GAINS), new ResultListener() {
            @Override
            public void onSuccess() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_STEAL, Context.MODE_PRIVATE);
                int used = prefs.getLong(KEY_STEAL_DAY, -1) == today() ? prefs.getInt(KEY_STEAL_COUNT, 0) : 0;
                prefs.edit().putLong(KEY_STEAL_DAY, today()).putInt(KEY_STEAL_COUNT, used + 1).commit();
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }

    /**
     * Passes the feed on to the user's followers, as liked by the user.
     */
    public static void retransFeed(Context context, DmFeed feed, ResultListener listener) {
        postFeed(DmFeed.fromFeed(feed, FEED_TYPE_LIKE), listener);
    }

    /**
     * Queues the feed's file for download into the folder of its category; a feed without a file
     * address fails.
     */
    public static void downloadFeed(Context context, DmFeed feed, NetworkImageView icon, ResultListener listener) {
        DmFeedRes res = feed.res;
        if (res == null || TextUtils.isEmpty(res.getFirstUrl())) {
            listener.onFailure();
            return;
        }
        DownloadInfo2 task = new DownloadInfo2(res.getFirstUrl(), feed.getThumbUrl(), res.size, res.category,
                res.name);
        task.setUser(feed.getUserId(), feed.userName);
        task.setPath(DownloadLauncher.folderOf(res.category), res.name != null ? res.name : String.valueOf(res.resId));
        task.feedId = feed.feedId;
        DownloadServiceUtil.INSTANCE.enqueueDownload(task);
        listener.onSuccess();
    }

    private static long today() {
        return System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Posts the feed; a positive id from the server is a success.
     */
    private static void postFeed(DmFeed feed, final ResultListener listener) {
        FeedManager.getInstance().addFeed(feed, new ParsedRequest.ResponseListener<Long>() {
            @Override
            public void onSuccess(Long id, String url, boolean isSoftError) {
                if (id != null && id > 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                listener.onFailure();
            }
        });
    }
}
