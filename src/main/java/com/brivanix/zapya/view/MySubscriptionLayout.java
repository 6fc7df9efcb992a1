/*
 * Shows the user's subscribed video cards as a list that refreshes on a pull gesture and loads
 * more pages on scroll. Pages of up to 30 cards come from CardManager through two PageCallback
 * instances, one for refresh and one for load-more. A successful page goes to setData, which fills
 * the adapter and hands the cards to worker threads. A failed page goes to onResultError, which
 * rebuilds the same page from rows in the subscription content provider. Both paths share and
 * recompute mOffset, noMore and loadMoring, and they switch visibility among the card list, an
 * empty layout and a no-network view.
 */
package com.brivanix.zapya.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.adapter.ListBigCardsAdapter;
import com.brivanix.zapya.callback.IndexSelectionListener;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.NetworkFragmentListener;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The list view calls onLoadMore on this layout when the user scrolls near the bottom, once
 * setOnLoadMoreListener has registered it.
 */
public class MySubscriptionLayout extends LinearLayout implements PinnedHeaderRefreshListView.OnLoadMoreListener {

    private static final String TAG = MySubscriptionLayout.class.getSimpleName();
    NetworkFragmentListener mListener;
    public PtrClassicFrameLayout subscriptionListLayout;
    private PtrClassicFrameLayout emptyLayout;
    public ListBigCardsAdapter mAdapter;
    public PinnedHeaderRefreshListView subscriptionListView;
    /**
     * Equals the adapter's card count after each page. It is the server offset for the next
     * request and the number of saved rows skipped by the offline load-more fallback. Only
     * refreshData sets it back to 0.
     */
    private int mOffset = 0;
    private final int mLimit = 30;
    private RelativeLayout noNetworkView;
    private RelativeLayout watchVideoLayout;
    private ResponseListener<CardManager.CardListResult> mRefreshListener;
    private ResponseListener<CardManager.CardListResult> mLoadMoreListener;
    /**
     * True while a load-more request is pending. It is cleared only in the load-more branches of
     * setData and onResultError, so repeated bottom scrolls cannot start overlapping requests.
     */
    private boolean loadMoring = false;
    /**
     * Set when a page returns fewer than mLimit cards. The next loadMoreData call then shows a
     * toast instead of requesting.
     */
    private boolean noMore = false;

    Context mContext;
    /**
     * Stays true until the first page, from either the server or the fallback, has been handled.
     * This keeps a failed first load from switching to the no-network view.
     */
    private boolean isFirst = true;
    ContentResolver mContextResolver;

    /**
     * Passed to AlbumDetailActivity together with the clicked position when an inactive card is
     * opened.
     */
    IndexSelectionListener mAlbumChangeListener = new SubscriptionCardListener(this);

    CardChangeListener mCardChangeListener = new SubscriptionCardEventListener(this);


    /**
     * mContextResolver is assigned after initView, which is fine because it is used only in
     * response callbacks that come later.
     */
    public MySubscriptionLayout(Context context, NetworkFragmentListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        initView();
        mContextResolver = mContext.getContentResolver();
    }

    private void initView() {
        inflate(getContext(), R.layout.list_subscription_layout, this);
        subscriptionListLayout = (PtrClassicFrameLayout) findViewById(R.id.subs_list_layout);
        subscriptionListLayout.setLastUpdateTimeRelateObject(this);
        subscriptionListLayout.setPtrHandler(new SubscriptionRefreshListener(this));
        // The header must be pulled 1.2 times its height to refresh. Because pull-to-refresh is
        // off, the refresh starts when the user releases, not while pulling. emptyLayout gets
        // identical settings below.
        subscriptionListLayout.setResistance(1.7f);
        subscriptionListLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        subscriptionListLayout.setDurationToClose(200);
        subscriptionListLayout.setDurationToCloseHeader(1000);
        subscriptionListLayout.setPullToRefresh(false);
        subscriptionListLayout.setKeepHeaderWhenRefresh(true);
        mAdapter = new ListBigCardsAdapter(mContext);
        mAdapter.setListType(ListBigCardsAdapter.TYPE_MY_SUBSCRIBE);
        subscriptionListView = (PinnedHeaderRefreshListView) findViewById(R.id.subscription_list);
        subscriptionListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, subscriptionListView));
        // The footer is added before setAdapter, which older ListView versions require.
        subscriptionListView.addFooterView(MediaUtils.createListFooterSubs(), null, false);
        subscriptionListView.setAdapter(mAdapter);
        subscriptionListView.setOnLoadMoreListener(this, true, false);
        subscriptionListView.setRefreshable(false);
        subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An inactive card opens its album: an Album is built from the card's album
                // fields, and the click position is registered so the detail screen can report
                // changes for that row.
                if (!mAdapter.getItem(position).isActive()) {
                    Video videoCard = mAdapter.getItem(position);
                    Album tmpAlbum = new Album(videoCard.albumId, videoCard.albumName, videoCard.albumDesc, videoCard.isSub);
                    AlbumDetailActivity.setAlbumChangeListener(position, mAlbumChangeListener);
                    AlbumDetailActivity.startPlayFromAlbum(mContext, tmpAlbum, true);
                } else {
                    // For an active card, nothing is played when the network check reports an
                    // error.
                    if (MediaUtils.checkNetworkError(mContext)) {
                        return;
                    }
                    VideoPlayerActivity.setCardChangeListener(mCardChangeListener);
                    VideoPlayerActivity.startPlayFromCard(mContext, mAdapter.getItem(position));
                    MobclickAgent.onEvent(getContext(), "playVideo", "mySubscribe");
                    DataReportUtils.INSTANCE.reportFileTransfer(0,
                            1, mAdapter.getItem(position).videoTitle, mAdapter.getItem(position).videoUrl, "", "", "");
                }
            }
        });
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network_layout);
        watchVideoLayout = (RelativeLayout) findViewById(R.id.watch_video_layout);
        watchVideoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.goToDownloadFragment();
            }
        });
        emptyLayout = (PtrClassicFrameLayout) findViewById(R.id.commonEmptyLayout);
        emptyLayout.setLastUpdateTimeRelateObject(this);
        emptyLayout.setPtrHandler(new SubscriptionPullListener(this));
        emptyLayout.setResistance(1.7f);
        emptyLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        emptyLayout.setDurationToClose(200);
        emptyLayout.setDurationToCloseHeader(1000);
        emptyLayout.setPullToRefresh(false);
        emptyLayout.setKeepHeaderWhenRefresh(true);
        // A refresh callback and a load-more callback are created once and reused. Their flag
        // decides which branch of setData or onResultError runs.
        mRefreshListener = new PageCallback(true);
        mLoadMoreListener = new PageCallback(false);
    }

    /**
     * The refresh argument is sent as false from both refreshData and loadMoreData. Only mOffset
     * distinguishes a first page from a later one.
     */
    private void getDataFromServer(ResponseListener<CardManager.CardListResult> listener, boolean refresh) {
        CardManager.INSTANCE.getSubscribedCards(mOffset, mLimit, listener, refresh);
    }

    /**
     * When GlobalState.isReady() is true, the empty layout is shown and its header is closed.
     * Otherwise the list is shown and SubscriptionAutoRefreshTask is posted to run 100 ms later.
     */
    public void onRefresh() {
        if (GlobalState.isReady()) {
            emptyLayout.setVisibility(View.VISIBLE);
            subscriptionListLayout.setVisibility(View.GONE);
            emptyLayout.refreshComplete();
        } else {
            emptyLayout.setVisibility(View.GONE);
            subscriptionListLayout.setVisibility(View.VISIBLE);
            subscriptionListLayout.postDelayed(new SubscriptionAutoRefreshTask(this), 100);
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * Clears noMore and the offset so the request asks for the first page, with results routed to
     * the refresh branch.
     */
    protected void refreshData() {
        noMore = false;
        mOffset = 0;
        getDataFromServer(mRefreshListener, false);
    }

    /**
     * 加载更多
     */
    protected void loadMoreData() {
        // Drops the call while a load-more request is still pending.
        if (loadMoring) {
            return;
        }
        if (!noMore) {
            loadMoring = true;
            getDataFromServer(mLoadMoreListener, false);
        } else {
            // Load-more is disabled here, not in setData, so the list stops asking only after the
            // user reaches the end.
            subscriptionListView.setLoadMoreEnable(false);
            ToastUtil.showToast(R.string.pull_to_load_more_no_more);
        }
    }

    /**
     * The firstPage argument receives the callback's isCacheData flag.
     */
    public void setData(CardManager.CardListResult cardListResult, boolean refresh, boolean firstPage) {
        if (refresh) {
            // A refresh deletes all saved subscription rows before the new page is used, even when
            // that page is empty.
            mContextResolver.delete(CardProvider.SUBS_CONTENT_URI, null, null);
            if (cardListResult.items.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                subscriptionListLayout.setVisibility(View.GONE);
                emptyLayout.refreshComplete();
            } else {
                emptyLayout.setVisibility(View.GONE);
                subscriptionListLayout.setVisibility(View.VISIBLE);
                mAdapter.setCards(cardListResult);
                // The refreshed page goes to SubscriptionCardInserter on a new thread, so the UI
                // thread does not wait for it. Load-more pages go to SubscriptionCardSaver the
                // same way.
                new Thread(new SubscriptionCardInserter(this, cardListResult)).start();
            }
            subscriptionListLayout.refreshComplete();
        } else {
            mAdapter.addCards(cardListResult);
            new Thread(new SubscriptionCardSaver(this, cardListResult)).start();
            subscriptionListView.onLoadMoreComplete();
            loadMoring = false;
        }
        // Example: a refresh returning 30 cards gives offset 30, and a following load-more
        // returning 12 gives offset 42.
        mOffset = mAdapter.getCount();
        DebugLog.debug(TAG, "offset: " + mOffset);

        // A page of 30 with hasData true keeps paging open. A page of 12, or any page with hasData
        // false, sets noMore.
        if (cardListResult.hasData && cardListResult.items.size() >= mLimit) {
            noMore = false;
            subscriptionListView.setLoadMoreEnable(true);
        } else {
            noMore = true;
        }
        isFirst = false;
    }

    /**
     * Rebuilds the failed page from saved rows in the subscription content provider. Any exception
     * while reading, including a null cursor, is caught, and only the cards read so far are shown.
     */
    public void onResultError(boolean refresh) {
        int i = 0;
        if (refresh) {
            CardManager.CardListResult resultList = new CardManager.CardListResult();
            Cursor cursor = mContextResolver.query(CardProvider.SUBS_CONTENT_URI, null, null, null, null);
            try {
                cursor.moveToFirst();
                // A refresh reads at most mLimit rows, starting from the first saved row.
                while (!cursor.isAfterLast() && i < mLimit) {
                    Video card = new Video();
                    card.loadFromCursor(cursor);
                    resultList.items.add(card);
                    i++;
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mAdapter.setCards(resultList);
            subscriptionListLayout.refreshComplete();
        } else {
            // loadMoring is cleared first so a later scroll can retry even if reading the saved
            // rows fails.
            loadMoring = false;
            CardManager.CardListResult resultList = new CardManager.CardListResult();
            Cursor cursor = mContextResolver.query(CardProvider.SUBS_CONTENT_URI, null, null, null, null);
            try {
                cursor.moveToFirst();
                // Skips rows already shown. With mOffset 30, moveToFirst followed by move(30)
                // lands on the 31st row. If fewer rows exist, the cursor is past the end and the
                // loop reads nothing.
                cursor.move(mOffset);
                while (!cursor.isAfterLast() && i < mLimit) {
                    Video card = new Video();
                    card.loadFromCursor(cursor);
                    resultList.items.add(card);
                    i++;
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mAdapter.addCards(resultList);
            subscriptionListView.onLoadMoreComplete();
        }
        // i counts the rows actually read, so a partial page from the saved rows ends paging just
        // as a short server page does.
        if (i < mLimit) {
            noMore = true;
        } else {
            noMore = false;
            subscriptionListView.setLoadMoreEnable(true);
        }
        mOffset = mAdapter.getCount();
        DebugLog.debug(TAG, "offset: " + mOffset);
        // Shows the empty layout only when neither the server nor the saved rows produced any
        // card.
        if (mAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            subscriptionListLayout.setVisibility(View.GONE);
            emptyLayout.refreshComplete();
        }
        // After the first load, a failure while offline hides the list, shows the no-network view
        // and tells the listener the network is down.
        if (!isFirst && !NetworkUtil.isNetworkAvailable()) {
            subscriptionListLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            mListener.setNetwork(false);
        }
        isFirst = false;
    }

    /**
     * Adapts CardManager responses to this layout, and the refresh flag fixed at construction
     * picks the branch.
     */
    class PageCallback implements ResponseListener<CardManager.CardListResult> {

        private boolean refresh = true;

        public PageCallback(boolean refresh) {
            this.refresh = refresh;
        }

        public void handleData(CardManager.CardListResult data, String url, boolean isCacheData) {
            DebugLog.debug(TAG, "get att success:" + url);
            // The isCacheData value is passed into setData's firstPage parameter.
            setData(data, refresh, isCacheData);
        }

        @Override
        public void onSuccess(CardManager.CardListResult data, String url, boolean isCacheData) {
            handleData(data, url, isCacheData);
        }

        @Override
        public void onError(String url, VolleyError error) {
            DebugLog.error(TAG, "get att failed:" + error);
            onResultError(refresh);
        }

    }

    /**
     * Called when connectivity returns. It undoes the no-network view and runs onRefresh to decide
     * again between the list and the empty layout.
     */
    public void onChangeNetworkAvailable() {
        noNetworkView.setVisibility(GONE);
        subscriptionListView.setVisibility(VISIBLE);
        onRefresh();
    }
}
