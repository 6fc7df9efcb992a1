/*
 * Shows a paged list of "same" feed items for feedId, loaded through FeedManager.loadSameFeeds.
 * refresh() is the only entry point: it is guarded by the stop and refreshing flags, then requests
 * the page at mOffset. setData keeps the mac returned by the server and sends it back with the
 * next request. An empty page sets stop for good and removes the footer. The optional
 * RefreshListener is told when a load starts, finishes or fails.
 */
package com.brivanix.zapya.fragment;

import android.text.TextUtils;
import android.view.View;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.manager.FeedManager;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.OtherRecAndSameActivity;

public class SameFragment extends FeedBaseFrament {

    /**
     * Set only when a page comes back empty and never cleared, so every later refresh() just ends
     * the list's refresh animation without loading.
     */
    private boolean stop = false;

    private View footView, sameAgian;
    /**
     * Sent with each loadSameFeeds call. It is replaced only by a non-empty mac from a response,
     * so an empty value in a later page does not wipe it.
     */
    private String mac = "";

    private OtherRecAndSameActivity.RefreshListener refreshListner;

    public void setRefreshLisner(OtherRecAndSameActivity.RefreshListener refreshListner) {
        this.refreshListner = refreshListner;
    }

    @Override
    protected void initListView() {
        footView =  View.inflate(getActivity(), R.layout.same_footer_view, null);
        View addFeed = footView.findViewById(R.id.add_feed);
        sameAgian = footView.findViewById(R.id.same_again);
        addFeed.setOnClickListener(this);
        sameAgian.setOnClickListener(this);
        mListView.addFooterView(footView);
        // The footer stays hidden until the first non-empty page makes it visible in setData.
        footView.setVisibility(View.INVISIBLE);
        setListRefreshable(false);
    }



    @Override
    public void refresh() {
        if (stop) {
            mListView.onRefreshComplete();
            return;
        }
        // The refreshing flag stops a second request from starting while one is still outstanding.
        if (!refreshing) {
            refreshing = true;
            DebugLog.debug("same fragment :" + mOffset);
            mListView.setLoadMoreEnable(type != TYPE_SAME);
            getDataFromServer(refreshListener, false);
            if (refreshListner != null) {
                refreshListner.onRefreshStart();
            }
        }
    }

    @Override
    public void setData(FeedManager.FeedData feedData, boolean isRefresh, boolean isSoftError) {
        // Finish is reported before the data is applied. On an empty page, fail follows, so the
        // listener sees finish and then fail.
        if (refreshListner != null) {
            refreshListner.onRefreshFinish();
        }
        super.setData(feedData, isRefresh, isSoftError);
        if (!TextUtils.isEmpty(feedData.mac)) {
            mac = feedData.mac;
        }
        mListView.setSelection(0);
        // An empty page ends paging: stop blocks later refreshes and the footer with its buttons
        // is removed.
        if (feedData.list.isEmpty()) {
            stop = true;
            if (refreshListner != null) {
                refreshListner.onRefreshFail();
            }
            mListView.removeFooterView(footView);
        } else {
            footView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getDataFromServer(DataCallback<FeedManager.FeedData> callback, boolean refresh) {
        // The refresh flag is ignored; paging depends only on mOffset.
        FeedManager.getInstance().loadSameFeeds(feedId, mOffset, limit, callback, mac);
    }

    @Override
    protected void onError() {
        if (refreshListner != null) {
            refreshListner.onRefreshFail();
        }
        // The listener is told of the failure before the empty page is shown.
        setEmptyPage();
    }

}
