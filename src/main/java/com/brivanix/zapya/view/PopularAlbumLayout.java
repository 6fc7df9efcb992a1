package com.brivanix.zapya.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.account.AlbumManager.AlbumPage;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.object.Album;
import com.brivanix.library.provider.album.AlbumProvider;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.adapter.PopularAlbumListAdapter;
import com.brivanix.zapya.callback.IndexSelectionListener;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.NetworkFragmentListener;
import com.google.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Shows popular albums in pages of limit (20) items. Pages come from the server, and the locally
 * stored albums are used when a request fails.
 */
public class PopularAlbumLayout extends LinearLayout implements PinnedHeaderRefreshListView.OnLoadMoreListener {
    private final static String TAG = PopularAlbumLayout.class.getSimpleName();
    private Context context;
    PtrClassicFrameLayout popularListLayout;
    private PinnedHeaderRefreshListView popularListView;
    PopularAlbumListAdapter pAdapter;
    ContentResolver mContextResolver;
    private int offset = 0;
    private final int limit = 20;
    private ResponseListener<AlbumPage> refreshListener;
    private ResponseListener<AlbumPage> loadMoreListener;
    private boolean loadMoring = false;
    private boolean noMore = false;
    private boolean isFirst = true;
    NetworkFragmentListener mListener;
    private RelativeLayout noNetworkView;
    private RelativeLayout watchVideoLayout;
    IndexSelectionListener albumChangeListener = new  PopularAlbumCardListener(this);
    /**
     * The refresh flag decides whether a result replaces the list (true) or is appended to it
     * (false), on both success and error.
     */
    class DataCallback implements ResponseListener<AlbumPage> {

        private boolean refresh = true;

        public DataCallback(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(AlbumPage result, String rawData, boolean cached) {
            DebugLog.debug(TAG, "get att success:" + rawData);
            setData(result, refresh, cached);
        }

        @Override
        public void onError(String requestId, VolleyError error) {
            DebugLog.debug(TAG, "get att failed:" + error);
            onResultError(refresh);
        }
    }

    public PopularAlbumLayout(Context c, NetworkFragmentListener listener) {
        super(c);
        this.context = c;
        this.mListener = listener;
        initView();
        mContextResolver = c.getContentResolver();
    }

    private void initView() {
        inflate(context, R.layout.list_popular_layout, this);
        popularListLayout = (PtrClassicFrameLayout) findViewById(R.id.album_list_layout);
        popularListLayout.setLastUpdateTimeRelateObject(this);
        popularListLayout.setPtrHandler(new PopularAlbumRefreshListener(this));
        popularListLayout.setResistance(1.7f);
        popularListLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        popularListLayout.setDurationToClose(200);
        popularListLayout.setDurationToCloseHeader(1000);

        popularListLayout.setPullToRefresh(false);
        popularListLayout.setKeepHeaderWhenRefresh(true);

        pAdapter = new PopularAlbumListAdapter(context);
        popularListView = (PinnedHeaderRefreshListView) findViewById(R.id.album_list);
        // The footer is added before setAdapter, because older Android versions reject footers
        // added after an adapter is set.
        popularListView.addFooterView(MediaUtils.createListFooter(), null, false);
        popularListView.setAdapter(pAdapter);
        popularListView.setOnLoadMoreListener(this, true, false);
        popularListView.setRefreshable(false);
        popularListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MobclickAgent.onEvent(getContext(), "clickPopularAlbum");
                Album album = pAdapter.getItem(position);
                // The clicked position is registered before the detail screen starts, so changes
                // made there can be applied to this row.
                AlbumDetailActivity.setAlbumChangeListener(position,albumChangeListener);
                AlbumDetailActivity.startPlayFromAlbum(getContext(), album, true);
            }
        });
        noNetworkView = (RelativeLayout)findViewById(R.id.no_network_layout);
        watchVideoLayout = (RelativeLayout)findViewById(R.id.watch_video_layout);
        watchVideoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.goToDownloadFragment();
            }
        });
        refreshListener = new DataCallback(true);
        loadMoreListener = new DataCallback(false);
    }

    private void getDataFromServer(ResponseListener<AlbumPage> listener, boolean refresh) {
        AlbumManager.INSTANCE
                .loadPopularAlbums(AccountManager.getUserId(), offset, limit,
                        listener, refresh);
    }

    public void onRefresh() {
        // The refresh runs 100 ms later from the view's message queue, not within this call.
        popularListLayout.postDelayed(new PopularAlbumAutoRefreshTask(this), 100);
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    protected void refreshData() {
        noMore = false;
        // Restarting at offset 0 makes the request fetch the first page again.
        offset = 0;
        getDataFromServer(refreshListener, false);
    }

    protected void loadMoreData() {
        // This guard allows one load-more request at a time. The flag is cleared in setData or
        // onResultError on the load-more path.
        if (!loadMoring) {
            if (noMore == true) {
                popularListView.setLoadMoreEnable(false);
                ToastUtil.show(R.string.pull_to_load_more_no_more);
            } else {
                loadMoring = true;
                getDataFromServer(loadMoreListener, false);
            }
        }
    }

    public void setData(final AlbumPage page, boolean refresh, boolean cache) {
        if (refresh) {
            pAdapter.setData(page);
            (new Thread(new PopularAlbumReplaceTask(this, page))).start();
            popularListLayout.refreshComplete();
        } else {
            loadMoring = false;
            pAdapter.addData(page);
            (new Thread(new PopularAlbumInsertTask(this, page))).start();
            popularListView.onLoadMoreComplete();
        }
        // The next request starts after everything already shown. For example, after two full
        // pages offset is 40.
        offset = pAdapter.getCount();
        // A page with no data, or shorter than limit, marks the end. For example, 12 albums when
        // 20 were asked for sets noMore.
        if (!page.hasData || page.albums.size() < limit) {
            noMore = true;
        } else if (page.hasData) {
            noMore = false;
            popularListView.setLoadMoreEnable(true);
        }

        // After the first result, later failures may switch to the no-network view.
        isFirst = false;

    }

    // Falls back to the albums stored in the local provider when the request fails
    public void onResultError(boolean refresh) {
        int count = 0;
        Cursor c = null;
        if (refresh) {
            AlbumPage page = new AlbumPage();
            c = mContextResolver.query(AlbumProvider.CONTENT_URI, null, null, null, null);
            try {
                c.moveToFirst();
                // The offline refresh page is capped at limit rows, like a server page.
                while (!c.isAfterLast() && count < limit) {
                    Album alb = new Album();
                    alb.loadFromCursor(c);
                    page.albums.add(alb);
                    count++;
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            pAdapter.setData(page);
            popularListLayout.refreshComplete();
        } else {
            loadMoring = false;
            AlbumPage page = new AlbumPage();
            c = mContextResolver.query(AlbumProvider.CONTENT_URI, null, null, null, null);
            try {
                c.moveToFirst();
                // This skips as many rows as the adapter already holds. For example, with offset
                // 20, reading starts at the 21st row.
                c.move(offset);
                while (!c.isAfterLast()) {
                    Album alb = new Album();
                    alb.loadFromCursor(c);
                    page.albums.add(alb);
                    count++;
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            pAdapter.addData(page);
            popularListView.onLoadMoreComplete();
        }
        if (count < limit) {
            noMore = true;
        } else {
            noMore = false;
            popularListView.setLoadMoreEnable(true);
        }
        offset = pAdapter.getCount();
        // The first failure never hides the list. Later ones do only when the network is down.
        if (!isFirst && !NetworkUtil.isNetworkAvailable()) {
            popularListLayout.setVisibility(GONE);
            noNetworkView.setVisibility(VISIBLE);
            mListener.setNetwork(false);
        }
        isFirst = false;
    }

    public void onChangeNetworkAvailable(){
        // When the network returns, the list is restored and reloaded.
        noNetworkView.setVisibility(GONE);
        popularListLayout.setVisibility(VISIBLE);
        onRefresh();
    }

}
