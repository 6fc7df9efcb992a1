package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.AppLifecycle;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.setting.UserPreferences;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.push.PushManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.application.AppController;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.fragment.DownloadListFragment;
import com.brivanix.zapya.fragment.HomeFragment;
import com.brivanix.zapya.fragment.MyFragment;
import com.brivanix.zapya.fragment.PrivateTransferFragment;
import com.brivanix.zapya.fragment.SquarePageFragment;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.util.EventLogger;
import com.brivanix.zapya.util.UpdateChecker;
import com.brivanix.zapya.util.FileInfo;
import com.google.volley.VolleyError;
import com.umeng.message.PushAgent;

public class MainTabActivity extends DmBaseFragmentActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, TabHost.OnTabChangeListener, com.google.volley.NetworkErrorListener {

    final static String TAG = MainTabActivity.class.getSimpleName();

    private Intent intent;

    private ContentResolver mContentResolver;
    private ContentObserver mMessageContentObserver;
    private ContentObserver mDownloadContentObserver;
    FragmentTabHost mTabHost;
    private TabWidget mTabWidget;
    private LayoutInflater mInflater;
    Handler mMainHandler;
    ViewGroup rootView;
    private UserPreferences mUserPreferences;

    public static final String TAG_HOME = "home";
    public static final String TAG_SQUARE = "square";
    public static final String TAG_TRANSFER = "transfer";
    public static final String TAG_DOWNLOAD = "download";
    public static final String TAG_MY = "my";

    public static final int PAGE_HOME = 0;
    public static final int PAGE_DISCOVER = 1;
    public static final int PAGE_TRANSFER = 2;
    public static final int PAGE_DOWNLOAD = 3;
    public static final int PAGE_MY = 4;

    private static final TabInfo[] TAB_INFOS;
    public static final int PAGE_COIUNT;

    static {
        // The order must match the PAGE_* constants and the child indexes 0, 1 and 2 used by the
        // click listeners in onCreate. The tags are the keys used with findFragmentByTag.
        TAB_INFOS = new TabInfo[]{
                new TabInfo(R.string.main_tab_kuaina, R.drawable.zapya_tab_feeds, TAG_HOME, R.layout.main_tab_view2, HomeFragment.class),
                new TabInfo(R.string.main_tab_home, R.drawable.zapya_tab_home, TAG_SQUARE, R.layout.main_tab_view, SquarePageFragment.class),
                new TabInfo(R.string.main_tab_transfer, R.drawable.zapya_tab_t, TAG_TRANSFER, R.layout.main_tab_view, PrivateTransferFragment.class),
                new TabInfo(R.string.main_tab_download, R.drawable.zapya_tab_download, TAG_DOWNLOAD, R.layout.main_tab_view, DownloadListFragment.class),
                new TabInfo(R.string.main_tab_my, R.drawable.zapya_tab_my, TAG_MY, R.layout.main_tab_view, MyFragment.class),};
        PAGE_COIUNT = TAB_INFOS.length;
    }

    private View[] tabViews = new View[PAGE_COIUNT];

    private Toast toast;
    private long lastBackPressed = 0;

    private HandlerThread mThread;
    private Handler mChildHandler;
    /**
     * MSG_SET_BADGE is handled only by mMainHandler. The two read codes are handled by
     * mChildHandler and also serve as the ContentChangeObserver message codes.
     */
    private static final int MSG_SET_BADGE = 0;
    private static final int MSG_READ_DOWNLOAD = 1;
    private static final int MSG_READ_UNREAD_MESSAGE = 2;


    private SharedPreferences pref;

    /**
     * Indexed by PAGE_*. Only the home and my entries are read back when badges are redrawn.
     */
    int[] mBadgeNum = new int[PAGE_COIUNT];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // When launched full screen, the flag is cleared 1500 ms later on the main thread.
        boolean fullScreen = intent.getBooleanExtra("fullScreen", false);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(rootView = (ViewGroup) View.inflate(this, R.layout.main_tab_layout, null));
        if (fullScreen) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }, 1500);
        }

        mUserPreferences = UserPreferences.getInstance();
        mThread = new HandlerThread("main_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mChildHandler = new Handler(mThread.getLooper(), workCallback);
        mMainHandler = new Handler(mainCallback);
        mInflater = LayoutInflater.from(getApplicationContext());
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.realtabcontent);
        mTabWidget = mTabHost.getTabWidget();
        Resources res = getResources();

        for (int i = 0; i < PAGE_COIUNT; i++) {
            TabInfo info = TAB_INFOS[i];
            View view = mInflater.inflate(info.layoutRes, null);
            tabViews[i] = view;
            TextView titleView = (TextView) view.findViewById(R.id.content);
            Drawable drawable = res.getDrawable(info.iconRes);
            drawable.setBounds(
                    new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            titleView.setText(info.titleRes);
            titleView.setCompoundDrawables(null, drawable, null, null);
            mTabHost.addTab(mTabHost.newTabSpec(info.tag).setIndicator(view), info.fragmentClass, null);
        }
        // Tapping the home tab while it is already shown refreshes the feed instead of reselecting
        // the tab.
        mTabWidget.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost.getCurrentTab() == 0) {
                    HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
                    if (fragment != null) {
                        fragment.refresh();
                    }
                } else mTabHost.setCurrentTab(0);
            }
        });
        // In visitor mode the transfer tab opens the login screen and is never selected.
        mTabWidget.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalState.isReady()) {
                    LoginWithVisitorModeActivity.show(MainTabActivity.this);
                } else mTabHost.setCurrentTab(2);
            }
        });

        mTabWidget.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost.getCurrentTab() == 1) {
                    SquarePageFragment fragment = (SquarePageFragment) getSupportFragmentManager().findFragmentByTag(TAG_SQUARE);
                    if (fragment != null) {
                        fragment.refresh();
                    }
                } else mTabHost.setCurrentTab(1);
            }
        });
        // Visitor mode starts on the square tab.
        if (GlobalState.isReady()) {
            mTabHost.setCurrentTab(1);
        }

        AppLifecycle.initialize(this);

        mTabHost.setOnTabChangedListener(this);

        pref = mUserPreferences.getPreferences();
        pref.registerOnSharedPreferenceChangeListener(this);

        // The home badge comes from the stored preference. The download and transfer counts are
        // read on the worker thread, and the my badge is computed here.
        mBadgeNum[PAGE_HOME] = mUserPreferences.getInt("dm_badge_new_feed");
        mContentResolver = getContentResolver();
        // Observers watch the whole subtree (descendants true) and are unregistered in onDestroy.
        mMessageContentObserver = new ContentChangeObserver(MSG_READ_UNREAD_MESSAGE);
        mContentResolver.registerContentObserver(MessageContract.CONTENT_URI, true, mMessageContentObserver);

        mDownloadContentObserver = new ContentChangeObserver(MSG_READ_DOWNLOAD);
        mContentResolver.registerContentObserver(DownloadDatabaseHelper.CONTENT_URI, true, mDownloadContentObserver);

        mChildHandler.sendEmptyMessage(MSG_READ_DOWNLOAD);
        mChildHandler.sendEmptyMessage(MSG_READ_UNREAD_MESSAGE);
        mBadgeNum[PAGE_MY] = readMyBadge();
        // Download and transfer show 0 until the worker replies through mainCallback.
        for (int i = 0; i < PAGE_COIUNT; i++) {
            setBadge(i, mBadgeNum[i]);
        }

        mChildHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);

        registerReceiver(userChangedReceiver, new IntentFilter("com.brivanix.zapya.action.user.changed"));
        registerReceiver(downloadReceiver, new IntentFilter(DownloadDatabaseHelper.ACTION_DOWNLOAD));
        checkSelectInterest();

        ChatRoomManager.getInstance().restoreRooms();
        PushAgent.getInstance(GlobalState.getContext()).enable();
        PushAgent.getInstance(GlobalState.getContext()).setDebugMode(true);
        PushManager.init();
        new AutoCheckTask(this, UserPreferences.getInstance().getBoolean("dm_auto_check_set")).execute();
    }

    /**
     * Skipped in visitor mode and when no profile exists. A null or empty interest list opens the
     * picker with request code 205, which onActivityResult answers by refreshing the home feed.
     */
    private void checkSelectInterest() {
        if (GlobalState.isReady())
            return;
        DmProfile profile = UserManager.getInstance().getProfile();
        if (profile != null) {
            Long[] interests = profile.getInterests();

            if (interests == null || interests.length == 0) {
                Intent intent = new Intent(this, SelectInterestActivity.class);
                startActivityForResult(intent, 205);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pref.unregisterOnSharedPreferenceChangeListener(this);
        mContentResolver.unregisterContentObserver(mMessageContentObserver);
        mContentResolver.unregisterContentObserver(mDownloadContentObserver);
        unregisterReceiver(userChangedReceiver);
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        moveToNext(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The launch intent is handled once, here, after the views are attached. Clearing it stops
        // a later re-attach from replaying it; later intents arrive through onNewIntent.
        if (intent != null) {
            moveToNext(intent);
            intent = null;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the my and home fragments whenever they exist, whatever the
        // request code.
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag(TAG_MY);
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 205)
                fragment.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only when extra_path is non-empty. The tab switch applies only for "page_main", but the
     * nested "intent" extra is forwarded for any non-empty path, as long as canForward allows it.
     */
    private void moveToNext(Intent intent) {
        DebugLog.log("moveToNext:" + intent);
        String from = intent.getStringExtra("extra_path");
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("page_main")) {
                int index = intent.getIntExtra("tabIndex", -1);
                if (index >= 0 && index <= PAGE_COIUNT) {
                    mTabHost.setCurrentTab(index);
                }

            }
            Intent named = intent.getParcelableExtra("intent");
            if (named != null && canForward(named)) {
                startActivity(named);
            }
        }

    }

    /**
     * Strips every URI-grant flag from the nested intent so that forwarding it never passes this
     * app's URI permissions to the target. Returns false when no activity resolves. Activities in
     * other packages are always allowed; activities in this package are allowed only when
     * exported.
     */
    private boolean canForward(Intent named) {
        named.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        ActivityInfo info = named.resolveActivityInfo(getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        return !getPackageName().equals(info.packageName) || info.exported;
    }

    /**
     * Out-of-range indexes are ignored. In visitor mode the my and home badges are never updated.
     * A count of 0 hides the badge, and counts above 99 show as "99+" (for example, 150 gives
     * "99+"). Must be called on the main thread.
     */
    public void setBadge(int index, int num) {
        if (index >= 0 && index < PAGE_COIUNT) {
            if (GlobalState.isReady() && (index == PAGE_MY || index == PAGE_HOME))
                return;
            View tab = tabViews[index];
            View tabBadge = tab.findViewById(R.id.badgeView);
            if (num == 0) {
                tabBadge.setVisibility(View.GONE);
            } else {
                tabBadge.setVisibility(View.VISIBLE);
                View indicator = tabBadge.findViewById(R.id.badge_new);
                if (indicator instanceof TextView) {
                    ((TextView) indicator).setText(num > 99 ? "99+" : String.valueOf(num));
                }
            }
        }
    }

    /**
     * Counts the download entries whose status is not 0.
     */
    final int readDownloadBadge() {
        String[] _projection = {"COUNT(*)"};
        String _selections = "status!=?";
        String _args[] = {String.valueOf(0)};
        Cursor cursor = mContentResolver.query(DownloadDatabaseHelper.CONTENT_URI,
                _projection, _selections, _args, null);
        // Stays 0 when the query returns no cursor or no row.
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts message rows where both dir and status equal 0.
     */
    final int readUnReadMessageBadge() {
        String[] _projection = {"COUNT(*)"};
        String _selections = "dir=? AND status=?";
        String _args[] = {String.valueOf(0),
                String.valueOf(0)};
        Cursor cursor = mContentResolver.query(MessageContract.CONTENT_URI,
                _projection, _selections, _args, null);
        // Stays 0 when the query returns no cursor or no row.
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Sums the stored fan and heart counts, then adds one for a new follower and one for an unread
     * notice. For example, 3 fans, 2 hearts, a new follower and no notice give 6.
     */
    private int readMyBadge() {
        int fansNotice = mUserPreferences.getInt("dm_badge_new_fans");
        int likeNotice = mUserPreferences.getInt("dm_badge_new_heart");

        int count = 0;
        count += fansNotice;
        count += likeNotice;
        if (mUserPreferences.hasNewFollower()) {
            count += 1;
        }
        if (mUserPreferences.hasUnreadNotice()) {
            ++count;
        }

        return count;
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    /**
     * Copies the view's current drawing into a new bitmap, using a transparent cache background.
     * Returns null when no drawing cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with another background colour is discarded so the transparent colour
        // takes effect.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // A copy is returned because the cache bitmap is destroyed just below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }


    /**
     * bubble animation
     */
    public void doAnimation(View srcView, final int index, boolean dragThrow) {
        // index must be a valid tabViews index; only null views are guarded here.
        if (srcView == null || tabViews[index] == null) {
            return;
        }
        // Prefers the thumb child, then the icon child, and otherwise copies the whole source
        // view.
        View icon = srcView.findViewById(R.id.thumb);
        if (icon == null) {
            icon = srcView.findViewById(R.id.icon);
        }
        if (icon != null) {
            srcView = icon;
        }
        Bitmap bitmap = getViewBitmap(srcView);
        if (bitmap == null) {
            return;
        }
        final ImageView anmView = new ImageView(this);
        anmView.setImageBitmap(bitmap);
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        int mRootY = 0;
        int[] location = new int[2];
        int[] rootLoc = new int[2];
        rootView.getLocationInWindow(rootLoc);
        mRootY = location[1];
        srcView.getLocationInWindow(location);
        mRootY = location[1] - mRootY;
        // define animation end relative loc
        int[] endLoc = new int[2];
        tabViews[index].getLocationInWindow(endLoc);
        params.leftMargin = location[0];
        params.topMargin = location[1] - rootLoc[1];
        // Distance from the centre of the copied bitmap to the centre of the target tab. For
        // example, a source at x=100 with width 40 (centre 120) and a tab at x=300 with width 80
        // (centre 340) give offsetX = -220, so the translation moves the overlay 220 px right.
        final int offsetX = location[0] + bitmap.getWidth() / 2 - endLoc[0] - tabViews[index].getWidth() / 2;
        final int offsetY = location[1] + rootLoc[1] + bitmap.getHeight() / 2 - endLoc[1] - tabViews[index].getHeight() / 2;
        RotateAnimation ranim;
        final ScaleAnimation sanim;

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation tranim = new TranslateAnimation(0, -offsetX, 0, -offsetY);
        tranim.setDuration(600);
        // rotate
        ranim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The spin takes 450 ms while the flight takes 600 ms. The 100 ms shrink starts only after
        // the flight ends.
        ranim.setDuration(450);
        ranim.setInterpolator(new LinearInterpolator());
        // scale
        sanim = new ScaleAnimation(1f, 0.3f, 1f, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sanim.setDuration(100);
        tranim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not move the view's layout position. So when the flight
                // ends, the overlay is re-added with its margins shifted by the same offsets, and
                // the scale then plays where the flight finished. If the post cannot be queued,
                // the overlay is removed at once.
                boolean ok = rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        params.leftMargin -= offsetX;
                        params.topMargin -= offsetY;
                        rootView.removeView(anmView);
                        rootView.addView(anmView, params);
                        anmView.startAnimation(sanim);
                    }
                });
                if (!ok) {
                    rootView.removeView(anmView);
                }
            }
        });
        sanim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it runs after this animation callback returns. If posting
                // fails, the overlay is removed directly.
                final boolean ok = rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(anmView);
                    }
                });
                if (!ok) {
                    rootView.removeView(anmView);
                }
            }
        });

        animationSet.addAnimation(ranim);
        animationSet.addAnimation(tranim);

        rootView.addView(anmView, params);
        anmView.setClickable(false);
        anmView.setFocusable(false);

        anmView.startAnimation(animationSet);
        if (dragThrow) {
            EventLogger.getInstance(getApplicationContext()).onEvent("drag_throw");
        }
    }

    @Override
    public void parseNetworkError(VolleyError volleyError, com.google.volley.Request<?> request) {
    }

    @Override
    public void onBackPressed() {
        // While a download callback is set, back goes to it and never starts the quit sequence.
        if (downloadBackListener != null) {
            downloadBackListener.onComplete();
        } else {
            doBackQuit(false);
        }
    }

    private DownloadListFragment.Callback downloadBackListener;

    /**
     * A second back press within 2500 ms, or force, finishes the activity and releases application
     * state. Otherwise a toast is shown and the time is recorded. For example, presses at 0 ms and
     * 2000 ms quit; presses at 0 ms and 3000 ms only show the toast again.
     */
    private void doBackQuit(boolean force) {
        long now = System.currentTimeMillis();
        if (now - lastBackPressed < 2500 || force) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            super.onBackPressed();
            ((DmApplication) (getApplication())).release();
            AppController.getInstance().clear();
            System.gc();
        } else {
            toast(R.string.main_quit_toast);
            lastBackPressed = System.currentTimeMillis();
        }
    }

    public void setDownloadBackListener(DownloadListFragment.Callback callback) {
        downloadBackListener = callback;
    }

    /**
     * Runs on main_work_thread so the COUNT queries stay off the UI thread. Each result goes to
     * mMainHandler as arg2, because setBadge touches views and must run on the main thread.
     */
    private Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_DOWNLOAD:
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_SET_BADGE,
                            PAGE_DOWNLOAD, readDownloadBadge()));
                    break;
                case MSG_READ_UNREAD_MESSAGE:
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_SET_BADGE,
                            PAGE_TRANSFER, readUnReadMessageBadge()));
                    break;
                default:
            }
            return true;
        }
    };
    private BroadcastReceiver userChangedReceiver = new UserReceiver(this);

    /**
     * For download and transfer, the count travels in arg2. For home and my, arg2 is ignored and
     * the value already stored in mBadgeNum is shown instead.
     */
    private Handler.Callback mainCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_BADGE: {
                    if (msg.arg1 == PAGE_HOME) {
                        int num = mBadgeNum[PAGE_HOME];
                        setBadge(PAGE_HOME, num);
                    } else if (msg.arg1 == PAGE_DOWNLOAD || msg.arg1 == PAGE_TRANSFER) {
                        setBadge(msg.arg1, msg.arg2);
                    } else if (msg.arg1 == PAGE_MY) {
                        int num = mBadgeNum[PAGE_MY];
                        setBadge(PAGE_MY, num);
                    }
                }
                break;
                default:
            }
            return true;
        }
    };
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each download broadcast queues a fresh count on the worker thread.
            mChildHandler.sendEmptyMessage(MSG_READ_DOWNLOAD);
        }
    };

    /**
     * Keys are matched by prefix. The feed count is stored directly for the home tab (index 0 is
     * PAGE_HOME). Any of the other four keys triggers a full recount of the my-tab badge.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String k) {
        // News
        if (k.startsWith("dm_badge_new_feed")) {
            mBadgeNum[0] = p.getInt(k, 0);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_SET_BADGE, 0, 0));
        } else if (k.startsWith("dm_badge_new_fans") || k.startsWith("dm_badge_new_heart")
                || k.startsWith("dm_versionbadge_show") || k.startsWith("dm_feedbackbadge_show")) {
            mBadgeNum[PAGE_MY] = readMyBadge();
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_SET_BADGE, PAGE_MY, 0));
        }
    }

    private final class ContentChangeObserver extends ContentObserver {

        private int messageWhat;

        public ContentChangeObserver(int messageWhat) {
            // With a null handler, onChange runs on whatever thread delivers the notification, so
            // it only queues work on mChildHandler and never touches views.
            super(null);
            this.messageWhat = messageWhat;
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Coalesces bursts of change notifications. If a read of this kind is still queued, it
            // is dropped and queued again 500 ms later, so rapid changes lead to a single query
            // once they settle.
            if (mChildHandler.hasMessages(messageWhat)) {
                mChildHandler.removeMessages(messageWhat);
                mChildHandler.sendEmptyMessageDelayed(messageWhat, 500);
            } else {
                mChildHandler.sendEmptyMessage(messageWhat);
            }
        }
    }

    /**
     * Runs the update check off the main thread. A null result changes nothing. Otherwise the
     * result is saved and the my badge redrawn; the prompt appears only when autoCheck is set and
     * the version code differs from the stored one.
     */
    public final class AutoCheckTask extends AsyncTask<Object, Object, Object> {
        private Context context;
        private boolean autoCheck;

        @Override
        protected final Object doInBackground(Object... params) {
            return UpdateChecker.check(context);
        }

        @Override
        protected final void onPostExecute(Object unParsed) {
            FileInfo result = (FileInfo) unParsed;
            if (result == null) {
                return;
            }
            UserPreferences.getInstance().save(UpdateChecker.save(context, result));
            setBadge(PAGE_MY, readMyBadge());
            if (autoCheck && result.size != UserPreferences.getInstance().getVersionCode()) {
                UpdateChecker.promptUpdate(context, result);
            }
        }

        public AutoCheckTask(Context context, boolean autoCheck) {
            this.context = context;
            this.autoCheck = autoCheck;
        }
    }

    final static class TabInfo {
        public int titleRes;

        public int iconRes;

        public String tag;

        public int layoutRes;

        public Class<? extends Fragment> fragmentClass;

        public TabInfo(int titleRes, int iconRes, String tag, int layoutRes, Class<? extends Fragment> fragmentClass) {
            super();
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.tag = tag;
            this.layoutRes = layoutRes;
            this.fragmentClass = fragmentClass;
        }
    }

}
