/*
 * Loads the hot-video card list from CardManager a page at a time and shows it in a list without
 * pull-to-refresh, where tapping a card plays it. getData checks the network and shows the
 * spinner, and loadMoreData sends the request for the next page. The loadMoring, mOffset and
 * noMore fields are shared between the scroll-triggered onLoadMore, the result listener and
 * setData. Errors and an empty first page replace the spinner with a tip, and tapping that tip
 * retries.
 */
package com.brivanix.zapya.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.CardManager;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.HotVideoListAdapter;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.google.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class HotVideoActivity extends DmBaseActivity implements PinnedHeaderRefreshListView.OnLoadMoreListener {

    private PinnedHeaderRefreshListView listView;
    private TextView errorTip;

    private ProgressBar progressBar;

    /**
     * Index of the next card to request. setData sets it to the adapter's item count, so it grows
     * by each page received.
     */
    private int mOffset = 0;

    /**
     * Page size. A page shorter than this marks the end of the list.
     */
    private final int mLimit = 20;

    /**
     * Keeps a second request from starting while one is running; it is cleared when a response arrives.
     */
    private boolean loadMoring = false;

    private ParsedRequest.ResponseListener<CardManager.CardListResult> mResultListener;

    HotVideoListAdapter mAdapter;

    /**
     * Set once a short or empty page arrives. The next load-more attempt then disables the footer
     * and shows a no-more toast instead of sending a request.
     */
    private boolean noMore = false;
    CardChangeListener mCardChangeListener = new HotVideoCardChangeListener(this);

    @Override
    protected int setLayoutId() {
        return R.layout.activity_hotvideo;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.kuaina_hot_video);
    }

    @Override
    protected boolean initView() {
        mResultListener = new HotVideoResultListener();
        mAdapter = new HotVideoListAdapter(this);
        listView = (PinnedHeaderRefreshListView) findViewById(R.id.hot_video_list);
        listView.setAdapter(mAdapter);
        listView.setOnLoadMoreListener(this, true, false);
        listView.setRefreshable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The card-change listener is registered on the player before playback starts. The
                // analytics event and the data report record the card's title and URL.
                VideoPlayerActivity.setCardChangeListener(mCardChangeListener);
                VideoPlayerActivity.startPlayFromCard(HotVideoActivity.this, mAdapter.getItem(position));
                MobclickAgent.onEvent(HotVideoActivity.this, "playVideo", "kuainaHot");

                DataReportUtils.INSTANCE.reportFileTransfer(0, 2,
                        mAdapter.getItem(position).videoTitle,
                        mAdapter.getItem(position).videoUrl,
                        "", "", "");
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorTip = (TextView) findViewById(R.id.errorTip);
        errorTip.setOnClickListener(this);
        return true;
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // Without a network the spinner is hidden and the retry tip shown, and no request is made.
        if (NetworkUtil.isNetworkAvailable()) {
            errorTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadMoreData();
        } else {
            tipError(R.string.network_error_click_retry);
        }
    }

    private void tipError(int message) {
        progressBar.setVisibility(View.GONE);
        errorTip.setText(message);
        errorTip.setVisibility(View.VISIBLE);
    }

    class HotVideoResultListener implements ParsedRequest.ResponseListener<CardManager.CardListResult> {

        @Override
        public void onError(String message, VolleyError error) {
            loadMoring = false;
            tipError(R.string.network_error_click_retry);
            listView.onLoadMoreComplete();
        }

        @Override
        public void onSuccess(CardManager.CardListResult result, String message, boolean cached) {
            handleResult(result, message, cached);
        }

        public void handleResult(CardManager.CardListResult result, String message, boolean cached) {
            // An empty page at offset 0 means there are no hot videos at all. An empty page at a
            // later offset goes to setData, which marks noMore.
            if (mOffset == 0 && result.items.size() == 0) {
                loadMoring = false;
                tipError(R.string.has_no_hotvideo);
                listView.onLoadMoreComplete();
            } else {
                setData(result);
            }
        }

    }

    @Override
    public void onLoadMore() {
        // When MediaUtils.checkNetworkError reports a problem, the load-more footer is closed
        // without sending a request.
        if (MediaUtils.checkNetworkError(this)) {
            listView.onLoadMoreComplete();
        } else {
            loadMoreData();
        }
    }

    public void loadMoreData() {
        // Calls made while a request is in flight are dropped. The flag is cleared only in
        // onError, in the empty-first-page branch and in setData.
        if (!loadMoring) {
            if (noMore) {
                listView.setLoadMoreEnable(false);
                toast(R.string.pull_to_load_more_no_more);
            } else {
                loadMoring = true;
                CardManager.INSTANCE.getHotCards(AccountManager.getUserId(), mOffset, mLimit, mResultListener,
                        false);
            }
        }
    }

    public void setData(CardManager.CardListResult result) {
        progressBar.setVisibility(View.GONE);
        mAdapter.addData(result);
        listView.onLoadMoreComplete();
        loadMoring = false;
        // For example, a first page of 20 cards sets the offset to 20 and keeps load-more enabled.
        // A following page of 7 cards sets it to 27 and, being shorter than mLimit, sets noMore.
        mOffset = mAdapter.getCount();
        if (result.hasData && result.items.size() >= mLimit) {
            if (result.hasData) {
                noMore = false;
                listView.setLoadMoreEnable(true);
            }
        } else {
            noMore = true;
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the error tip reruns getData, which checks the network again and requests from
        // the current offset.
        if (v == errorTip) {
            getData();
            return;
        }
    }

}
