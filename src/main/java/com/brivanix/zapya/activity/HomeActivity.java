/*
 * Hosts the app's main screen: a left drawer menu plus one content container whose page fragment
 * is swapped by integer page id, with badge counters on the drawer items kept current in the
 * background. Page changes are requested through DrawerManager.goTo and carried out by showPage,
 * which hides the home fragment but removes every other page. Badge reads run on a private
 * HandlerThread that fills the shared mBadgeNum array and then posts view updates to the main
 * thread. Startup also routes launch intents to a page or activity, starts a version check and a
 * one-minute data-report timer, and exits only on a second back press within 2.5 seconds.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brivanix.library.AppLifecycle;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.provider.contract.StarContract;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.AppServiceManager;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.component.DrawerManager;
import com.brivanix.zapya.fragment.CollectFragment;
import com.brivanix.zapya.fragment.DownloadFragment;
import com.brivanix.zapya.fragment.FeedBackFragment;
import com.brivanix.zapya.fragment.HomepageFragment;
import com.brivanix.zapya.fragment.MessageBoxFragment;
import com.brivanix.zapya.fragment.ProfileFragment;
import com.brivanix.zapya.fragment.SettingFragment;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.sns.SnsManager;
import com.brivanix.zapya.uninstall.UninstallHelper;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.FileInfo;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.UpdateChecker;
import com.google.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the home fragment's change listener so that the fragment can ask for a page switch,
 * which is sent to the drawer manager like a menu tap.
 */
public class HomeActivity extends DmBaseFragmentActivity implements HomepageFragment.OnFragmentChangeListener {

    static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Static copy of the page id, shared with other classes: it is set from mCurrentPage in
     * onResume and by showPage, and reset to -100 (no page) in onStop, so it only names a page
     * while the activity is in the foreground.
     */
    public static int CURRENT_PAGE = -100;
    /**
     * The message ids double as slot indexes into mBadgeNum: 0 download, 1 unread messages, 2
     * star, 3 feedback, 4 new fans, 5 version/settings.
     */
    private static final int MSG_READ_DOWNLOAD = 0;
    private static final int MSG_READ_UNREAD_MESSAGE = 1;
    private static final int MSG_READ_STAR = 2;
    private static final int MSG_READ_FEEDBACK_BADGE = 3;
    private static final int MSG_READ_FANS_BADGE = 4;
    private static final int MSG_READ_SETTING_BADGE = 5;

    /**
     * Both observers are registered in initBadgeTasks and unregistered in onDestroy.
     */
    private ContentObserver mMessageContentObserver;
    private ContentObserver starContentObserver;

    /**
     * Time of the back press that showed the "press again to exit" toast; compared against the
     * next press.
     */
    private long mLastBackPressedTime;
    private int mCurrentPage = -100;
    /**
     * Set when an intent jumps straight to a page, so the next back press returns to home instead
     * of starting the exit sequence.
     */
    private boolean homeFragmentCreating;
    private FragmentManager mFragmentManager;

    DrawerLayout mDrawerLayout;
    View leftDrawer;

    DrawerManager mDrawerManager;

    private FragmentTransaction ft;
    /**
     * Only assigned when showPage creates the home fragment; a home fragment found by tag is shown
     * but not stored here.
     */
    private HomepageFragment mHomepageFragment;
    /**
     * Created during field initialisation on the main thread, so delayed runnables posted here run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Written on the work thread by workCallback and read on the main thread by the runnable it
     * posts; six slots matching the MSG_READ_* ids.
     */
    int[] mBadgeNum = new int[6];

    ContentResolver mContentResolver;
    private Handler mChildHandler;
    Handler mainHandler;
    private HandlerThread mThread;
    SharedPreferences fansPrefs;
    /**
     * profile and message hold the latest values read on the work thread, handed to the
     * main-thread runnable for the drawer badges.
     */
    DmProfile profile;
    DmMessage message;
    boolean isSoftInputShow = false;
    /**
     * Drives reportTask every minute until it is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    int reportContent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UninstallHelper.start3(this);
    }

    @Override
    protected int setLayoutId() {
        // Locks the screen to portrait as a side effect of supplying the layout id.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_main;
    }

    @Override
    protected boolean initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // the soft input is treated as shown when it takes more than a quarter of the root height
        mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                // Height taken from the root that the drawer layout does not use; with a 1920 px
                // root and a 1100 px drawer the difference is 820 px, above 1920 / 4 = 480, so the
                // soft input counts as shown.
                int heightDiff = mDrawerLayout.getRootView().getHeight() - mDrawerLayout.getHeight();
                if (heightDiff > mDrawerLayout.getRootView().getHeight() / 4) {
                    isSoftInputShow = true;
                }else {
                    isSoftInputShow = false;
                }
            }
        });
        // Page switches in this class are requested through this manager's goTo rather than by
        // calling showPage directly.
        mDrawerManager = new DrawerManager(this, mDrawerLayout);
        leftDrawer = findViewById(R.id.include_main_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Kept for every fragment lookup by tag; each page fragment is added under its class name.
        mFragmentManager = getSupportFragmentManager();
        return true;
    }

    @Override
    protected void initData() {

        // Sends one report at once and starts the repeating report timer.
        dataReportCtroll();
        DataReportUtils.INSTANCE.fetchAlbumChatRules();
        // 启动服务，用户反馈信息提取
        starFeedBackService();
        //绑定下载服务
        DownloadServiceUtil.INSTANCE.bindService();
        // The download service is bound and then paused; it is stopped again in onDestroy.
        DownloadServiceUtil.INSTANCE.pauseService();
        // 消息广播
        registerBroadcastReceiver();
        DebugLog.debug(TAG, "jdoe get server time");
        ChatRoomManager.getInstance().restoreRooms();
        // Runs on the shared thread pool; the "dm_auto_check_set" preference (default true)
        // decides whether an available update is downloaded silently on Wi-Fi.
        new CheckVersionTask(this, PrefsManager.getInstance().getBoolean(
                        "dm_auto_check_set", true))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppLifecycle.scheduleRepeatingPull();

        // initBadgeTasks creates mChildHandler, which startReadBadge and the broadcast receiver
        // both use, so it has to run before the first badge read.
        initBadgeTasks();
        startReadBadge();

        AlbumManager.INSTANCE.loadSubscribedAlbums();

        // Shows the home page first; jumpTo may then replace it with the page or activity named by
        // the launch intent.
        mDrawerManager.goTo(0);
        DebugLog.debug(TAG, "jdoe jump @ init data");
        jumpTo(getIntent());
    }

    @Override
    protected void initActionBar() {
        // Also called by showPage whenever home is shown, so the bar is reset to its home title
        // and buttons.
        customActionBar.setTitle(0, null);
        customActionBar.setLeft(R.drawable.custom_action_bar_menu_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleMenu();
                    }
                });
        // The right button currently only shows a toast.
        customActionBar.setRightButton(R.drawable.discover_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HomeActivity.this.toast("right btn listener");
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Stored first so later getIntent calls, such as the "extra_page" check in showPage, read
        // the new intent and not the launch one.
        setIntent(intent);
        jumpTo(intent);
        super.onNewIntent(intent);
    }

    /**
     * Accepts two forms: a nested "extra_intent" that is started as an activity, or an
     * "extra_target" page index where -100 means no target.
     */
    private void jumpTo(Intent intent) {
        Intent target = intent.getParcelableExtra("extra_intent");
        if (target != null) {
            DebugLog.debug(TAG, String.valueOf(target.getComponent()));
            // Clears the read and write URI-grant bits, so starting the forwarded intent cannot
            // pass this app's URI access on to the target.
            target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            if (isLaunchable(target)) {
                startActivity(target);
            }
        } else {
            int index = intent.getIntExtra("extra_target", -100);
            DebugLog.debug(TAG, "target : " + index);
            if (index != -100) {
                // Marks the page as reached by intent so onBackPressed returns to home rather than
                // exiting.
                homeFragmentCreating = true;
                mDrawerManager.goTo(index);
            }
        }
    }

    /**
     * Returns true when the intent resolves to an exported activity or to one in another package;
     * false when nothing matches or when the match is a non-exported activity of this app.
     */
    private boolean isLaunchable(Intent target) {
        ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        return info.exported || !getPackageName().equals(info.packageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CURRENT_PAGE = mCurrentPage;
        // The profile area of the drawer is refreshed 100 ms after resume, using
        // GlobalState.isReady() as its state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerManager.setProfileLayout(GlobalState.isReady());
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CURRENT_PAGE = -100;
    }

    // this use for update the send feedback current number showed
    final void setFeedBackCount() {
        PrefsManager.getInstance().setFeedbackBadgeNew
                (MediaUtils.countFeedbackReplies(this));
        if (PrefsManager.getInstance().isFeedbackNotificationShow()) {
            startReadBadge();
        }
    }

    private void starFeedBackService() {
        // 获取反馈
        Intent intent = new Intent(this, FeedBackService.class);
        startService(intent);
    }

    /**
     * Feedback and download start/end actions all lead to badge rereads; the receiver is
     * unregistered in onDestroy.
     */
    public void registerBroadcastReceiver() {
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.brivanix.zapya.action.feedback");
        messageFilter.addAction("com.brivanix.action.startDownload");
        messageFilter.addAction("com.brivanix.action.endDownload");
        registerReceiver(mReceiver, messageFilter);
    }

    @Override
    protected void onDestroy() {
        // Receivers and observers are detached before the work thread quits, so no further badge
        // reads are queued onto a stopped looper.
        unregisterReceiver(mReceiver);
        getContentResolver().unregisterContentObserver(mMessageContentObserver);
        getContentResolver().unregisterContentObserver(starContentObserver);
        if (timer != null) {
            timer.cancel();
        }
        // Quitting drops any badge reads still queued on the work thread.
        mThread.quit();
        DownloadServiceUtil.INSTANCE.stopService();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back handling order: close an open drawer; on a visible profile page, close its popup,
        // else go to home menu 0, else start the exit sequence; on other pages return to home if
        // the home fragment is hidden or a page was reached by intent, else start the exit
        // sequence.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            boolean backToHome = false;
            ProfileFragment profile = (ProfileFragment) mFragmentManager
                    .findFragmentByTag(ProfileFragment.class.getName());
            if (profile != null && !profile.isHidden()) {
                if (profile.isBottomPopupShow()) {
                    profile.hideBottomPopupWindow();
                    return;
                }
                // leave the profile page for the home menu first
                if (mDrawerManager.getCurrentMenu() != 0) {
                    mDrawerManager.goTo(0);

                } else {
                    backToHome = true;
                }
            } else {
                if (homeFragmentCreating || (mHomepageFragment != null
                        && mHomepageFragment.isHidden())) {
                    homeFragmentCreating = false;
                    mDrawerManager
                            .goTo(0);
                    return;
                }
                backToHome = true;
            }
            if (backToHome) {
                // a second back press within the interval exits the app
                if (System.currentTimeMillis() - mLastBackPressedTime < 2500) {
                    super.onBackPressed();
                    ((DmApplication) getApplication()).finishAllActivities();
                    AppServiceManager.getInstance().quitApp2();
                } else {
                    toast(R.string.click_again_exit_app);
                    mLastBackPressedTime = System.currentTimeMillis();
                }
            }
        }


    }

    /**
     * Switches the main container from the old page to the new page.
     *
     * @return whether the page was changed
     */
    public boolean showPage(int oldPage, int newPage) {
        // Page ids: 0 home, 1 collection, 2 downloads, 3 feedback, 4 settings, -1 message box, -2
        // profile. Returns false when the page is unchanged or a login is required; in the login
        // case the begun transaction is never committed, so the old page stays and the page fields
        // keep their values.
        boolean result = false;
        if (oldPage == newPage) {
            closeMenu();
        } else {
            ft = mFragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            // begin to remove the old page
            switch (oldPage) {
                case 0:
                    // just hide the fragment which belong to home
                    // is the first level page
                    Fragment f = mFragmentManager.findFragmentByTag(HomepageFragment.class.getName());
                    if (f != null) {
                        ft.hide(f);
                    }
                    break;
                case 1:
                    // Analytics events are recorded when leaving the favorites or download page,
                    // since this switch runs on the old page id.
                    MobclickAgent.onEvent(this, "enterFavor");
                    f = mFragmentManager.findFragmentByTag(CollectFragment.class.getName());
                    if (f != null) {
                        ft.remove(f);
                    }
                    break;
                case 2:
                    MobclickAgent.onEvent(this, "enterDownloadPage");
                    f = mFragmentManager.findFragmentByTag(DownloadFragment.class.getName());
                    if (f != null) {
                        ft.remove(f);
                    }
                    break;
                case -1:
                    f = mFragmentManager.findFragmentByTag(MessageBoxFragment.class.getName());
                    if (f != null) {
                        ft.remove(f);
                    }
                    break;
                case 4:
                    f = mFragmentManager.findFragmentByTag(SettingFragment.class.getName());
                    if (f != null) {
                        ft.remove(f);
                    }
                    break;
                case 3:
                    f = mFragmentManager.findFragmentByTag(FeedBackFragment.class.getName());
                    if (f != null) {
                        ft.remove(f);
                    }
                    break;
                case -2:
                    f = mFragmentManager.findFragmentByTag(ProfileFragment.class.getName());
                    if (f != null) {
                        ft.remove(f);
                    }
                    break;
            }
            // add the new page (or show from a hidden fragment:
            // HomepageFragment cause it's a
            // first level on the page list)
            switch (newPage) {

                case 0:// home page
                    closeMenu();
                    initActionBar();
                    Fragment f = mFragmentManager.findFragmentByTag(HomepageFragment.class.getName());
                    if (f == null) {
                        // Home is created once and afterwards only hidden and shown, so its state
                        // survives switches to other pages.
                        mHomepageFragment = new HomepageFragment();
                        ft.add(R.id.fl_main_container, mHomepageFragment,
                                mHomepageFragment.getClass().getName());
                    } else {
                        ft.show(f);
                    }
                    // When the current intent carries "extra_page" equal to -3, the stored home
                    // fragment receives a true "extra_page" argument.
                    if (mHomepageFragment != null &&
                            getIntent().getIntExtra("extra_page", 0)
                                    == -3) {
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("extra_page", true);
                        mHomepageFragment.setArguments(mBundle);
                    }
                    break;
                case 1: // collection page
                    // needLogin decides whether the collection page may open; if it returns true
                    // the switch is abandoned.
                    if (needLogin()) {
                        return result;
                    }
                    closeMenu();
                    f = new CollectFragment();
                    ft.add(R.id.fl_main_container, f, f.getClass().getName());
                    break;
                case 2: // download page
                    closeMenu();
                    f = new DownloadFragment();
                    ft.add(R.id.fl_main_container, f, f.getClass().getName());
                    break;
                case -1: // message page
                    closeMenu();
                    f = new MessageBoxFragment();
                    ft.add(R.id.fl_main_container, f, f.getClass().getName());
                    break;
                case 4: // setting page
                    closeMenu();
                    f = new SettingFragment();
                    ft.add(R.id.fl_main_container, f, f.getClass().getName());
                    break;
                case 3:// feedback page
                    closeMenu();
                    f = new FeedBackFragment();
                    ft.add(R.id.fl_main_container, f, f.getClass().getName());
                    break;
                case -2:// profile page
                    if (needLogin()) {
                        DebugLog.debug(TAG, "jdoe return at profile");
                        return result;
                    }
                    closeMenu();
                    f = new ProfileFragment();
                    // The profile page receives the user id and the profile's string form as
                    // arguments.
                    bundle.putString("userId", AccountManager.getUserId());
                    bundle.putString("profile", "" + AccountManager.getInstance().getProfile().toString());
                    f.setArguments(bundle);
                    ft.add(R.id.fl_main_container, f, f.getClass().getName());
                    break;
                default:
                    break;
            }

            // Allows the commit after the state has been saved instead of throwing; such a change
            // can be lost if the activity is restored.
            ft.commitAllowingStateLoss();
            CURRENT_PAGE = newPage;
            mCurrentPage = newPage;
            result = true;
        }
        return result;
    }

    /**
     * Runs on the main thread; feedback broadcasts refresh the feedback count, while download
     * start and end trigger a full badge reread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivanix.zapya.action.feedback".equals(action)) {
                setFeedBackCount();
            } else if ("com.brivanix.action.startDownload".equals(action)) {
                startReadBadge();
            } else if ("com.brivanix.action.endDownload".equals(action)) {
                startReadBadge();
            }
        }
    };

    /**
     * Setup order matters: the fans preferences, the work thread and both handlers must exist
     * before the observers are registered, since every observer callback posts to mChildHandler.
     */
    private void initBadgeTasks() {
        AccountManager.getInstance().setListener(new AccountManager.OnAccountChangeListener() {
            @Override
            public void onSignIn() {
            }

            @Override
            public void onSignOut() {
            }
        });

        // The preferences file is chosen by the user id at this moment, e.g. id "42" gives
        // "new_fans_42"; a later account change keeps using this file.
        fansPrefs = getSharedPreferences(String.format("new_fans_%s", AccountManager.getUserId()), MODE_PRIVATE);
        // SharedPreferences keeps listeners through weak references, so holding the listener in a
        // field keeps it alive.
        fansPrefs.registerOnSharedPreferenceChangeListener(fansSharedPreferenceChangeListener);

        mThread = new HandlerThread("main_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mContentResolver = getContentResolver();
        mainHandler = new Handler(getMainLooper());
        mChildHandler = new Handler(mThread.getLooper(), workCallback);
        // One message observer serves three provider URIs with descendant notifications, all
        // leading to the unread-message read.
        mMessageContentObserver = new MyContentObserver(MSG_READ_UNREAD_MESSAGE);
        starContentObserver = new MyContentObserver(MSG_READ_STAR);
        // 收藏
        mContentResolver.registerContentObserver(StarContract.CONTENT_URI, true,
                starContentObserver);
        mContentResolver.registerContentObserver
                (MessageProvider.CONTENT_URI, true, mMessageContentObserver);
        mContentResolver.registerContentObserver
                (MessageProvider.SESSION_URI, true, mMessageContentObserver);
        mContentResolver.registerContentObserver
                (MessageProvider.CONVERSATION_URI, true, mMessageContentObserver);

        mChildHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5 * 1000L);
    }

    /**
     * Reacts only to changes of "new_fans_num". sendEmptyMessageAtTime takes an absolute uptime,
     * and 500 ms has long passed on a running device, so the fans read is queued at once.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener fansSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (!TextUtils.isEmpty(key) && key.equals("new_fans_num")) {
                mChildHandler.sendEmptyMessageAtTime(MSG_READ_FANS_BADGE, 500);
            }
        }
    };

    /**
     * The download and settings slots are always reread; the four other slots only while
     * GlobalState.isReady() is false. Messages run in order on the single work thread.
     */
    final void startReadBadge() {
        mChildHandler.sendEmptyMessage(MSG_READ_DOWNLOAD);
        mChildHandler.sendEmptyMessage(MSG_READ_SETTING_BADGE);
        if (!GlobalState.isReady()) {
            mChildHandler.sendEmptyMessage(MSG_READ_UNREAD_MESSAGE);
            mChildHandler.sendEmptyMessage(MSG_READ_STAR);
            mChildHandler.sendEmptyMessage(MSG_READ_FEEDBACK_BADGE);
            mChildHandler.sendEmptyMessage(MSG_READ_FANS_BADGE);
        }
    }

    // coalesces bursts of changes into one delayed badge read
    private class MyContentObserver extends ContentObserver {

        private int msgId;

        public MyContentObserver(int id) {
            // With no handler given, onChange runs on the thread that delivers the notification,
            // and only posts to the work thread.
            super(null);
            this.msgId = id;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Example: a change arriving while a read of the same id is queued drops it and queues
            // one 500 ms later, so repeated changes keep pushing the read back until they stop; a
            // change with nothing queued is read at once.
            if (mChildHandler.hasMessages(msgId)) {
                mChildHandler.removeMessages(msgId);
                mChildHandler.sendEmptyMessageDelayed(msgId, 500);
            } else {
                mChildHandler.sendEmptyMessage(msgId);
            }
        }
    }

    // reads the badge counts on the work thread, then updates the views on the main thread
    private Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This switch runs on the work thread and only fills a badge slot and its related
            // value.
            switch (msg.what) {
                case MSG_READ_SETTING_BADGE:
                    // update version check
                    mBadgeNum[5] = PrefsManager.getInstance().isVersionBadgeShow() ? 1 : 0;
                    break;
                case MSG_READ_DOWNLOAD:
                    mBadgeNum[0] = readDownloadBadge();
                    break;
                case MSG_READ_UNREAD_MESSAGE:
                    mBadgeNum[1] = ConversationLoader.countUnreadConversations(mContentResolver);
                    if (mBadgeNum[1] > 0) {
                        // The latest message is only refreshed when something is unread, so an
                        // older value stays otherwise.
                        message = ConversationLoader.getLatestUnreadMessage(mContentResolver);
                    }
                    break;
                case MSG_READ_STAR:
                    // 收藏数据

                    mBadgeNum[2] = readStarBadge();
                    profile = AccountManager.getInstance().getProfile();
                    break;
                case MSG_READ_FEEDBACK_BADGE:
                    if (PrefsManager.getInstance().isFeedbackNotificationShow()) {
                        // The feedback slot is a flag, not a count: new 5 and old 3 give 2 > 0, so
                        // the slot is 1.
                        mBadgeNum[3] = (PrefsManager.getInstance().getFeedbackBadgeNew() - PrefsManager
                                .getInstance().getFeedbackBadgeOld()) > 0 ? 1 : 0;
                    } else {
                        mBadgeNum[3] = 0;
                        // clear the badge immediately
                        mDrawerManager.setFeedBackCount(0);
                    }
                    break;
                case MSG_READ_FANS_BADGE:
                    mBadgeNum[4] = fansPrefs.getInt("new_fans_num", 0);
                    break;
                default:// ignore
            }
            // Copied into a final local so the posted runnable knows which slot changed.
            final int what = msg.what;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (what) {
                        // Download and feedback reads update no drawer item here; they only affect
                        // the summary below.
                        case MSG_READ_DOWNLOAD:
                            break;
                        case MSG_READ_UNREAD_MESSAGE:
                            mDrawerManager.setMessageBoxBadge(mBadgeNum[1], message);
                            break;
                        case MSG_READ_STAR:
                            if (profile != null) {
                                mDrawerManager.setHeartBadge(mBadgeNum[2], profile.praiseNum);
                            }
                            break;
                        case MSG_READ_FANS_BADGE:
                            mDrawerManager.setNewFansBadge(mBadgeNum[4]);
                            break;
                        case MSG_READ_SETTING_BADGE:
                            // update version check
                            mDrawerManager.setSettingFragmentBadge(mBadgeNum[5] > 0);
                            break;
                        default:// ignore
                    }
                    // Unread messages win and show their count; otherwise a plain dot shows if any
                    // of slots 2 to 5 is nonzero. Example: slots {4, 0, 0, 1, 0, 0} give count 1
                    // and a dot, since the download slot 0 is never summed.
                    if (mBadgeNum[MSG_READ_UNREAD_MESSAGE] > 0) {
                        customActionBar.setBadgeNumber(true, mBadgeNum[MSG_READ_UNREAD_MESSAGE]);
                    } else {
                        int count = 0;
                        for (int i = MSG_READ_STAR; i < mBadgeNum.length; i++) {
                            count += mBadgeNum[i];
                        }
                        customActionBar.setBadgeNumber(count > 0, 0);
                    }
                }
            });
            // Returning false lets the handler's own handleMessage run too; that default does
            // nothing.
            return false;
        }
    };

    final int readStarBadge() {
        // The star badge is the number of pending messages in the content provider.
        return ConversationLoader.countPendingMessages(mContentResolver);
    }

    final int readDownloadBadge() {
        // Counts download rows whose status is 0 in one COUNT(*) query; a null cursor, an empty
        // result or a read error all give 0, and the cursor is closed in every case.
        String[] projections = {"COUNT(*)"};
        String where = "status==?";
        String arg = String.valueOf(0);
        String[] args = {arg};
        Cursor cr = mContentResolver.query(DownloadDatabaseHelper.CONTENT_URI, projections, where,
                args, null);
        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    return cr.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cr.close();
            }
        }
        return 0;
    }

    public void toggleMenu() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            // A visible profile popup is closed before the drawer opens over it.
            ProfileFragment fragment = (ProfileFragment) mFragmentManager
                    .findFragmentByTag(ProfileFragment.class.getName());
            if (fragment != null && !fragment.isHidden()) {
                if (fragment.isBottomPopupShow()) {
                    fragment.hideBottomPopupWindow();
                }
            }
            mDrawerLayout.openDrawer(leftDrawer);
        }
    }

    public void closeMenu() {
        mDrawerLayout.closeDrawer(leftDrawer);
    }

    public void openMenu() {
        mDrawerLayout.openDrawer(leftDrawer);
    }

    /**
     * Runs on the Timer's own thread and only forwards to reportHandler, so the report is started
     * from the main thread.
     */
    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            reportHandler.sendEmptyMessage(0);
        }
    };

    /**
     * onPostExecute runs on the main thread; a null result is ignored. Otherwise it stores whether
     * an upgrade is needed as the version badge, rereads badges, processes the result and, with
     * auto-check on, downloads silently when on Wi-Fi.
     */
    private class CheckVersionTask extends UpdateChecker {
        private Context context;
        private boolean autoCheck;

        public CheckVersionTask(Context context, boolean autoCheck) {
            super(context);
            this.context = context;
            this.autoCheck = autoCheck;
        }

        @Override
        protected void onPostExecute(FileInfo fileInfo) {
            if (fileInfo != null) {
                PrefsManager.getInstance().setVersionBadgeShow(UpdateChecker.isUpgradeNeeded(context, fileInfo, false));
                startReadBadge();

                processJar(getApplicationContext(), fileInfo);
                if (autoCheck) {
                    if (NetworkUtil.isWifiConnected()) {
                        startSilentDownload(context, fileInfo);
                    } else if (fileInfo.size !=
                            PrefsManager.getInstance().getIgnoreUpgradeVersionCode()) {
                    }
                }
            }
        }
    }

    @Override
    public void changeFragment(int page) {
        // Routed through the drawer manager so the menu selection stays in step with the page
        // shown.
        mDrawerManager.goTo(page);
    }

    final void sendDataReport() {
        // Reports are only sent over Wi-Fi and only when stored report data exists; success and
        // failure are just logged.
        if (NetworkUtil.isWifiConnected() && !DataReportUtils.INSTANCE.isReportEmpty()) {
            DataReportUtils.INSTANCE.readReportFile(new ParsedRequest.ResponseListener<Boolean>() {
                @Override
                public void onSuccess(Boolean model, String message, boolean cached) {
                    DebugLog.debug(TAG, "data report success:" + model + message + cached);
                }

                @Override
                public void onError(String url, VolleyError error) {
                    DebugLog.debug(TAG, "data report fail:" + url + error);
                }
            });
        }
    }

    /**
     * 数据上报控制
     */
    private void dataReportCtroll() {
        // First report goes out at once, then the timer fires after 1 s and every 60 s after that.
        sendDataReport();
        timer.schedule(reportTask, 1000, 1000 * 60);
    }

    @SuppressLint("HandlerLeak")
    public Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendDataReport();
                    if (reportContent == 6) {
                        reportContent = 0;
                    } else {
                        reportContent++;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social SSO handler, if any, gets the result first; any exception it throws is
        // ignored so the code below still runs.
        try {
            UMSsoHandler ssoHandler = SnsManager.getInstance().getSocialService().getConfig().getSsoHandler
                    (requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }

        // Request code 1 shows the returned "result" text on success; request code 3 refreshes the
        // profile page after an edit.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String result = data.getExtras().getString("result");
                    toast(result);
                }
                break;
            case 3:
                ProfileFragment dmProfileFragment = (ProfileFragment) mFragmentManager
                        .findFragmentByTag(ProfileFragment.class.getName());
                if (dmProfileFragment != null) {
                    dmProfileFragment.updateProfileAfterEdit();
                }
                break;
            default:
                break;
        }
    }
}
