/*
 * Shows one of three paged lists for a user profile, picked by pager index: 0 for fans, 1 for
 * recommended cards and 2 for subscriptions. onFinishInflate wires the pull-to-refresh layout, the
 * list and the empty and error views. setParams must then run, because it stores the listeners and
 * creates, for the chosen index, the adapter and response listener. onRefresh and the load-more
 * listener both call getDataFromServer, which pages with mOffset and mLimit. The set*Data methods
 * either replace or append rows, switch the empty views, turn load-more on or off, and advance
 * mOffset. Failures go to onGetDataError, which shows a tip or toast and, on the user's own
 * profile, starts a local-load task.
 */
package com.brivanix.zapya.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.FeedEntry;
import com.brivanix.library.object.UserInfo;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.activity.RecommendActivity;
import com.brivanix.zapya.adapter.ProfileFansAdapter;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.adapter.ProfileSubscribeAdapter;
import com.brivanix.zapya.callback.BottomDialogListener;
import com.brivanix.zapya.callback.BottomActionListener;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.callback.RecommendItemViewListener;
import com.brivanix.zapya.callback.RelationStore;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.notification.NewFansNotification;
import com.brivanix.zapya.util.OperationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerView extends RelativeLayout {
    
    /**
     * Paging offset sent with every request. onRefresh resets it to 0, and each result sets it to
     * the adapter's row count, so with mLimit 20 the second page asks from 20.
     */
    int mOffset = 0;
    int mLimit = 20;
    /**
     * True while a refresh request is pending. onRefresh ignores calls while it is set, and each
     * result uses it to choose between replacing and appending rows.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;
    /**
     * Set when a page returns fewer than mLimit rows; only onRefresh clears it again.
     */
    boolean noMoreData = false;
    /**
     * When true, each result page is also handed to a background save task, failures start a
     * local-load task, and an empty recommend page shows the add-recommend layout.
     */
    private boolean isFromMe;
    private String mUserId;
    /**
     * 0 = fans, 1 = recommends, 2 = subscriptions; any other value creates no adapter and sends no
     * request.
     */
    private int mPagerIndex;
    /**
     * Once set by setFragmentDestroyed, every data and error callback in this class returns at
     * once.
     */
    private boolean isFragmentDestroyed = false;
    
    ProfileListener mProfileChangeListener;
    BottomDialogListener mBottomDialogtListener;
    private BottomActionListener mBottomActionListener;
    private RecommendItemViewListener mRecommendDialogListener;
    private RelationStore mRelationChangeListener;
    
    ProgressBar progressBar;
    private View commonEmptyLayout;
    private TextView commonEmptyTip;
    View myRecommendEmptyLayout;
    TextView errorTip;
    
    private PtrClassicFrameLayout listViewLayout;
    PinnedHeaderRefreshListView listView;
    /**
     * Built at field initialisation with this view, so it exists before onFinishInflate registers
     * it on the list.
     */
    private PinnedHeaderRefreshListView.OnLoadMoreListener loadMoreListener = new ProfileLoadMoreListener(
            this);
    
    ProfileFansAdapter mFansAdapter;
    ProfileSubscribeAdapter mSubscribeAdapter;
    ProfileRecommendAdapter mRecommendAdapter;
    
    View collectSuccessView;
    TextView collectSuccessTip;
    
    ContentResolver mContentResolver;
    /**
     * Only the listener matching mPagerIndex is created by initPager; the other two stay null.
     */
    private ParsedRequest.ResponseListener<List<UserInfo>> mFansResultListener;
    private ParsedRequest.ResponseListener<List<Video>> mRecommResultListener;
    private ParsedRequest.ResponseListener<List<FeedEntry>> mSubscribeResultListener;
    
    public ProfilePagerView(Context context) {
        super(context);
    }
    
    public ProfilePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ProfilePagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        listViewLayout = (PtrClassicFrameLayout) findViewById(R.id.listViewLayout);
        listViewLayout.setLastUpdateTimeRelateObject(this);
        listViewLayout.setPtrHandler(new ProfilePagerRefreshListener(this));
        // The header must be pulled to 1.2 times its height to trigger a refresh; resistance 1.7
        // damps the drag, and the close durations are in milliseconds.
        listViewLayout.setResistance(1.7f);
        listViewLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        listViewLayout.setDurationToClose(200);
        listViewLayout.setDurationToCloseHeader(1000);
        listViewLayout.setPullToRefresh(false);
        listViewLayout.setKeepHeaderWhenRefresh(true);
        listViewLayout.setInterceptEventWhileWorking(true);
        
        listView = (PinnedHeaderRefreshListView) findViewById(R.id.listView);
        // Pauses image loading while scrolling and flinging, and forwards scroll events to
        // listView itself.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                listView));
        // The list's own refresh is disabled because the surrounding PtrClassicFrameLayout handles
        // pull-to-refresh; the list only handles load-more.
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(loadMoreListener, true, true);
        
        progressBar = (ProgressBar) findViewById(R.id.progress);
        
        myRecommendEmptyLayout = findViewById(R.id.myRecommendEmptyLayout);
        // A tap on the own-profile empty recommend layout logs an analytics event and opens
        // RecommendActivity.
        myRecommendEmptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ProfilePagerView.this.getContext(),
                        "clickProfileAddRecommend");
                Intent intent = new Intent(ProfilePagerView.this.getContext(),
                        RecommendActivity.class);
                ProfilePagerView.this.getContext().startActivity(intent);
            }
        });
        
        commonEmptyLayout = findViewById(R.id.commonEmptyLayout);
        commonEmptyTip = (TextView) findViewById(R.id.commonEmptyTip);
        
        errorTip = (TextView) findViewById(R.id.errorTip);
        errorTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline, the tip stays visible with retry text; otherwise it is swapped
                // for the spinner and a full refresh begins.
                if (!NetworkUtil.isNetworkAvailable()) {
                    errorTip.setText(R.string.network_error_click_retry);
                } else {
                    errorTip.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    onRefresh();
                }
            }
        });
        
        collectSuccessView = findViewById(R.id.collectSuccessView);
        collectSuccessTip = (TextView) findViewById(R.id.collectSuccessTip);
    }
    
    /**
     * Must be called after inflation, since initPager writes to commonEmptyTip, and before
     * onRefresh or refreshDataFirst, which use the adapters and listeners created here.
     */
    public void setParams(int position, boolean isFromMe, String userId, ProfileListener listener,
            RelationStore relationChangeListener, BottomDialogListener bottomDialogtListener,
            BottomActionListener bottomActionListener, RecommendItemViewListener recommendDialogListener) {
        mPagerIndex = position;
        this.isFromMe = isFromMe;
        mUserId = userId;
        mProfileChangeListener = listener;
        mRelationChangeListener = relationChangeListener;
        mBottomDialogtListener = bottomDialogtListener;
        mBottomActionListener = bottomActionListener;
        mRecommendDialogListener = recommendDialogListener;
        
        initPager(mPagerIndex);
    }
    
    public void initPager(int position) {
        if (position == 0) {
            commonEmptyTip.setText(R.string.has_no_fans);
            mFansAdapter = new ProfileFansAdapter(getContext(), mProfileChangeListener,
                    mRelationChangeListener, isFromMe);
            mFansResultListener = new FansDataCallback(this);
        } else if (position == 1) {
            mRecommendAdapter = new ProfileRecommendAdapter(getContext(), isFromMe,
                    mBottomDialogtListener, mBottomActionListener, mRecommendDialogListener);
            mRecommResultListener = new RecommendDataCallback(this);
        } else if (position == 2) {
            // The subscriptions page has its own empty text. For index 1, setRecommendsData sets
            // this text only when needed.
            commonEmptyTip.setText(R.string.has_no_subscribe);
            mSubscribeAdapter = new ProfileSubscribeAdapter(getContext(), mProfileChangeListener,
                    mRelationChangeListener, isFromMe);
            mSubscribeResultListener = new ProfileSubsCallback(this);
        }
        
        // Set for every index, including values outside 0 to 2.
        mContentResolver = getContext().getContentResolver();
    }
    
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            // A refresh restarts paging from 0 and clears the end-of-data flag, so load-more can
            // work again.
            noMoreData = false;
            mOffset = 0;
            listView.refresh();
            getDataFromServer();
        }
    }
    
    /**
     * Refresh and load-more share this path; they differ only in mOffset, which is 0 on refresh.
     */
    final void getDataFromServer() {
        if (mPagerIndex == 0) {
            ProfileApi.getInstance().getFans(mUserId, mOffset, mLimit, mFansResultListener);
        } else if (mPagerIndex == 1) {
            ProfileApi.getInstance().getCards(mUserId, mOffset, mLimit, mRecommResultListener);
        } else if (mPagerIndex == 2) {
            ProfileApi.getInstance().getSubs(mUserId, mOffset, mLimit, mSubscribeResultListener);
        }
    }
    
    /** 
     * loads the current page when it has no data and no empty view is shown
     */
    public void refreshDataFirst() {
        if (mPagerIndex == 0) {
            if (mFansAdapter.getCount() == 0 && commonEmptyLayout.getVisibility() != View.VISIBLE) {
                onRefresh();
            } else if (mFansAdapter.getCount() != 0) {
                // Rows already exist, so they are only redrawn without a new request.
                mFansAdapter.notifyDataSetChanged();
            }
        } else if (mPagerIndex == 1) {
            // The recommend page has two possible empty views, so both must be hidden before it
            // fetches. No redraw branch exists here.
            if (mRecommendAdapter.getDataCount() == 0
                    && myRecommendEmptyLayout.getVisibility() != View.VISIBLE
                    && commonEmptyLayout.getVisibility() != View.VISIBLE) {
                onRefresh();
            }
        } else if (mPagerIndex == 2) {
            if (mSubscribeAdapter.getCount() == 0
                    && commonEmptyLayout.getVisibility() != View.VISIBLE) {
                onRefresh();
            } else if (mSubscribeAdapter.getCount() != 0) {
                mSubscribeAdapter.notifyDataSetChanged();
            }
        }
    }
    
    final void setFansData(final List<UserInfo> list) {
        if (isFragmentDestroyed) {
            return;
        }
        progressBar.setVisibility(GONE);
        errorTip.setVisibility(GONE);
        // The empty view appears only when the first page is empty; an empty later page leaves the
        // existing rows shown.
        if (list.size() == 0 && mOffset == 0) {
            commonEmptyLayout.setVisibility(VISIBLE);
        } else {
            commonEmptyLayout.setVisibility(GONE);
        }
        // set list data and refresh profile
        if (isRefresh) {
            isRefresh = false;
            // A refresh of the fans list clears the new-fans count through NewFansNotification and
            // the profile listener. The adapter's own count is cleared only when it already holds
            // rows.
            clearNewFans();
            if (mFansAdapter.getCount() != 0) {
                mFansAdapter.cleanNewFansNum();
            }
            mFansAdapter.setData(list);
            listViewLayout.refreshComplete();
            refreshProfile(0);
        } else {
            isLoadMore = false;
            mFansAdapter.addData(list);
            listView.onLoadMoreComplete();
        }
        // The adapter is attached only for the first page, while mOffset is still 0, because the
        // offset update comes last. Load-more pages reuse the attached adapter.
        if (mOffset == 0) {
            listView.setAdapter(mFansAdapter);
        }
        // For example, 12 rows against mLimit 20 marks the end and turns load-more off; a full
        // page of 20 keeps it on.
        if (list.size() < mLimit) {
            noMoreData = true;
            listView.setLoadMoreEnable(false);
        } else {
            listView.setLoadMoreEnable(true);
        }
        
        if (isFromMe) {
            // The page goes to ProfileSaveTask on a new thread, so the UI thread does not wait for
            // it.
            new Thread(new ProfileSaveTask(this, list)).start();
        }
        
        // After a refresh of 20 and one load-more of 20, this gives 40, which the next request
        // uses as its offset.
        mOffset = mFansAdapter.getCount();
    }
    
    final void setRecommendsData(final List<Video> list) {
        if (isFragmentDestroyed) {
            return;
        }
        progressBar.setVisibility(GONE);
        errorTip.setVisibility(GONE);
        if (list.size() == 0 && mOffset == 0) {
            // The user's own empty list shows the add-recommend layout, whose tap opens
            // RecommendActivity. Another user's empty list shows the common layout with other-user
            // text.
            if (isFromMe) {
                myRecommendEmptyLayout.setVisibility(VISIBLE);
            } else {
                commonEmptyTip.setText(R.string.other_user_has_no_recommend_tip);
                commonEmptyLayout.setVisibility(VISIBLE);
            }
        } else {
            myRecommendEmptyLayout.setVisibility(GONE);
            commonEmptyLayout.setVisibility(GONE);
        }
        // set list data and refresh userInfo
        if (isRefresh) {
            isRefresh = false;
            mRecommendAdapter.setData(list);
            listViewLayout.refreshComplete();
            refreshProfile(1);
            // A refresh replaces the card list, so an active multi-select is cancelled and the
            // bottom dialog listener hides the bar to match.
            if (mRecommendAdapter.isMultiSelectMode) {
                mRecommendAdapter.cancelMultiSelectMode();
                mBottomDialogtListener.onHideBottomBar();
            }
        } else {
            isLoadMore = false;
            mRecommendAdapter.addData(list);
            listView.onLoadMoreComplete();
        }
        if (mOffset == 0) {
            listView.setAdapter(mRecommendAdapter);
        }
        if (list.size() < mLimit) {
            noMoreData = true;
            listView.setLoadMoreEnable(false);
        } else {
            listView.setLoadMoreEnable(true);
        }
        
        if (isFromMe) {
            new Thread(new CardSaveTask(this, list)).start();
        }
        
        // Counted with getDataCount, the same measure that getDataSize and refreshDataFirst use
        // for this page.
        mOffset = mRecommendAdapter.getDataCount();
    }
    
    final void setSubsData(final List<FeedEntry> list) {
        if (isFragmentDestroyed) {
            return;
        }
        progressBar.setVisibility(GONE);
        errorTip.setVisibility(GONE);
        if (list.size() == 0 && mOffset == 0) {
            commonEmptyLayout.setVisibility(VISIBLE);
        } else {
            commonEmptyLayout.setVisibility(GONE);
        }
        if (isRefresh) {
            isRefresh = false;
            mSubscribeAdapter.setData(list);
            listViewLayout.refreshComplete();
            refreshProfile(2);
        } else {
            isLoadMore = false;
            mSubscribeAdapter.addData(list);
            listView.onLoadMoreComplete();
        }
        if (mOffset == 0) {
            listView.setAdapter(mSubscribeAdapter);
        }
        if (list.size() < mLimit) {
            noMoreData = true;
            listView.setLoadMoreEnable(false);
        } else {
            listView.setLoadMoreEnable(true);
        }
        
        if (isFromMe) {
            new Thread(new ProfileCardReplaceTask(this, list)).start();
        }
        
        mOffset = mSubscribeAdapter.getCount();
    }
    
    public void onGetDataError() {
        if (isFragmentDestroyed) {
            return;
        }
        progressBar.setVisibility(GONE);
        // Offline with no rows shows the retry tip. Offline with rows shows a toast during a
        // refresh or on another user's profile. Online, an empty list gets the load-fail tip and a
        // non-empty one a toast.
        if (!NetworkUtil.isNetworkAvailable()) {
            if (getDataSize() == 0) {
                errorTip.setText(R.string.network_error_click_retry);
                errorTip.setVisibility(VISIBLE);
            } else if (isRefresh
                    || (!isRefresh && isFromMe == false)) {
                ToastUtil.show(R.string.common_network_error);
            }
        } else {
            if (getDataSize() == 0) {
                errorTip.setText(R.string.load_fail_click_retry);
                errorTip.setVisibility(VISIBLE);
            } else {
                ToastUtil.show(R.string.load_fail);
            }
        }
        
        // Runs before the flags below are cleared, and does nothing unless the profile is the
        // user's own.
        showLocalData();
        
        if (isRefresh) {
            isRefresh = false;
            // After a failed refresh, paging continues after the rows already shown; for example,
            // 20 existing rows give offset 20.
            mOffset = getDataSize();
            listViewLayout.refreshComplete();
        } else {
            isLoadMore = false;
            listView.onLoadMoreComplete();
        }
    }
    
    private void showLocalData() {
        if (isFromMe) {
            switch (mPagerIndex) {
            case 0:
                showLocalFans();
                break;
            case 1:
                showLocalRecommend();
                break;
            case 2:
                showLocalSubscribes();
                break;
            }
        }
    }
    
    private void showLocalFans() {
        new FansLoadTask(this).execute();
    }
    
    private void showLocalRecommend() {
        new RecommendLoadTask(this).execute();
    }
    
    private void showLocalSubscribes() {
        new SubscribeLoadTask(this).execute();
    }
    
    /**
     * Returns the row count of the active page's adapter, or 0 for an index outside 0 to 2.
     */
    private int getDataSize() {
        int size = 0;
        switch (mPagerIndex) {
        case 0:
            size = mFansAdapter.getCount();
            break;
        case 1:
            size = mRecommendAdapter.getDataCount();
            break;
        case 2:
            size = mSubscribeAdapter.getCount();
            break;
        }
        return size;
    }

    /**
     * Refetches the profile under a request tag equal to ProfileActivity's simple name; position
     * tells the callback which page asked.
     */
    final void refreshProfile(int position) {
        ProfileApi.getInstance().fetchProfile(ProfileActivity.class.getSimpleName(), mUserId,
                new ProfileLoadCallback(this, position));
    }
    
    public void cancelMultiSelectMode() {
        mRecommendAdapter.cancelMultiSelectMode();
    }
    
    public void deleteCards() {
        // Does nothing when no card is selected in multi-select mode.
        if (!mRecommendAdapter.hasSelected()) {
            return;
        }
        RecommendDeleteCallback callback = new RecommendDeleteCallback(this);
        OperationHelper.batchOperate(getContext(), mRecommendAdapter.getDeleteCardIds(), callback);
    }
    
    public void deleteCard(final Video card) {
        RecommendCardDeleteCallback callback = new RecommendCardDeleteCallback(this, card);
        // A single delete goes through the same batch operation, with a list of one id.
        List<Long> ids = new ArrayList<Long>();
        ids.add(card.id);
        OperationHelper.batchOperate(getContext(), ids, callback);
    }

    public void collectCard(final ProfileRecommendAdapter.RecommendCell cell) {
        RecommendCollectCallback callback = new RecommendCollectCallback(this, cell);
        OperationHelper.startTask(getContext(), true, cell.card, callback, true, false);
    }

    public void refreshFans() {
        onRefresh();
    }
    
    public void setNewFansNum(int num) {
        // The fans adapter exists only when the view was set up for index 0.
        if (mFansAdapter != null) {
            mFansAdapter.setNewFansNum(num);
        }
    }
    
    // clear new fans count and notify the profile listener
    private void clearNewFans() {
        NewFansNotification.clearNewFansCount();
        mProfileChangeListener.onNewFansCleared();
    }
    
    public void notifyRecommmendList() {
        // The recommend adapter exists only for index 1.
        if (mRecommendAdapter != null) {
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    public void setFragmentDestroyed() {
        isFragmentDestroyed = true;
        // Detaching the adapter, together with the flag, stops later responses from touching this
        // view's list.
        listView.setAdapter(null);
    }
    
}
