/*
 * Shows one album as a sticky header with an embedded video player above a paged episode list, and
 * plays an episode when the user picks one. A tap goes from playCard through setPlayPos to a
 * CrackTask, whose result comes back in onCrackDone and is handed to the player layout only if it
 * still matches the selected card. Chat-room bubbles run on a two-thread scheduled executor that
 * fetches messages into lastestMsgs and posts to roomMsgHandler, which draws them on the UI
 * thread. changeOrientation switches between a portrait layout with the list and a landscape
 * layout with only the player. Playback time and length saved in onPause are restored into a new
 * player layout when the static needAttach flag asks for one.
 */
package com.brivanix.zapya.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.account.CardManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.AlbumDetailSmallAdapter;
import com.brivanix.zapya.base.WeakHandler;
import com.brivanix.zapya.callback.IndexSelectionListener;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.component.CustomActionBar;
import com.brivanix.zapya.component.MultiOperateLayout;
import com.brivanix.zapya.message.MessageDispatcher;
import com.brivanix.zapya.message.view.SessionActivity;
import com.brivanix.zapya.notification.NotificationHelper;
import com.brivanix.zapya.player.CrackDoneListener;
import com.brivanix.zapya.player.CrackTask;
import com.brivanix.zapya.player.VideoPlayer;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.player.VideoPlayerLayout;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.view.AlbumMsgPop;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.view.StickyLayout;
import com.rallero.video.crack.base.PlayInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives resolved play data through onCrackDone. Several package-private fields are reached by
 * helper classes built with this activity, such as AlbumInfoCallback, AlbumCardsCallback and
 * AlbumMessagesParser.
 */
public class AlbumDetailActivity extends VideoPlayerActivity implements
        CrackDoneListener {
    static final String TAG = AlbumDetailActivity.class.getSimpleName();

    /**
     * What codes for roomMsgHandler: SHOW_MSG carries an ArrayList of messages in obj, and
     * SHOW_AVATAR only makes the album logo visible again.
     */
    private static final int SHOW_MSG = 0x101;
    private static final int SHOW_AVATAR = 0x103;
    private Future<?> getDataFuture;
    /**
     * Delay in milliseconds between two runs of showMsgRunable, so at most one queued chat message
     * is shown each 7 seconds after the first 2-second wait.
     */
    private static final long MESSAGE_TIME_STAMP = 7 * 1000;
    AlbumMsgPop msgPop;
    FrameLayout mRootView;
    MultiOperateLayout mOperateLayout;
    FrameLayout.LayoutParams mParams;
    private RelativeLayout mPlayerContainer;
    private StickyLayout mStickyLayout;
    private View listLayout;
    private View stickyHeaderLayout;
    private ImageButton mSubscribeButton;
    private ImageButton mRecommentButton;
    private ImageButton mDownloadButton;
    private ImageButton mPortraitExpand;
    private ImageButton mHeaderBack;
    ContentResolver mContentResolver;
    AlbumDetailSmallAdapter mAdapter;
    private CrackTask crackTask;
    private PlayInfo mSegInfo;
    CustomActionBar mCustomActionBar;
    TextView mTitleTextView;
    private TextView albumDesc;
    /**
     * 全局变量当前播放位置或最后一次播放位置（第几集）
     */
    int mCurrentCardIndex;

    int mOffset = 0;
    int mLimit = 20;
    boolean isLoadMore = false;
    boolean noMoreData = false;
    PinnedHeaderRefreshListView listView;
    ProgressBar progressBar;

    Album mAlbum;

    /**
     * Guards subscribe(): while false, further taps on the subscribe button are ignored, so only
     * one subscription change is requested at a time.
     */
    boolean isSubscribeEnd = true;
    TextView errorTip;

    private long mCurrentTime = 0;
    private long mVideoLength = 0;
    private CardChangeListener mCardChangeListener = new AlbumPlayerListener(this);
    boolean hasPlayed = false;

    /**
     * Static flags shared with other screens: isAlive is true between initData and onDestroy, and
     * needAttach makes initView or onResume build a new VideoPlayerLayout and then clears itself.
     */
    public static boolean isAlive = false;
    public static boolean needAttach = false;
    /**
     * Static, so the listener and index set by setAlbumChangeListener apply to the next instance
     * and are passed to the player layout in initVideoPlayerLayout.
     */
    static IndexSelectionListener mAlbumChangeListener;
    static int mAlbumIndex;

    /**
     * Opens the activity with the album and refresh flag as extras, under the action that initData
     * checks before it loads anything, then reports the open with the album name and id.
     */
    public static void startPlayFromAlbum(final Context context,
                                          final Album album, boolean needRefresh) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("album_need_refresh", needRefresh);
        intent.setAction("com.kuaina.play.album");
        context.startActivity(intent);
        DataReportUtils.INSTANCE.reportIdentified(0, album.name,
                String.valueOf(album.id));
    }

    public static void setAlbumChangeListener(int albumIndex,
                                              IndexSelectionListener listener) {
        mAlbumIndex = albumIndex;
        mAlbumChangeListener = listener;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_albumdetail;
    }

    /**
     * Reuses the existing instance for a new intent. The landscape branch hides the operate bar
     * and locks the sticky layout before initData, which then switches back to portrait after a
     * delay.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.error(TAG, "*********************onNewIntent");
        isOnNewIntent = true;
        setIntent(intent);
        initView();
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOperateLayout.setVisibility(View.INVISIBLE);
            mStickyLayout.setDragable(false);
        }
        initData();
    }

    /**
     * Binds views and listeners again on each call, both at creation and from onNewIntent. It
     * returns false in every case.
     */
    @Override
    protected boolean initView() {
        mRootView = (FrameLayout) findViewById(R.id.fl_album_detail);
        mOperateLayout = (MultiOperateLayout) findViewById(R.id.mol_album_detail);
        mStickyLayout = (StickyLayout) findViewById(R.id.sl_album_detail);
        mCustomActionBar = (CustomActionBar) findViewById(R.id.cab_album_detail_title);
        mTitleTextView = mCustomActionBar.getCenterTextView();

        mSubscribeButton = mOperateLayout.getButton(0);
        mSubscribeButton.setOnClickListener(this);
        mRecommentButton = mOperateLayout.getButton(1);
        mRecommentButton.setOnClickListener(this);
        mDownloadButton = mOperateLayout.getButton(2);
        mDownloadButton.setOnClickListener(this);

        stickyHeaderLayout = findViewById(R.id.sticky_header);
        albumDesc = (TextView) this.findViewById(R.id.tv_album_detail_desc);

        listLayout = findViewById(R.id.listLayout);
        listView = (PinnedHeaderRefreshListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(mItemClickListener);

        listView.setRefreshable(false);
        listView.setLoadMoreEnable(true);
        listView.setOnLoadMoreListener(loadMoreListener, true, true);

        progressBar = (ProgressBar) findViewById(R.id.refreshProgress);
        errorTip = (TextView) findViewById(R.id.listErrorTip);
        errorTip.setOnClickListener(this);

        mAdapter = new AlbumDetailSmallAdapter(this);
        mAdapter.setCardChangeListener(mCardChangeListener);

        mPlayerContainer = (RelativeLayout) findViewById(R.id.rl_album_detail_player);
        // A requested reattach puts a new player layout in the container. Otherwise the one in the
        // layout file is used, and if that is missing the saved time and length are reset on the
        // current layout.
        if (needAttach) {
            mPlayerContainer.removeAllViews();
            mPlayerLayout = new VideoPlayerLayout(this);
            mPlayerContainer.addView(mPlayerLayout);
            needAttach = false;
        } else if (findViewById(R.id.vpa_album_detail) != null) {
            mPlayerLayout = (VideoPlayerLayout) findViewById(R.id.vpa_album_detail);
        } else {
            mCurrentTime = 0;
            mVideoLength = 0;
            mPlayerLayout.setCurrentTime(mCurrentTime);
            mPlayerLayout.setVideoLength(mVideoLength);
        }

        mVideoPlayer = VideoPlayer.getInstance();

        mCustomActionBar
                .setActionBarStyle(CustomActionBar.STYLE_ALBUM);
        mCustomActionBar.setLeft(R.drawable.custom_action_bar_back_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        // The sticky layout gives the touch to the list only when the list is scrolled to its top,
        // that is, the first visible row is a real row rather than the header and its top is not
        // above the list edge.
        mStickyLayout
                .setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener() {
                    @Override
                    public boolean giveUpTouchEvent(MotionEvent event) {
                        if (listView.getFirstVisiblePosition() == 0) {
                            View view = listView.getChildAt(0);
                            if (view != null
                                    && view != stickyHeaderLayout) {
                                if (view.getTop() >= 0) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

        chatRoom = mCustomActionBar.getChatRoom();
        chatRoom.setOnClickListener(this);

        chatRoomCover = mCustomActionBar.getChatRoomCover();
        chatRoomCover.setOnClickListener(this);

        chatRoomAvatar = mCustomActionBar.getChatRoomAvatar();
        chatRoomAvatar.setOnClickListener(this);

        // At first creation the operate bar starts hidden at full text size. After a new intent
        // its visibility follows whether the sticky header is still open.
        if (!isOnNewIntent) {
            mOperateLayout.setTextScale(1.0f);
            mOperateLayout.setVisibility(View.INVISIBLE);
            mParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if (mStickyLayout.isOpened()) {
                mOperateLayout.setVisibility(View.VISIBLE);
            } else {
                mTitleTextView.setVisibility(View.INVISIBLE);
            }
        }

        // Header fades with the drag position: at or past range everything is opaque and the
        // buttons are enabled, at zero or less the title and bar are hidden, and between the two
        // the alpha rises linearly.
        mStickyLayout
                .setDragListener(new StickyLayout.OnDragListener() {

                    @Override
                    public void onDrag(int top) {
                        int scroll = 0;
                        // Range is the 16:9 player height for the screen width less the collapsed
                        // header height; for example a width of 1080 gives 607, and with a header
                        // of 100 the range is 507.
                        int range = getResources().getDisplayMetrics().widthPixels * 9 / 16 - mStickyLayout.getHeaderHeight();
                        if (top >= range) {
                            scroll = 255;
                            mSubscribeButton.setEnabled(true);
                            mRecommentButton.setEnabled(true);
                            mDownloadButton.setEnabled(true);
                            mOperateLayout.setVisibility(View.VISIBLE);
                        } else {
                            mSubscribeButton.setEnabled(false);
                            mRecommentButton.setEnabled(false);
                            mDownloadButton.setEnabled(false);
                            if (top <= 0) {
                                scroll = 0;
                                mTitleTextView.setVisibility(View.INVISIBLE);
                                mOperateLayout.setVisibility(View.INVISIBLE);
                            } else {
                                if (mOperateLayout.getVisibility() == View.INVISIBLE) {
                                    mOperateLayout.setVisibility(View.VISIBLE);
                                }
                                mTitleTextView.setVisibility(View.VISIBLE);
                                // With range 507, a top of 253 gives 253 * 255 / 507 = 127, about
                                // half opacity.
                                scroll = top * 255 / range;
                            }
                        }
                        mTitleTextView.setTextColor(Color.argb(scroll, 255, 255, 255));
                        mTitleTextView.setBackgroundColor(Color.argb(scroll, 255, 255, 255));
                        // Text scale runs from 0.5 when fully collapsed to 1.0 when opaque; a
                        // scroll of 127 gives about 0.75.
                        mOperateLayout.setTextScale(0.5f + (float) scroll / 2f / 255f);
                    }
                });

        return false;
    }

    /**
     * Wires the current player layout to this screen: album listener, card listener, expand and
     * back buttons, and the album. It also restores the saved card state when a reattach is
     * pending.
     */
    final void initVideoPlayerLayout(boolean isOnResume) {
        if (isOnResume) {
            mPlayerLayout.setPlayMode(2);
        }

        mPlayerLayout.setAlbumChangeListener(mAlbumIndex, mAlbumChangeListener);
        mPlayerLayout.setVideoType(4);
        mPlayerLayout.setCardChangeListener(mCardChangeListener);
        mPortraitExpand = (ImageButton) mPlayerLayout
                .findViewById(R.id.ib_player_portrait_expand);
        mPortraitExpand.setOnClickListener(this);
        mHeaderBack = (ImageButton) mPlayerLayout
                .findViewById(R.id.ib_player_header_back);
        mHeaderBack.setOnClickListener(this);

        mPlayerLayout.setAlbum(mAlbum);

        String imgUrl = mPlayerLayout.getThumbUrl();
        if (imgUrl == null || imgUrl.length() == 0) {
            mPlayerLayout.showBlackThumb();
        }

        // Runs only while needAttach is still true, so onResume clears the flag after this call.
        // The playing card, resolved info, time and length saved earlier go into the new layout.
        if (needAttach && !mAdapter.isEmpty()) {
            mCard = mAdapter.getItem(mAdapter.getPlayPos());
            if (null != mCard) {
                mPlayerLayout.setCard(mCard);
                mPlayerLayout.setSegInfo(mSegInfo);
                mPlayerLayout.setCurrentTime(mCurrentTime);
                mPlayerLayout.setVideoLength(mVideoLength);
                mPlayerLayout.setCardIndex(mAdapter.getPlayPos());
                mPlayerLayout.setSeekBarEnable(true);
            }
        }

    }

    /**
     * Rebuilds the player if a reattach was requested, creates the bubble pop once, and starts the
     * message executor whenever none is running, because onDestroy shuts it down.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOnNewIntent = false;

        if (needAttach) {
            mPlayerContainer.removeAllViews();
            mPlayerLayout = new VideoPlayerLayout(this);
            initVideoPlayerLayout(true);
            mPlayerContainer.addView(mPlayerLayout);
            needAttach = false;
        }
        if (msgPop == null) {
            initPop();
        }
        // Two fixed-delay jobs share the executor: bubble display starts after 2 s and repeats
        // each 7 s, and message fetching starts at once and repeats each 15 s.
        if (excutor == null || excutor.isShutdown()) {
            msgPop.setVisibility(View.VISIBLE);
            excutor = Executors.newScheduledThreadPool(2);
            showMsgHandle = excutor.scheduleWithFixedDelay(showMsgRunable, 2000, MESSAGE_TIME_STAMP, TimeUnit.MILLISECONDS);
            getDataFuture = excutor.scheduleWithFixedDelay(getLastestMsgRunnable, 0, 15 * 1000, TimeUnit.MILLISECONDS);
        }
        if (isFromChatRoom) {
            isFromChatRoom = false;
        }
    }

    /**
     * Loads the album from the intent and prepares the player. The action check means an intent
     * without the album action loads nothing here.
     */
    @Override
    protected void initData() {
        isAlive = true;
        // Empties the shared card store first, so updateAlbumList compares against cards loaded
        // for this album only.
        CardManager.INSTANCE.clear();

        // show card list
        final Intent intent = getIntent();
        if ("com.kuaina.play.album".equals(intent.getAction())) {
            Album album = (Album) getIntent().getSerializableExtra("album");
            // Player state is reset only when the album differs by id, so reopening the same album
            // keeps its card index and resolved info.
            if (mAlbum == null || mAlbum.id != album.id) {
                mAlbum = album;
                mPlayerLayout.setCardIndex(0);
                mPlayerLayout.setSegInfo(null);
                mPlayerLayout.resetVideoLength();
            }
            setAlbuminfo(mAlbum);
            MessageDispatcher.startPullSession(String.valueOf(mAlbum.id), 0);
            // The notification for this album is cancelled by its id cast to int.
            NotificationHelper.getInstance().cancel((int) mAlbum.id);
            // A missing flag counts as true, so the album details are reloaded unless the caller
            // passed false.
            boolean needRefresh = intent.getBooleanExtra("album_need_refresh", true);
            if (needRefresh) {
                getAlbumInfo(mAlbum.id);
            }
            // Requests the first page of cards through the same listener used for paging.
            loadMoreListener.onLoadMore();
        }
        // After a new intent in landscape, the switch back to portrait is posted 600 ms later on
        // the player layout instead of being done at once.
        if (isOnNewIntent) {
            Configuration newConfig = getResources().getConfiguration();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                initVideoPlayerLayout(true);
            } else {
                mPlayerLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        changeOrientation(Configuration.ORIENTATION_PORTRAIT);
                    }
                }, 600);
            }
        } else {
            initVideoPlayerLayout(true);
        }

        mContentResolver = getContentResolver();
        // Opens that came from a notification carry notifyId and are reported with the album id.
        if (getIntent().hasExtra("notifyId")) {
            DataReportUtils.INSTANCE.reportIdEvent(1, String.valueOf(mAlbum.id));
        }
    }

    /**
     * A subscription state of 0 shows the subscribe drawable; any other value shows the
     * unsubscribe drawable.
     */
    final void setAlbuminfo(Album album) {
        mTitleTextView.setText(album.name);

        albumDesc.setText(album.desc);

        int subImg = 0;
        if (album.isSub == 0) {// 未订阅
            subImg = R.drawable.subscribe_btn_selector;
        } else {// 已经订阅
            subImg = R.drawable.dis_subscribe_btn_selector;
        }
        mOperateLayout.setSubscribeButton(subImg);
    }

    private void getAlbumInfo(long albumId) {
        AlbumManager.INSTANCE.loadAlbum(String.valueOf(albumId),
                new AlbumInfoCallback(this));
    }

    /**
     * Flag 0 shows the network error text, 1 the load-fail text and 2 the no-video text; other
     * values keep the old text but still show the tip.
     */
    final void showErrorTip(int typeFlag, int errorCode) {
        progressBar.setVisibility(View.GONE);
        if (typeFlag == 0) {
            errorTip.setText(R.string.network_error_click_retry);
        } else if (typeFlag == 1) {
            errorTip.setText(R.string.load_fail_click_retry);
        } else if (typeFlag == 2) {
            errorTip.setText(R.string.hasnot_get_video);
        }
        errorTip.setVisibility(View.VISIBLE);
        // Only positive codes are stored, so showErrorTip(0, -1) keeps the code used by the retry
        // tap in onClick.
        if (errorCode > 0) {
            mErrorCode = errorCode;
        }
    }

    /**
     * Decides what a tap on errorTip retries: 0 reloads the album details and 1 requests another
     * page; other values retry nothing.
     */
    private int mErrorCode;

    /**
     * Hides the progress bar, clears isLoadMore and starts an AlbumCardsLoadTask for this
     * activity.
     */
    final void onGetDataError() {
        progressBar.setVisibility(View.GONE);
        isLoadMore = false;
        new AlbumCardsLoadTask(this).execute(new Void[0]);
    }

    private PinnedHeaderRefreshListView.OnLoadMoreListener loadMoreListener = new AlbumLoadMoreListener(this);
    ParsedRequest.ResponseListener<List<Video>>
            refreshResultListener = new AlbumCardsCallback(this);

    public boolean hasPlayed() {
        return hasPlayed;
    }

    /**
     * A tap on the row already playing is ignored once playback has started. A network error
     * reported by MediaUtils blocks any start.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            if ((mCurrentCardIndex != position || !hasPlayed) && !MediaUtils.checkNetworkError(AlbumDetailActivity.this)) {
                playCard(position);
            }
        }
    };

    /**
     * Starts playback of a list position. Positions at or past the adapter count do nothing.
     */
    public void playCard(int position) {
        // For example with 5 cards, position 4 plays and position 5 is ignored.
        if (position <= mAdapter.getCount() - 1) {
            MobclickAgent.onEvent(this, "playVideo", "albumDetail");
            DataReportUtils.INSTANCE.reportFileTransfer(
                    0, 0,
                    mAdapter.getItem(position).videoTitle,
                    mAdapter.getItem(position).videoUrl, "", "", "");
            hasPlayed = true;
            setPlayPos(position);

            mPlayerLayout.resetSeekBar();

            mVideoPlayer.reset();

            // A task still running for an earlier card is cancelled before the new one starts, and
            // onCrackDone also drops results whose url does not match the current card.
            if (null != crackTask) {
                if (crackTask.getStatus() == AsyncTask.Status.RUNNING) {
                    crackTask.cancel(true);
                }
                crackTask = null;
            }
            crackTask = new CrackTask(this, this);
            crackTask.execute(mCard.videoUrl);
        }
    }

    /**
     * Updates the index, adapter highlight and mCard together before the task starts. onCrackDone
     * compares against mCard, so it must be set first.
     */
    private void setPlayPos(final int position) {
        mCurrentCardIndex = position;
        mAdapter.setPlayPos(position);
        mAdapter.notifyDataSetChanged();
        mCard = mAdapter.getItem(position);
        mPlayerLayout.showBlackThumb();
        mPlayerLayout.showLoadInfo(true, 0);

        mPlayerLayout.setCard(mCard);
        mPlayerLayout.resetVideoTime();
        mPlayerLayout.setCardIndex(position);
    }

    /**
     * Ignores the result while paused or when it belongs to another card. Empty fields or an empty
     * url list show an error, and any other result is played with the play count and list updated.
     */
    @Override
    public void onCrackDone(PlayInfo seg) {
        // 视频未播放，解析忽略
        if (mPaused) {
            DebugLog.debug(TAG, "Cancel playback under paused state");
            return;
        } else if (TextUtils.isEmpty(seg.lang) || TextUtils.isEmpty(mCard.videoUrl)) {
            toast(R.string.play_error);
            return;
        } else if (!seg.lang.equals(mCard.videoUrl)) {
            // result belongs to another card, ignore it
            return;
        }

        // An empty url string means nothing can be played, so only the error toast is shown.
        if (seg.trueUrls.length() == 0) {
            toast(R.string.play_error);
        } else {
            mSegInfo = seg;
            mPlayerLayout.play(mSegInfo);
            // The count is raised locally and notifyDataSetChanged redraws the rows to show it.
            mCard.videoPlayNum++;
            mAdapter.notifyDataSetChanged();
            OperationHelper.cancelTask(this, mCard.id);
        }
    }

    /**
     * Detaches the adapter, clears isAlive, stops both scheduled jobs by shutting down the
     * executor, and stops pulling the chat session for the album.
     */
    @Override
    protected void onDestroy() {
        mCurrentTime = 0;
        DebugLog.debug(TAG, "onDestroy");
        listView.setAdapter(null);
        isAlive = false;
        if (excutor != null) {
            excutor.shutdown();
        }
        if (mAlbum != null)
            MessageDispatcher.stopPullSession(String.valueOf(mAlbum.id));
        super.onDestroy();
    }

    /**
     * Dispatches all clicks registered in initView and initVideoPlayerLayout by comparing the view
     * with each stored field.
     */
    @Override
    public void onClick(View v) {
        if (v == chatRoom || v == chatRoomCover || v == chatRoomAvatar) {
            MobclickAgent.onEvent(this, "enterChatRoom", "tucaoIcon");
            SessionActivity.startForChatRoom(this, String.valueOf(mAlbum.id), mAlbum.name, false, false);
            // Opening the chat room clears the shown messages and the last date, so bubbles start
            // again from newer messages.
            lastestDate = 0;
            lastestMsgs.clear();
            DataReportUtils.INSTANCE.reportIdentified(2, mAlbum.name, String.valueOf(mAlbum.id));
            isFromChatRoom = true;
        } else if (v == mSubscribeButton) {
            if (!MediaUtils.checkNetworkAndLogin(this))
                subscribe(mAlbum);
        } else if (v == mRecommentButton) {
            if (!MediaUtils.checkNetworkAndLogin(this))
                recommend(mAlbum);
        } else if (v == mDownloadButton) {
            gotoDownloadActivity(mAlbum);
        } else if (v == errorTip) {

            // Without a network the tip is shown again with code -1, which leaves mErrorCode
            // unchanged for the next tap.
            if (!NetworkUtil.isNetworkAvailable()) {
                showErrorTip(0, -1);
                return;
            }

            // Once there is no more data, a load-fail retry returns before the tip is hidden, so
            // the tip stays on screen.
            if (mErrorCode == 0) {
                getAlbumInfo(mAlbum.id);
            } else if (mErrorCode == 1) {
                if (noMoreData) {
                    return;
                }
                loadMoreListener.onLoadMore();
            }

            errorTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else if (v == mHeaderBack) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else if (v == mPortraitExpand) {
            // Full screen needs at least one card in the list; changeOrientation also checks the
            // player's album size.
            if (mAdapter.getCount() == 0) {
                return;
            }

            MobclickAgent.onEvent(this, "fullScreenPlayer");
            changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Subscribes when the album is not subscribed (isSub 0) and unsubscribes otherwise, with the
     * listener carrying this album.
     */
    private void subscribe(Album album) {
        if (!isSubscribeEnd) {
            return;
        }
        isSubscribeEnd = false;
        AlbumSubscribeListener listener = new AlbumSubscribeListener(this, album);
        boolean subscribe = album.isSub == 0;
        OperationHelper.changeSubscription(this, subscribe, album, listener, false);
    }

    private void recommend(Album album) {
        MobclickAgent.onEvent(this, "recommendAlbum");
        ArrayList<String> temp = new ArrayList<String>();
        List<String> select = new ArrayList<>();
        select.add(String.valueOf(mAlbum.id));
        OperationHelper.deleteItems(this, temp, select, false);
        DataReportUtils.INSTANCE.reportIdentified(7, album.name, String.valueOf(album.id));
    }

    /**
     * With an empty list it only shows a toast that tells a network error apart from a missing
     * video list. Otherwise it pauses playback and opens the download screen.
     */
    private void gotoDownloadActivity(Album album) {
        MobclickAgent.onEvent(this, "clickDownloadAlbum");
        if (mAdapter.getCount() == 0) {
            if (!NetworkUtil.isNetworkAvailable()) {
                toast(R.string.common_network_error);
            } else {
                toast(R.string.hasnot_get_video);
            }
            return;
        }

        if (!mPlayerLayout.isPaused()) {
            mVideoPlayer.forcePause();
            mPlayerLayout.onVideoPause(true);
        }
        Intent intent = new Intent(this, AlbumDownloadActivity.class);
        intent.putExtra("album_id", album.id);
        intent.putExtra("album_name", album.name);
        // Request code 2 is the one onActivityResult checks to refresh the list on return.
        this.startActivityForResult(intent, 2);
    }

    /**
     * Saves position and length for initVideoPlayerLayout to restore into a new player layout.
     */
    @Override
    public void onPause() {
        super.onPause();
        mCurrentTime = mVideoPlayer.getCurrentTime();
        mVideoLength = mVideoPlayer.getVideoLength();
    }

    /**
     * In landscape, back only returns to portrait. In portrait it reports the last played card and
     * the album exit before leaving.
     */
    @Override
    public void onBackPressed() {
        DebugLog.debug(TAG, "onBackPressed");
        if (mPlayerLayout.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.debug(TAG, "Change to portrait orientation");
            changeOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            if (hasPlayed && null != mCard) {
                DataReportUtils.INSTANCE.reportFileTransfer(1, -1, mCard.videoTitle, mCard.videoUrl, "", "", "");
            }
            if (null != mAlbum) {
                DataReportUtils.INSTANCE.reportIdentified(1, mAlbum.name, String.valueOf(mAlbum.id));
            }
            super.onBackPressed();
        }
    }

    /**
     * The player reacts to the change first. The album popup is hidden only while the activity is
     * not finishing, and portrait redraws the list.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (mVideoPlayer != null) {
            mVideoPlayer.onConfigurationChanged(this, newConfig);
            if (!isFinishing()) {
                mPlayerLayout.hideAlbumListPopupWindow();
            }
        }
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == requestCode) {
            updateAlbumList();
        }
    }

    /**
     * Takes the shared card store's list only when it holds more cards than the adapter, for
     * example 25 against 20 after the download screen loaded more.
     */
    private void updateAlbumList() {
        if (mAdapter.getCount() < CardManager.INSTANCE.getCount()) {
            mAdapter.setData(CardManager.INSTANCE.getCards());
        }
    }

    /**
     * Switches the whole layout, not only the player. Landscape hides the action bar, header, list
     * and operate bar and stops the bubble job; portrait shows them again and restarts the bubble
     * job.
     */
    final void changeOrientation(final int screenOrientation) {
        if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
            // No landscape switch while the player has no album cards.
            if (mPlayerLayout.getAlbumSize() == 0) {
                return;
            }
            if (msgPop.isShowing) {
                msgPop.dismiss();
            }
            // Only the bubble job is cancelled; message fetching keeps running on the executor.
            if (showMsgHandle != null && !showMsgHandle.isCancelled()) {
                showMsgHandle.cancel(true);
            }
            mCustomActionBar.setVisibility(View.GONE);
            stickyHeaderLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);

            mOperateLayout.setVisibility(View.INVISIBLE);
            mStickyLayout.setDragable(false);
        } else if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
            // A live executor gets only a new bubble job. A missing or shut-down one is created
            // again with both jobs, as in onResume.
            if (excutor != null && !excutor.isShutdown()) {
                showMsgHandle = excutor.scheduleWithFixedDelay(showMsgRunable, 2000, MESSAGE_TIME_STAMP, TimeUnit.MILLISECONDS);
            } else {
                msgPop.setVisibility(View.VISIBLE);
                excutor = Executors.newScheduledThreadPool(2);
                showMsgHandle = excutor.scheduleWithFixedDelay(showMsgRunable, 2000, MESSAGE_TIME_STAMP, TimeUnit.MILLISECONDS);
                getDataFuture = excutor.scheduleWithFixedDelay(getLastestMsgRunnable, 0, 15 * 1000, TimeUnit.MILLISECONDS);
            }
            mCustomActionBar.setVisibility(View.VISIBLE);
            stickyHeaderLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);

            mOperateLayout.setVisibility(View.VISIBLE);
            mStickyLayout.setDragable(true);
            updateAlbumList();
        }
        mPlayerLayout.setOrientation(screenOrientation);
    }

    /**
     * Places the bubble pop near the top right of the visible window. For a width of 1080, an
     * offset of 40 and a pop width of 300, x is 1080 - 20 - 300 = 760 and y is 40.
     */
    private void initPop() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int x = rect.width() - getResources().getDimensionPixelSize(R.dimen.album_pop_offset_y) / 2 - getResources().getDimensionPixelSize(R.dimen.album_pop_width);
        int y = getResources().getDimensionPixelSize(R.dimen.album_pop_offset_y);
        msgPop = new AlbumMsgPop(this).initWithParent((ViewGroup) mRootView.getRootView(),
                x, y, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps while paused or in landscape only close the bubble instead of
                        // opening the chat room.
                        if (mPaused || mPlayerLayout.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                            msgPop.dismiss();
                            return;
                        }
                        SessionActivity.startForChatRoom(AlbumDetailActivity.this, String.valueOf(mAlbum.id), mAlbum.name, false, false);
                        lastestDate = 0;
                        lastestMsgs.clear();
                        MobclickAgent.onEvent(AlbumDetailActivity.this, "enterChatRoom", "tucaoBubble");
                        DataReportUtils.INSTANCE.reportIdentified(2, mAlbum.name, String.valueOf(mAlbum.id));
                        isFromChatRoom = true;
                    }
                });
        // The album logo is hidden while a bubble shows, so closing the bubble shows it again.
        msgPop.setDismissListenter(new AlbumMsgPop.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPlayerLayout.setAlbumLogoVisible(View.VISIBLE);
            }
        });

    }

    /**
     * Runs on the UI thread for messages posted by showMsgRunable from the executor threads.
     */
    public WeakHandler<AlbumDetailActivity> roomMsgHandler = new WeakHandler<AlbumDetailActivity>(this) {

        @Override
        protected void handleMessage(AlbumDetailActivity context, Message msg) {
            // Both codes are dropped unless the pop exists, the header is open, the video is
            // playing and no bubble is on screen. While a bubble shows, even the avatar update is
            // skipped.
            if (msgPop == null || mStickyLayout == null || !mStickyLayout.isOpened() || mVideoPlayer == null
                    || !mVideoPlayer.isPlaying() || context.msgPop.isShown()
                    ) {
                return;
            }
            switch (msg.what) {
                case SHOW_MSG:
                    ArrayList<DmMessage> msgs = (ArrayList<DmMessage>) msg.obj;
                    // The first message's id, parsed as a long, becomes lastestDate.
                    if (msgs.size() > 0) {
                        // The first message's msgId must parse as a long, or parsing throws
                        // here.
                        lastestDate = Long.parseLong(msgs.get(0).msgId);
                        // The received messages go into the queue, and the whole queue is handed
                        // to the pop.
                        lastestMsgs.addAll(msgs);
                        if (mStickyLayout.isOpened()) {
                            msgPop.show(lastestMsgs);
                            mPlayerLayout.setAlbumLogoVisible(View.GONE);
                        }
                    }
                    break;
                case SHOW_AVATAR:
                    int orientation = mPlayerLayout.getOrientation();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    mPlayerLayout.setAlbumLogoVisible(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    private Runnable getLastestMsgRunnable = new AlbumLatestDateLoader(this);

    private ScheduledExecutorService excutor = null;
    private Future<?> showMsgHandle;
    ParsedRequest.ResponseParser<ArrayList<DmMessage>>
            parseListener = new AlbumMessagesParser(this);

    boolean isFromChatRoom = false;
    private ImageView chatRoom;
    private ImageView chatRoomCover;
    ImageView chatRoomAvatar;


    /**
     * Shared between the executor threads that fill it and roomMsgHandler. A blocking queue keeps
     * those calls thread-safe.
     */
    LinkedBlockingQueue<DmMessage> lastestMsgs = new LinkedBlockingQueue<DmMessage>();
    /**
     * Parsed id of the newest message shown; opening the chat room resets it to 0.
     */
    long lastestDate = 0;
    /**
     * Runs on the executor, not the UI thread, so it only posts messages. Each run asks for the
     * avatar and moves at most one queued message to the handler.
     */
    private Runnable showMsgRunable = new Runnable() {

        @Override
        public void run() {
            // 显示头像
            roomMsgHandler.sendEmptyMessage(SHOW_AVATAR);
            // poll can still return null if another thread empties the queue after the isEmpty
            // check, hence the null check.
            if (!lastestMsgs.isEmpty()) {
                DmMessage msg = lastestMsgs.poll();
                if (msg == null)
                    return;
                ArrayList<DmMessage> msgs = new ArrayList<DmMessage>();
                msgs.add(msg);
                Message msgObj = roomMsgHandler.obtainMessage(SHOW_MSG);
                msgObj.obj = msgs;
                roomMsgHandler.sendMessage(msgObj);
            }
        }
    };
}
