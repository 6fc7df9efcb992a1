/*
 * Shows a user's shared items in a SharingViewGroup. loadSharingInfo() records the user and starts
 * a ShareListLoadTask. The task gets a share cursor from ProfileManager, cached or freshly
 * fetched, and loads up to COUNT items. On completion the task fills the slots and turns the last
 * slot into a "more" tile that shows the total and opens SharingDetailActivity. Thumbnails come
 * from the shared image cache or from a MyShareActivity.ThumbnailLoader on its own thread. The
 * userId field is shared state: it is set before the fetch and cleared on failure, so the same
 * user can be requested again.
 */
package com.brivanix.zapya.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.ShareItem;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MyShareActivity;
import com.brivanix.zapya.activity.SharingDetailActivity;
import com.brivanix.zapya.ui.SharingItemView;
import com.brivanix.zapya.ui.SharingViewGroup;
import com.brivanix.zapya.util.ItemTag;

import java.util.List;

public class SessionShareView extends LinearLayout implements View.OnClickListener {

	private SharingViewGroup mShareView;
    /**
     * The user whose shares are shown or being loaded. It is null before the first load and after
     * a failed one.
     */
    String userId;

    private ImageCache shareCache = null;
    private Handler handler = null;

	public SessionShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SessionShareView(Context context) {
		super(context);
		init();
	}

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

	private void init() {
		View view = inflate(getContext(), R.layout.session_share_view, null);
		this.addView(view);
		mShareView = (SharingViewGroup) view.findViewById(R.id.shareview);
		shareCache = CacheManager.getInstance().getImageCache();
		// Created on the thread that builds the view, and passed to every ThumbnailLoader thread.
		handler = new Handler();
	}

    public void loadSharingInfo(String userId) {
        // A null id is ignored. The same user (compared case-insensitively) is not fetched again
        // unless the last fetch failed, so repeated calls are cheap.
        if (userId == null || userId.equalsIgnoreCase(this.userId)) {
            return;
        }

        this.userId = userId;

        resetView();

        ShareListLoadTask task = new ShareListLoadTask();
        task.execute(new String[]{this.userId});
    }

    private void resetView() {
        mShareView.reset();
    }

    /**
     * The loop fills slots 0 to COUNT-1 from the list, but the last slot is then always replaced
     * by the "more" tile, so at most COUNT-1 items stay visible. For example, with a COUNT of 4
     * and four items, items 0 to 2 are shown and slot 3 shows the total. Slots past the end of the
     * list keep the state reset() left them in.
     */
    private void setShareContent(List shareItemList, int total) {
        mShareView.reset();

        for (int i=0; i<mShareView.COUNT&&i<shareItemList.size(); i++) {
            setNormalView(mShareView.shareViews[i], (ShareItem)shareItemList.get(i), i);
        }

        // The number shown is the cursor's total count, not the size of the loaded list.
        setShareMore(mShareView.shareViews[mShareView.COUNT-1], String.valueOf(total));
    }

    /**
     * Hides every part of the slot except the total text. The click does nothing when userId is
     * empty, which it can be after a failed load.
     */
    private void setShareMore(SharingItemView moreView, String total) {
        moreView.setVisibility(VISIBLE);
        moreView.badgeView.setVisibility(INVISIBLE);
        moreView.iconImageView.setVisibility(INVISIBLE);
        moreView.lightView.setVisibility(INVISIBLE);
        moreView.nameTextView.setVisibility(INVISIBLE);
        moreView.sumTextView.setVisibility(INVISIBLE);

        moreView.totalTextView.setVisibility(VISIBLE);
        moreView.totalTextView.setText(total);
        moreView.totalTextView.setBackgroundResource(R.drawable.home_share_more_bluev);

        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(getContext(), SharingDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("preActivity", "SessionActivity");
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private void setNormalView(SharingItemView sharingItemView, ShareItem item, int i) {
        if (item != null) {
            sharingItemView.setVisibility(View.VISIBLE);
            // The new badge takes precedence over the hot badge; items that are neither hide the
            // badge.
            if (item.isNew()) {
                sharingItemView.badgeView.setVisibility(View.VISIBLE);
                sharingItemView.badgeView.setImageResource(R.drawable.kuaina_nearby_new);
            } else if (item.isHot()) {
                sharingItemView.badgeView.setVisibility(View.VISIBLE);
                sharingItemView.badgeView.setImageResource(R.drawable.kuaina_nearby_hot);
            } else {
                sharingItemView.badgeView.setVisibility(View.INVISIBLE);
            }

            sharingItemView.setTag(R.id.shareview, item);

            String itemName = item.getName();

            sharingItemView.nameTextView.setText(itemName);
            sharingItemView.sumTextView.setText(this.getResources().getString(R.string.wants_num_fmt, item.getWantsCount()));
            sharingItemView.sumTextView.setVisibility(VISIBLE);

            // Records the slot position on the icon and shows the default cover until a thumbnail
            // is available.
            ItemTag itemTag = new ItemTag();
            itemTag.position = i;
            sharingItemView.iconImageView.setTag(itemTag);
            sharingItemView.iconImageView.setImageResource(R.drawable.home_commu_sharepreview_video_cover);
            String url = item.getThumbUrl();
            Bitmap thumb = shareCache.get(url);
            if (thumb != null) {
                sharingItemView.iconImageView.setImageBitmap(thumb);
            } else {
                // On a cache miss, each thumbnail gets its own thread, which receives the URL, the
                // icon, the slot index, the cache and the handler.
                new Thread(new MyShareActivity.ThumbnailLoader(url,sharingItemView.iconImageView,i,shareCache,handler)).start();
            }
        } else {
            // A null item hides the slot but keeps its space.
            sharingItemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The view's context must be an Activity, because of the cast below.
        Intent intent = new Intent(getContext(), SharingDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("preActivity", "SessionActivity");
        ((Activity)(this.getContext())).startActivity(intent);
    }

    private final class ShareListLoadTask extends AsyncTask {
        private int totalCount = 0;
        /**
         * Captured in the background so that onPostExecute can tell whether userId still names the
         * user this task fetched.
         */
        private String requestedUserId;

        protected final Object doInBackground(Object... params) {
            requestedUserId = ((String[]) params)[0];
            return fetchShareList((String[]) params);
        }

        protected final void onPostExecute(Object result) {
            List shareList = (List) result;
            if (shareList == null) {
                // On failure, userId is cleared only if it still names the requested user. This
                // lets a later call retry that user without disturbing a load started since for
                // someone else.
                if (TextUtils.equals(requestedUserId, userId)) {
                    userId = null;
                }
                return;
            }

            SessionShareView.this.setShareContent(shareList, totalCount);
        }

        private List fetchShareList(String... userIds) {
            List shareList = null;
            // Uses the cached cursor when there is one, and fetches it otherwise. An ApiException
            // from the fetch or from loadShares leaves the list null, which onPostExecute treats
            // as a failure. At most COUNT items are loaded.
            ShareCursor cursor = ProfileManager.getInstance().getShareCursor(userIds[0]);
            if (cursor == null) {
                try {
                    cursor = ProfileManager.getInstance().fetchShareCursor(userIds[0]);
                } catch (ApiException e) {
                }
            }
            if (cursor != null) {
                totalCount = cursor.stats.totalCount;
                try {
                    shareList = ProfileManager.getInstance().loadShares(cursor, mShareView.COUNT);
                } catch (ApiException e) {
                }
            }
            return shareList;
        }
    }
}
