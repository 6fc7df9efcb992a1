/*
 * Shows the user's favourite videos as a paged list with pull-to-refresh and load-more, and lets a
 * long press open a popup to unfavourite, download or share the pressed item. initView wires the
 * views and the two CardListCallback instances, then initData starts the first fetch through
 * getData. Each page is requested with the shared mOffset and mLimit, and the callback hands
 * results to setData or onResultError. These update the adapter, mOffset, noMore and loadMoring,
 * and the empty or error tip. mSelectPos, set on long press, is the item every popup action works
 * on, and playIndex links a started playback to the check in onResume.
 */
package com.brivanix.zapya.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.account.CardManager;
import com.brivanix.library.account.CardManager.CardListResult;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.adapter.ListBigCardsAdapter;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.callback.IndexSelectionListener;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.util.SoundManager;
import com.brivanix.zapya.view.DialogSns;
import com.brivanix.zapya.view.DialogSns.SnsCallback;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView.OnLoadMoreListener;
import com.google.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 我的收藏
 */
public class CollectFragment extends DmBaseFragment implements OnLoadMoreListener {

    PtrClassicFrameLayout favoriteListLayout;
    View blackView;
    private Animation fadeIn;
    Animation fadeOut;
    TextView errorTip;
    private ProgressBar progressBar;
    private PinnedHeaderRefreshListView listView;
    /**
     * Replaced by setData with each incoming result, so it holds only the latest page or refresh,
     * not the whole list; onResultError checks its item count to decide whether to show the retry
     * tip.
     */
    private CardListResult dmCardList = new CardListResult();
    private ResponseListener<CardListResult> mRefreshListener;
    private ResponseListener<CardListResult> mLoadMoreListener;
    /**
     * Start index for the next request, reset to 0 by refreshData and set to the adapter's count
     * after each result.
     */
    private int mOffset = 0;
    /**
     * Page size; a result with fewer items than this marks the end of the list.
     */
    private final int mLimit = 30;
    ListBigCardsAdapter mAdapter;
    PopupWindow popupWindow;
    private PopupWindow snsPopupWindow;
    View mSelectView;
    int mSelectPos;
    Video mShareCard;
    /**
     * True while a load-more request is in flight, so repeated onLoadMore calls are ignored until
     * setData or onResultError clears it.
     */
    private boolean loadMoring = false;
    private boolean noMore = false;
    IndexSelectionListener mAlbumChangeListener;
    CardChangeListener mCardChangeListener;
    private SnsCallback onSnsListener;
    /**
     * Position of the card last opened in the player, or -1 when none is pending for the onResume
     * check.
     */
    int playIndex;

    public CollectFragment() {
        // Each listener gets this fragment so it can call back into it from the album page, the
        // player and the share dialog.
        mAlbumChangeListener = new CollectAdapterListener(this);
        mCardChangeListener = new FullScreenPlayListener(this);
        onSnsListener = new CollectShareListener(this);
        playIndex = -1;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_favourite;
    }

    @Override
    protected boolean initView() {
        getCustomActionBar().setTitle(0, R.string.menu_favorite);
        getCustomActionBar().setActionBarStyle(4);
        favoriteListLayout = (PtrClassicFrameLayout) view.findViewById(R.id.favorite_list_layout);
        errorTip = (TextView) view.findViewById(R.id.errorTip);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (PinnedHeaderRefreshListView) view.findViewById(R.id.favourite_frament_lv);
        listView.addFooterView(MediaUtils.createListFooter(),null,false);
        // The same callback class with a different flag decides whether a result replaces the list
        // or is appended to it.
        mRefreshListener = new CardListCallback(true);
        mLoadMoreListener = new CardListCallback(false);
        favoriteListLayout.setLastUpdateTimeRelateObject(this);
        favoriteListLayout.setPtrHandler(new CollectRefreshListener(this));
        favoriteListLayout.setResistance(1.7f);
        favoriteListLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        favoriteListLayout.setDurationToClose(200);
        favoriteListLayout.setDurationToCloseHeader(1000);
        // The refresh header is drawn at 1.2 times its height before a refresh triggers, and it
        // stays visible while the refresh runs.
        favoriteListLayout.setPullToRefresh(false);
        favoriteListLayout.setKeepHeaderWhenRefresh(true);
        favoriteListLayout.setInterceptEventWhileWorking(true);
        mAdapter = new ListBigCardsAdapter(getActivity());
        mAdapter.setListType(ListBigCardsAdapter.TYPE_COLLECT);
        listView.setAdapter(mAdapter);
        errorTip.setOnClickListener(this);
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(this, true, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inactive items open their album's detail page with an Album built from the
                // item's album fields; the listener is registered with the list position so the
                // album page can report back for that row.
                if (!mAdapter.getItem(position).isActive()) {
                    Video ret = mAdapter.getItem(position);
                    Album album = new Album(ret.albumId, ret.albumName, ret.albumDesc, ret.isSub);
                    AlbumDetailActivity.setAlbumChangeListener(position, mAlbumChangeListener);
                    AlbumDetailActivity.startPlayFromAlbum(getActivity(), album, true);
                } else {
                    // Playback only starts when there is no network error; playIndex is recorded
                    // first so onResume can check this item on return.
                    if (!MediaUtils.checkNetworkError(getActivity())) {
                        playIndex = position;
                        VideoPlayerActivity.setCardChangeListener(mCardChangeListener);
                        VideoPlayerActivity.startPlayFromCard(getActivity(), mAdapter.getItem(position));
                        MobclickAgent.onEvent(getActivity(), "playVideo", "myFavorList");
                        DataReportUtils.INSTANCE.reportFileTransfer(0,7,mAdapter.getItem(position).videoTitle,mAdapter.getItem(position).videoUrl,"","","");
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // The long-pressed row and position are kept so the popup actions know which item
                // to act on.
                mSelectView = view;
                mSelectPos = position;
                longclickWindow();
                return true;
            }
        });

        fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        blackView = view.findViewById(R.id.blackView);
        SoundManager.getInstance(getActivity().getApplicationContext());
        return true;
    }

    final void longclickWindow() {
        // Does nothing while the popup is already showing; the PopupWindow itself is created only
        // on the first call and reused after that.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View contentView = View.inflate(getActivity(), R.layout.favorite_fragment_longclick_dialog, null);
            View root = getActivity().getWindow().getDecorView();
            if (popupWindow == null) {
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
                popupWindow.setAnimationStyle(R.style.popup_animation_profile);
                // Dismissing the popup, by an action or by an outside touch, fades out and hides
                // the dimming view shown behind it.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        blackView.startAnimation(fadeOut);
                        blackView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
            blackView.setVisibility(View.VISIBLE);
            blackView.startAnimation(fadeIn);
            TextView tv = (TextView) contentView.findViewById(R.id.favorite_fragment_longclick_dialog_discollect);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "cancelFavor", "myFavorList");
                    onCancelFavorite();
                    // The popup is dismissed only while the fragment is still attached to its
                    // activity.
                    if (isAdded()) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            TextView tv2 = (TextView) contentView.findViewById(R.id.favorite_fragment_longclick_dialog_download);
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter.getItem(mSelectPos) != null) {
                        // Items whose type is 9 only get the album_cannot_download toast; all
                        // other items, and a null item, go to onDownload.
                        if (9 == mAdapter.getItem(mSelectPos).type) {
                            ToastUtil.show(R.string.album_cannot_download);
                        } else {
                            onDownload();
                        }
                    } else {
                        onDownload();
                    }

                    if (isAdded()) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            TextView tv3 = (TextView) contentView.findViewById(R.id.favorite_fragment_longclick_dialog_share);
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter.getItem(mSelectPos) != null) {
                        if (9 == mAdapter.getItem(mSelectPos).type) {
                            if (!NetworkUtil.isNetworkAvailable()) {
                                toast(R.string.common_network_error);
                            } else {
                                ArrayList<String> paths=new ArrayList<String>();
                                List<String> albumIds = new ArrayList<String>();
                                albumIds.add(String.valueOf(mAdapter.getItem(mSelectPos).albumId));
                                OperationHelper.deleteItems(getActivity(), paths, albumIds, true);
                                DataReportUtils.INSTANCE.reportIdentified(7,mAdapter.getItem(mSelectPos).albumName, String.valueOf(mAdapter.getItem(mSelectPos).albumId));
                            }
                        }else {
                            onShare();
                        }
                    }else {
                        onShare();
                    }

                    if (isAdded()) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * Checks the network before showing the spinner, so when offline the user gets the clickable
     * retry tip instead of a request.
     */
    private void getData() {
        if (NetworkUtil.isNetworkAvailable()) {
            errorTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            refreshData();
        } else {
            tipError(R.string.network_error_click_retry);
        }
    }

    /**
     * Hides the spinner and shows the given message in the error tip, which doubles as the retry
     * button through onClick.
     */
    private void tipError(int resId) {
        progressBar.setVisibility(View.GONE);
        errorTip.setText(resId);
        errorTip.setVisibility(View.VISIBLE);
    }

    /**
     * Acts on mSelectPos from the last long press; the removal result is handled by
     * CardRemovedListener.
     */
    final void onCancelFavorite() {
        if (!NetworkUtil.isNetworkAvailable()) {
            toast(R.string.common_network_error);
        } else {
            Video video = mAdapter.getItem(mSelectPos);
            CardRemovedListener listener = new CardRemovedListener(this);
            OperationHelper.startTask(getActivity(), false, video, listener, true, true);
        }
    }

    final void onDownload() {
        MobclickAgent.onEvent(getActivity(), "downloadSource", "favor");
        if (!NetworkUtil.isNetworkAvailable()) {
            toast(R.string.common_network_error);
        } else {
            Video video = mAdapter.getItem(mSelectPos);
            // A file with the same title already on the device blocks the download and shows the
            // already-downloaded toast.
            if (MediaUtils.hasDuplicateFile(getActivity(), video.videoTitle)) {
                toast(R.string.has_downloaded);
            } else {
                DownloadServiceUtil.INSTANCE.downloadOnlineVideo(getActivity(), video, new DownloadQueueListener(this));
            }
        }
    }

    /**
     * A new PopupWindow is built on every share and kept in snsPopupWindow so hideSnsPopupWindow
     * can close it; mShareCard keeps the shared item for the share callback.
     */
    final void onShare() {
        if (!NetworkUtil.isNetworkAvailable()) {
            toast(R.string.common_network_error);
        } else {
            mShareCard = mAdapter.getItem(mSelectPos);
            DialogSns dialog = new DialogSns(getActivity(), false, mShareCard, onSnsListener);
            snsPopupWindow = new PopupWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View parent = getActivity().getWindow().getDecorView();
            snsPopupWindow.setFocusable(true);
            snsPopupWindow.setTouchable(true);
            snsPopupWindow.setOutsideTouchable(true);
            snsPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            snsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    blackView.startAnimation(fadeOut);
                    blackView.setVisibility(View.INVISIBLE);
                }
            });
            snsPopupWindow.setAnimationStyle(R.style.popup_animation);
            blackView.setVisibility(View.VISIBLE);
            blackView.startAnimation(fadeIn);
            snsPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Requests from the current mOffset, so callers must set mOffset before calling; forceRefresh
     * is false on both paths here.
     */
    private void getDataFromServer(ResponseListener<CardListResult> listener, boolean forceRefresh) {
        CardManager.INSTANCE.getEnshrinedCards(mOffset, mLimit, listener, forceRefresh);
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * When noMore is set, load-more is switched off and a no-more toast is shown instead of a
     * request; otherwise loadMoring is set before the request so duplicates are skipped.
     */
    public void loadMoreData() {
        if (loadMoring) {
            return;
        }
        if (noMore) {
            listView.setLoadMoreEnable(false);
            toast(R.string.pull_to_load_more_no_more);
        } else {
            loadMoring = true;
            getDataFromServer(mLoadMoreListener, false);
        }
    }

    /**
     * A refresh replaces the cards and closes the refresh header, while a load-more appends them
     * and releases loadMoring. Example: a refresh with 30 items sets mOffset to the adapter count
     * (30 if each card counts once), and noMore stays false; a following page of 12 gives 42 and
     * sets noMore, so the next onLoadMore only toasts.
     */
    public void setData(CardListResult result, boolean refresh, boolean loadCache) {
        dmCardList = result;
        if (refresh) {
            mAdapter.setCards(result);
            favoriteListLayout.refreshComplete();
        } else {
            mAdapter.addCards(result);
            listView.onLoadMoreComplete();
            loadMoring = false;
        }
        mOffset = mAdapter.getCount();
        // An empty result or a short page ends paging; only a full page switches load-more back
        // on.
        if (!result.hasData || result.items.size() < mLimit) {
            noMore = true;
        } else if (result.hasData) {
            noMore = false;
            listView.setLoadMoreEnable(true);
        }

    }

    /**
     * Any error sets noMore, so load-more stays blocked until refreshData clears it. When offline
     * with an empty latest result, the list is hidden and the tip becomes a clickable retry.
     */
    public void onResultError(boolean refresh) {
        if (refresh) {
            favoriteListLayout.refreshComplete();
        } else {
            loadMoring = false;
            listView.onLoadMoreComplete();
        }
        noMore = true;
        if (!NetworkUtil.isNetworkAvailable() && dmCardList.items != null && dmCardList.items.size()==0) {
            favoriteListLayout.setVisibility(View.GONE);
            tipError(R.string.load_fail_click_retry);
            errorTip.setClickable(true);
        }else if (MediaUtils.checkNetworkError(getActivity()) && dmCardList.items != null && dmCardList.items.size()!=0){
            errorTip.setClickable(true);
        }
    }

    final void hideSnsPopupWindow() {
        if (snsPopupWindow != null) {
            snsPopupWindow.dismiss();
        }
    }

    /**
     * Resetting noMore and mOffset before the request makes the next result start from the first
     * page and allows paging again.
     */
    public void refreshData() {
        noMore = false;
        mOffset = 0;
        getDataFromServer(mRefreshListener, false);
    }

    @Override
    public void onClick(View v) {
        if (v == errorTip) {
            // The empty-favourites message is not a retry prompt, so clicks on it are ignored; any
            // other tip text retries getData.
            if(! errorTip.getText().toString().equals(getResources().getString(R.string.has_no_collect_video))){
                getData();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // If the card opened in the player now has isFavor 0, it is removed from the list.
        // playIndex is reset either way, so the check runs once per playback.
        if (playIndex > -1) {
            if (mAdapter.getItem(playIndex).isFavor == 0) {
                mAdapter.removeCard(playIndex);
            }
            playIndex = -1;
        }
    }

    /**
     * Routes a card-list response to setData or onResultError, with the refresh flag telling them
     * whether to replace or append.
     */
    class CardListCallback implements ResponseListener<CardListResult> {

        private boolean refresh = true;

        public CardListCallback(boolean refresh) {
            super();
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(CardListResult resultObj, String requestType, boolean isCache) {
            // An empty refresh with the network up shows the non-clickable empty message. setData
            // still runs, so paging state is updated.
            if(refresh && ! MediaUtils.checkNetworkError(getActivity()) && resultObj != null && resultObj.items != null &&  resultObj.items.size()==0){
                favoriteListLayout.setVisibility(View.GONE);
                tipError(R.string.has_no_collect_video);
                errorTip.setClickable(false);
            }else{
                favoriteListLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorTip.setVisibility(View.GONE);
                errorTip.setClickable(true);
            }
            setData(resultObj, refresh, isCache);

        }

        @Override
        public void onError(String message, VolleyError error) {
            onResultError(refresh);
        }


    }

}
