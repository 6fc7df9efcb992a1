/*
 * A profile panel that shows a user's shares in two SharingViewGroup rows, a wish summary, and the
 * number of times their shares were taken, drawn as one image per digit. loadCommonShareAndWish
 * starts a LoadTask that fetches shares and wishes through UserManager for one's own profile or
 * ProfileManager for another user. The task posts updater runnables to a main-thread Handler, and
 * thumbnails load on the same single-thread executor. That executor is created in onFinishInflate,
 * shut down on detach and recreated on reattach. Tapping a share opens its detail screen, and
 * tapping the last arrow cell opens the full list.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MyShareActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.SharingItemActivity;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.util.ItemTag;
import com.brivanix.zapya.util.IconResources;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 公共主页分享列表
 *
 */
public class CommonSharingView extends RelativeLayout implements View.OnClickListener {
		int itemDex;
    /**
     * Group one shows COUNT shares, and group two shows COUNT - 1 shares followed by the arrow
     * cell.
     */
    SharingViewGroup groupOne;
    SharingViewGroup groupTwo;

    private Context context;

    private static final String TAG = "DmProfile";
    private static final boolean LOG_ENABLED = false;

    ProgressBar progressBar;

    /**
     * Read by setContent to label the arrow cell with the total share count; while it is null the
     * arrow shows "0".
     */
    ShareCursor pswInfo;

    /**
     * Indexed by digit value 0–9 in setTotalTaked.
     */
    private int[] mTotaltakeDrawable = {R.drawable.kuaina_my_number_0, R.drawable.kuaina_my_number_1,
            R.drawable.kuaina_my_number_2,
            R.drawable.kuaina_my_number_3, R.drawable.kuaina_my_number_4, R.drawable.kuaina_my_number_5,
            R.drawable.kuaina_my_number_6,
            R.drawable.kuaina_my_number_7, R.drawable.kuaina_my_number_8, R.drawable.kuaina_my_number_9};

    List shareList = null;

    List wishList = null;

    String userId = null;

    String nickName = null;
    /**
     * Written on the loading thread in loadData and read on the main thread in setTotalTaked.
     */
    int totalTakeNum = 0;
    int totalShareNum = 0;
    int totalWishNum = 0;
    
    /**
     * A single worker runs LoadTask (on Honeycomb and later) and every thumbnail loader in the
     * order they are submitted.
     */
    ExecutorService executor = null;

    ImageCache cache = null;
    /**
     * Created on the thread that runs onFinishInflate, normally the main thread; background code
     * posts every UI change through it.
     */
    Handler handler = null;
    TextView mWishTotal = null;
    TextView oWishTotal = null;
    TextView mWishTitle = null;
    TextView mWishContent = null;
    ImageView mSharingAdd = null;
    LinearLayout mSharingAddLayout = null;
    LinearLayout mWishTransferLayout = null;
    FrameLayout oWishlayout = null;
    /**
     * Only a false value changes the layout: loadCommonShareAndWish hides the own-profile controls
     * and never shows them again.
     */
    boolean isMe = true;

    public CommonSharingView(Context context) {
        super(context);
    }

    public CommonSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tasks already queued still run after shutdown, but setNormalView stops queueing new
        // thumbnail loads.
        executor.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreated only after a previous shutdown; if inflation has not yet created an executor,
        // this does nothing.
        if (executor != null && executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new LoadThreadFactory());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mWishTotal = (TextView) findViewById(R.id.common_wish_count_text);
        mWishTitle = (TextView) findViewById(R.id.common_wish_title_text);
        mWishContent = (TextView) findViewById(R.id.common_wish_content_text);
        mWishTransferLayout = (LinearLayout) findViewById(R.id.my_wish_transfer_layout);
        oWishlayout = (FrameLayout) findViewById(R.id.other_wish_layout);

        groupOne = (SharingViewGroup) findViewById(R.id.shareview_1);
        groupTwo = (SharingViewGroup) findViewById(R.id.shareview_2);
        
        // The executor exists only after XML inflation; the constructors do not create it, so
        // loading before inflation would fail.
        executor = Executors.newSingleThreadExecutor(new LoadThreadFactory());
        cache = CacheManager.getInstance().getImageCache();
        if (handler == null) {
            handler = new Handler();
        }
        // First render with no data: every share cell is invisible, and the arrow cell shows "0"
        // because pswInfo is still null.
        setContent(null);
    }


   public void setViewHidden(boolean isHidden) {
        RelativeLayout shareview = (RelativeLayout) findViewById(R.id.sharing_list_layout);
        RelativeLayout shareTitle = (RelativeLayout) findViewById(R.id.common_sharing_title);
        if (isHidden) {
            shareview.setVisibility(View.GONE);
            shareTitle.setVisibility(View.GONE);
        } else {
            shareview.setVisibility(View.VISIBLE);
            shareTitle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null id only applies the visibility changes for another user's profile and starts no load.
     */
    public void loadCommonShareAndWish(String id, boolean isMine) {
        new StringBuilder("loadCommonShareAndWish(").append(isMine ? "me" : "other").append(")=").append(id)
                .append(")").toString();
        isMe = isMine;
        if (!isMe) {
            mWishTransferLayout.setVisibility(View.GONE);
            oWishlayout.setVisibility(View.VISIBLE);
            findViewById(R.id.add_sharing_layout).setVisibility(View.GONE);
        }
        if (id != null) {
            userId = id;
            showProgressBar(true);
            LoadTask task = new LoadTask();
            // Older platforms use the framework's default AsyncTask executor instead of this
            // view's single thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(executor, id);
            } else {
                task.execute(id);
            }
        }
    }

    public void setUserNickName(String nickName) {
        this.nickName = nickName;
    }

    final void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run on the main thread, which is why it is called only from onPostExecute and
     * onProgressUpdate. Example: 305 adds three views with digit drawables 3, 0 and 5, then the
     * title text.
     */
    final void setTotalTaked() {
        LinearLayout mTotalTake = (LinearLayout) findViewById(R.id.total_take);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        String countText = String.valueOf(totalTakeNum);

        // Clears earlier digits so repeated calls replace the number instead of appending to it.
        if (mTotalTake.getChildCount() > 0) {
            mTotalTake.removeAllViews();
        }
        for (int i = 0, end = countText.length(); i < end; i++) {
            String subText = countText.substring(i, i + 1);
            TextView mTextView = new TextView(getContext());
            mTotalTake.addView(mTextView, param);
            mTextView.setBackgroundResource(mTotaltakeDrawable[Integer.valueOf(subText)]);
        }

        TextView mTitle = new TextView(getContext());
        mTitle.setText(getResources().getString(R.string.common_share_take_count_text));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mTotalTake.addView(mTitle, param);
    }

    /**
     * Called from loadData on the worker thread, so the update is posted to the main thread.
     */
    private void updateWishView(int totalWishNum, List wishList) {
        handler.post(new ShareWishUpdater(this, wishList, totalWishNum));
    }

    /**
     * Like updateWishView, this posts the share update to the main thread.
     */
    private void updateShareView(ShareCursor pswInfo, List shareList) {
        handler.post(new ShareListUpdater(this, pswInfo, shareList));
    }

    /**
     * Returns null for a null list or a position past its end, and setNormalView then hides that
     * cell.
     */
    private ShareItem getShare(int position) {
        if (shareList != null && position < shareList.size()) {
            return (ShareItem) shareList.get(position);
        } else {
            return null;
        }
    }

    final void resetView() {
        groupOne.reset();
        groupTwo.reset();
    }

    /**
     * Group one shows positions 0 to COUNT - 1 and group two shows COUNT to 2·COUNT - 2. That is
     * 2·COUNT - 1 shares, within the COUNT * 2 that loadData requests.
     */
    final void setContent(List shareList) {
        this.shareList = shareList;
        int count = SharingViewGroup.COUNT;
        for (int i = 0; i < count; i++) {
            groupOne.shareViews[i].setOnClickListener(this);
            setNormalView(groupOne.shareViews[i], getShare(i), i);
        }
        for (int i = 0; i < count - 1; i++) {
            groupTwo.shareViews[i].setOnClickListener(this);
            setNormalView(groupTwo.shareViews[i], getShare(count + i), count + i);
        }
        // The arrow cell is always visible and never gets a ShareItem tag here, so a tap on it
        // takes onClick's list branch.
        groupTwo.shareViews[count - 1].setVisibility(View.VISIBLE);
        groupTwo.shareViews[count - 1].setOnClickListener(this);
        if (pswInfo != null) {
            groupTwo.shareViews[count - 1].showArrow(String.valueOf(pswInfo.stats.totalCount));
        } else {
            groupTwo.shareViews[count - 1].showArrow("0");
        }

    }

    /**
     * Badge priority is new, then hot, then a package known to AppInfoLookup; otherwise the badge
     * is hidden.
     */
    private void setNormalView(SharingItemView siv, ShareItem si, int itemDex) {
        if (si == null) {
            siv.setVisibility(View.INVISIBLE);
        } else {
            siv.setVisibility(View.VISIBLE);
            siv.lightOff();
            if (si.isNew()) {
                siv.badgeView.setVisibility(View.VISIBLE);
                siv.badgeView.setImageResource(R.drawable.kuaina_nearby_new);
            } else if (si.isHot()) {
                siv.badgeView.setVisibility(View.VISIBLE);
                siv.badgeView.setImageResource(R.drawable.kuaina_nearby_hot);
            } else if (AppInfoLookup.find(si.packageName) != null) {
                siv.badgeView.setVisibility(View.VISIBLE);
                siv.badgeView.setImageResource(R.drawable.kuaina_nearby_top);
            } else {
                siv.badgeView.setVisibility(View.INVISIBLE);
            }
            // R.id.shareview_1 serves as the tag key for the ShareItem, which onClick reads back.
            siv.setTag(R.id.shareview_1, si);

            String name = si.getName();
            siv.nameTextView.setText(name);
            String sumText = String.format(getResources().getString(R.string.common_share_take_text), si.getGainsCount());
            siv.sumTextView.setText(sumText);
            siv.sumTextView.setVisibility(VISIBLE);

            ItemTag itemTag = new ItemTag();
            // The cell index is stored on the icon view, and the same index is passed to the
            // thumbnail loader.
            itemTag.position = itemDex;
            siv.iconImageView.setTag(itemTag);
            // The type placeholder is set first so the cell shows an icon while the thumbnail
            // loads; types outside 0–4 leave the previous image in place.
            initSharingDefaultIcon(siv.iconImageView, si);
            String thumbnailUrl;
            thumbnailUrl = si.getThumbUrl();

            // A cached bitmap is shown at once; a miss falls back to a background load.
            Bitmap thumbnail = cache.get(thumbnailUrl);
            if (thumbnail != null) {
                siv.iconImageView.setImageBitmap(thumbnail);
            } else {
                MyShareActivity.ThumbnailLoader thumbnailLoader = new MyShareActivity.ThumbnailLoader(thumbnailUrl, siv.iconImageView, itemDex, cache, handler);
                // After detach no load is queued, so the icon keeps its placeholder.
                if (!executor.isShutdown()) {
                    executor.execute(thumbnailLoader);
                }
            }
        }
    }

    private void initSharingDefaultIcon(ImageView imageView, ShareItem si) {
        if (si.getType() == 4) {
            imageView.setImageResource(R.drawable.zapya_home_app_box_72_default);
        } else if (si.getType() == 2) {
            imageView.setImageResource(IconResources.getInstance().getIcon(2));
        } else if (si.getType() == 3) {
            imageView.setImageResource(IconResources.getInstance().getIcon(3));
        } else if (si.getType() == 1) {
            imageView.setImageResource(R.drawable.zapya_home_photo_box_72_default);
        } else if (si.getType() == 0) {
            imageView.setImageResource(R.drawable.zapya_data_folder_doc);
        }
    }

    private void showToast(ApiException e) {
        handler.post(new ToastRunnable(this, e));
    }

    /**
     * A tagged share opens its detail screen with the item as JSON. Any other cell opens
     * MyShareActivity for one's own profile, or another user's session on page 1.
     */
    @Override
    public void onClick(View v) {
        Object tag;

        tag = v.getTag(R.id.shareview_1);
        if (tag instanceof ShareItem) {
            ShareItem share = (ShareItem) tag;
            Intent intent = new Intent(getContext(), SharingItemActivity.class);
            intent.putExtra("shareJson", share.toJson().toString());
            intent.putExtra("userId", userId);
            getContext().startActivity(intent);
        } else {
            if (isMe) {
                getContext().startActivity(new Intent(getContext(), MyShareActivity.class));
            } else {
                Intent intent = new Intent(getContext(), SessionActivity.class);
                intent.putExtra("user", DownloadLauncher.getUserInfo(userId));    //设置user
                intent.putExtra("default_page", 1);
                intent.putExtra("ignoreIfExist", true);
                intent.putExtra("subPageDefaultUserId", userId);
                getContext().startActivity(intent);
            }

        }
    }

    private final class LoadThreadFactory implements ThreadFactory {

        private LoadThreadFactory() {
        }

        @Override
        public final Thread newThread(Runnable r) {
            // Names the worker thread so it can be identified in thread dumps.
            Thread task = new Thread(r);
            task.setName("CommonSharingView-LoadThread");
            return task;
        }
    }

    final class LoadTask extends AsyncTask<String, Void, Void> {

        private LoadTask() {
        }

        final CommonSharingView view() {
            return CommonSharingView.this;
        }

        @Override
        protected final Void doInBackground(String... params) {
            return loadData();
        }

        /**
         * Hides the progress bar and redraws the take count once loading finishes.
         */
        @Override
        protected final void onPostExecute(Void result) {
            showProgressBar(false);
            setTotalTaked();
        }

        /**
         * For one's own profile, publishProgress fires after the first share load, so the count
         * appears before the wish requests run.
         */
        @Override
        protected final void onProgressUpdate(Void... values) {
            showProgressBar(false);
            setTotalTaked();
        }

        /**
         * Runs on the worker thread. Each API call has its own try block, so one ApiException
         * skips only that step and leaves the previous display in place.
         */
        private Void loadData() {
            ProfileManager pm = null;
            ShareCursor sc = null;
            List<ShareItem> sis = null;

            UserManager userManager;
            if (isMe) {
                userManager = UserManager.getInstance();
                totalTakeNum = userManager.getMyShareCursor().stats.takenCount;
                sc = userManager.getMyShareCursor();
                sc.setOffset(0);
                try {
                    // COUNT * 2 items are requested to fill both groups.
                    sis = userManager.loadShares(sc, SharingViewGroup.COUNT * 2);
                    updateShareView(sc, sis);
                } catch (ApiException e) {
                }
                publishProgress();

                sc = userManager.newMyWishCursor();
                sc.setOffset(0);
                try {
                    // Only one wish is fetched; the view needs just that item plus summary.total.
                    sis = userManager.getWishes(sc, 1);
                    updateWishView(sc.summary.total, sis);
                } catch (ApiException e) {
                }

                try {
                    sc = userManager.getMyShareCursor();
                    sc.setOffset(0);
                    sis = userManager.loadShares(sc, SharingViewGroup.COUNT * 2);
                    updateShareView(sc, sis);
                } catch (ApiException e) {
                }
                try {
                    sc = userManager.newMyWishCursor();
                    sc.setOffset(0);
                    sis = userManager.getWishes(sc, 1);
                    updateWishView(sc.summary.total, sis);
                } catch (ApiException e) {
                }

            } else {
                pm = ProfileManager.getInstance();
                try {
                    // A failure here leaves totalTakeNum at its earlier value.
                    sc = pm.getShareCursor(userId);
                    totalTakeNum = sc.stats.takenCount;
                    sc.setOffset(0);
                    sis = pm.loadShares(sc, SharingViewGroup.COUNT * 2);
                    updateShareView(sc, sis);
                } catch (ApiException e) {
                }

                try {
                    sc = pm.getCachedWishCursor(userId);
                    sc.setOffset(0);
                    sis = pm.getWishes(sc, 1);
                    updateWishView(sc.summary.total, sis);
                } catch (ApiException e) {
                }

                // Posted to the main thread after the first share-and-wish pass and before the
                // second pass, which uses fetchShareCursor and getWishCursor.
                handler.post(new LoadCompleteNotifier(this));

                try {
                    sc = pm.fetchShareCursor(userId);
                    totalTakeNum = sc.stats.takenCount;
                    sc.setOffset(0);
                    sis = pm.loadShares(sc, SharingViewGroup.COUNT * 2);
                    updateShareView(sc, sis);
                } catch (ApiException e) {
                }
                try {
                    sc = pm.getWishCursor(userId);
                    sc.setOffset(0);
                    sis = pm.getWishes(sc, 1);
                    updateWishView(sc.summary.total, sis);
                } catch (ApiException e) {
                }

            }


            // The null result reaches onPostExecute, which hides the progress bar and draws the
            // final count.
            return null;
        }
    }
}
