/*
 * Shows a preview of one user's shares: nickname, avatar, a privilege mark, a taken-count line and
 * shared items laid out over two SharingViewGroup rows. loadSharingInfo is the entry point. It
 * resets the rows, shows the progress bar and starts an avatar task and a share-list task. The
 * share-list task posts its results through the handler to updateUi, which stores the list and
 * cursor and rebuilds both rows in setContent. Item clicks request that share, and the last cell
 * of the second row opens the detail screen. The single-thread executor is shut down on detach and
 * recreated on reattach.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MyShareActivity;
import com.brivanix.zapya.activity.SharingDetailActivity;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.util.ItemTag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SharingPreviewView extends FrameLayout implements View.OnClickListener {

	private static final String TAG = SharingPreviewView.class.getSimpleName();

	Bitmap userAvatar = null;
	ImageView avatar;
	TextView name;
	TextView gains;
	ProgressBar progressBar;
	SharingViewGroup groupOne;
	SharingViewGroup groupTwo;
	RelativeLayout shopWinLayout;
	/**
	 * Id of the user currently shown; loadSharingInfo compares against it, so a repeated call with
	 * the same id starts no new loads.
	 */
	String userId;
	String nick;
	ImageCache avatarCache;

	/**
	 * Holds ShareItem objects and is replaced by each updateUi call; getShare reads it by cell
	 * index.
	 */
	List sharingRes = new ArrayList();
	ShareCursor sharingInfo;

	/**
	 * Shared by SharingListLoadTask and the thumbnail loaders; with one thread they run one after
	 * another, so thumbnails queue behind a pending share-list load.
	 */
	ExecutorService executor = null;
	ImageCache cache = null;
	Handler handler = null;
	/**
	 * Time of the last handled click, for the 500 ms guard in onClick.
	 */
	long lastClickTime = 0;
	ImageView privilege;

	public SharingPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SharingPreviewView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The layout must be added before the findViewById calls below, which look inside it.
		addView(inflate(getContext(), R.layout.sharing_view, null));

		avatar = (ImageView)findViewById(R.id.user_avatar);
		name = (TextView)findViewById(R.id.user_name);
		gains = (TextView)findViewById(R.id.user_gains);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		privilege = (ImageView)findViewById(R.id.privilege_cion);

		shopWinLayout = (RelativeLayout)findViewById(R.id.sharing_list);
		groupOne = (SharingViewGroup)findViewById(R.id.shareview_1);
		groupTwo = (SharingViewGroup)findViewById(R.id.shareview_2);

		executor = Executors.newSingleThreadExecutor(new SharingThreadFactory());
		cache = CacheManager.getInstance().getImageCache();
		avatarCache = AvatarCacheManager.getInstance().getImageCache();
		// Created on the constructing thread, normally the UI thread; background work posts its
		// view updates through it.
		handler = new Handler();

	}

	final void setUserInfo() {
		name.setText(nick);
	}

	/**
	 * 展示权限标记
	 *
	 * @param hasPrivilege
	 *            true则有权限否则没
	 */
	public void setPrivilegeIcon(boolean hasPrivilege) {
		int visibility = hasPrivilege ? View.VISIBLE : View.GONE;
		privilege.setVisibility(visibility);
	}

	private void setSummary() {

	}

	/**
	 * Background loader that may render twice: first from the locally held cursor, then from a
	 * freshly fetched one.
	 */
	final class SharingListLoadTask extends AsyncTask {
		List shares;
		ShareCursor sharingInfo;
		private String userId;

		@Override
		protected final Object doInBackground(Object... params) {
			// params[0] is the user id passed to execute or executeOnExecutor.
			return loadSharingData((String)params[0]);
		}

		@Override
		protected final void onPostExecute(Object result) {

		}

		private List loadSharingData(String... args) {
			userId = args[0];
			// A locally held cursor, if any, lets the rows appear before the network fetch
			// finishes.
			sharingInfo = ProfileManager.getInstance().getShareCursor(userId);
			if (sharingInfo != null) {
				try {

					// Loads 2 * COUNT items to fill both rows; the last cell of row two is the
					// arrow, so with COUNT 4 eight are loaded and at most seven are shown.
					shares = ProfileManager.getInstance().loadShares(sharingInfo,
							SharingViewGroup.COUNT * 2);
					// Views may only be touched on the UI thread; the runnable reads the task's
					// fields when it runs, so it shows whatever shares and cursor hold at that
					// moment.
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateUi(shares, sharingInfo);
						}
					});

				} catch (ApiException e) {

				}
			}

			// Always fetches from the server afterwards and renders again; an ApiException in
			// either step is swallowed, and if both fail updateUi never runs and the progress bar
			// stays visible.
			try {
				sharingInfo = ProfileManager.getInstance().fetchShareCursor(userId);
				shares = ProfileManager.getInstance().loadShares(sharingInfo,
						SharingViewGroup.COUNT * 2);
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateUi(shares, sharingInfo);
					}
				});

			} catch (ApiException e) {

			}

			return null;
		}

	}

	/**
	 * Does nothing when id equals the user already shown; the name parameter is the nickname and
	 * shadows the TextView field.
	 */
	public void loadSharingInfo(String id, String name) {
		if (userId == null || !userId.equals(id)) {
			userId = id;
			nick = name;
			setUserInfo();
			showProgressBar(true);
			resetView();
			// AvatarLoadTask compares against this tag, so an avatar that finishes after the view
			// has switched users is not shown.
			avatar.setTag(userId);
			Bitmap bitmap = avatarCache.get(userId);
			if (bitmap != null) {
				avatar.setImageBitmap(bitmap);
			} else {
				new AvatarLoadTask(userId, avatar).execute();
			}

			// executeOnExecutor keeps the task on this view's single thread; older platforms only
			// offer execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new SharingListLoadTask().executeOnExecutor(executor, id);
			} else {
				new SharingListLoadTask().execute(id);
			}

		}
	}

	/**
	 * A null share hides the cell with INVISIBLE, which keeps its space in the row.
	 */
	private void setNormalView(SharingItemView shareView, ShareItem share, int position) {
		if (share == null) {
			shareView.setVisibility(View.INVISIBLE);
		} else {
			shareView.setVisibility(View.VISIBLE);
			// Badge priority is new, then hot, then membership in the top list; a share that is
			// none of these gets no badge.
			if (share.isNew()) {
				shareView.badgeView.setVisibility(View.VISIBLE);
				shareView.badgeView.setImageResource(R.drawable.kuaina_nearby_new);
			} else if (share.isHot()) {
				shareView.badgeView.setVisibility(View.VISIBLE);
				shareView.badgeView.setImageResource(R.drawable.kuaina_nearby_hot);
			} else if (AppInfoLookup.findTopItem(share.fileId) != null) {
				shareView.badgeView.setVisibility(View.VISIBLE);
				shareView.badgeView.setImageResource(R.drawable.kuaina_nearby_top);
			} else {
				shareView.badgeView.setVisibility(View.INVISIBLE);
			}

			// Stored under the key shareview_1; onClick reads this key to tell item cells from the
			// arrow cell.
			shareView.setTag(R.id.shareview_1, share);
			String name = share.getName();
			shareView.nameTextView.setText(name);
			String sumString = String.format(getResources().getString(
					R.string.share_preview_item_stats_fmt), share.getGainsCount());
			shareView.sumTextView.setText(sumString);
			shareView.sumTextView.setVisibility(View.VISIBLE);
			// The tag records the cell position, which is also passed to the thumbnail loader.
			ItemTag tag = new ItemTag();
			shareView.iconImageView.setTag(tag);
			tag.position = position;
			// The video cover is the default; types 0 to 4 replace it, and any other type keeps
			// it.
			shareView.iconImageView.setImageResource(R.drawable.home_commu_sharepreview_video_cover);
			if (share.getType() == 4) {
				shareView.iconImageView.setImageResource(R.drawable.zapya_common_app_box_90_default);
			} else if (share.getType() == 1) {
				shareView.iconImageView.setImageResource(R.drawable.zapya_common_photo_box_90_default);
			} else if (share.getType() == 2) {
				shareView.iconImageView.setImageResource(IconResources.getInstance().getIcon(2));
			} else if (share.getType() == 3) {
				shareView.iconImageView.setImageResource(IconResources.getInstance().getIcon(3));
			} else if (share.getType() == 0) {
				shareView.iconImageView.setImageResource(R.drawable.zapya_common_others_box_90_default);
			}

			// A cached thumbnail is shown at once; otherwise a loader is queued, unless the
			// executor is already shut down, in which case the placeholder stays.
			String url = share.getThumbUrl();
			Bitmap bm = cache.get(url);
			if (bm != null) {
				shareView.iconImageView.setImageBitmap(bm);
			} else {
				MyShareActivity.ThumbnailLoader loader = new MyShareActivity.ThumbnailLoader(url, shareView.iconImageView, position, cache, handler);
				if (!executor.isShutdown()) {
					executor.execute(loader);
				}
			}

		}
	}

	/**
	 * Indexes past the end of the list give null, which hides the cell.
	 */
	private ShareItem getShare(int index) {
		ShareItem si = null;
		if (sharingRes != null && index < sharingRes.size()) {
			si = (ShareItem)sharingRes.get(index);
		}
		return si;
	}

	private void resetView() {
		groupOne.reset();
		groupTwo.reset();
	}

	/**
	 * Row one shows items 0 to COUNT-1 and row two shows COUNT to 2*COUNT-2; with COUNT 4, items
	 * 0-3 go in row one, items 4-6 in row two, and cell 7 is the arrow.
	 */
	private void setContent() {

		for (int i = 0; i < SharingViewGroup.COUNT; i++) {
			groupOne.shareViews[i].setOnClickListener(this);
			setNormalView(groupOne.shareViews[i], getShare(i), i);
		}

		for (int i = 0; i < SharingViewGroup.COUNT - 1; i++) {
			groupTwo.shareViews[i].setOnClickListener(this);
			setNormalView(groupTwo.shareViews[i], getShare(i + SharingViewGroup.COUNT), i + SharingViewGroup.COUNT);
		}

		// reset hid every cell, so the arrow cell must be made visible again here.
		groupTwo.shareViews[SharingViewGroup.COUNT - 1].setVisibility(View.VISIBLE);
		groupTwo.shareViews[SharingViewGroup.COUNT - 1].setOnClickListener(this);
		if (sharingInfo != null) {
			// The arrow shows the total share count, or "0" when no cursor is held.
			groupTwo.shareViews[SharingViewGroup.COUNT - 1].showArrow(String.valueOf(sharingInfo.stats.totalCount));
		} else {
			groupTwo.shareViews[SharingViewGroup.COUNT - 1].showArrow("0");
		}

		gains.setText(String.format(getResources().getString(R.string.session_total_take_text), sharingInfo.stats.takenCount));
	}

	private void showProgressBar(boolean show) {
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the UI thread via handler posts from SharingListLoadTask.
	 */
	final void updateUi(List recently, ShareCursor shareCursor) {
		showProgressBar(false);
		sharingRes = recently;
		sharingInfo = shareCursor;
		setContent();
	}

	private void updateAvataAndName(Bitmap bitmap, DmProfileV2 profile) {

		handler.post(new Runnable() {

			@Override
			public void run() {

			}

		});
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Shutting down stops new thumbnail loads being queued; work already running finishes.
		executor.shutdown();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Replaces a shut-down executor so a view that is attached again can load.
		if (executor != null && executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor(new SharingThreadFactory());
		}
	}

	@Override
	public void onClick(View view) {
		long clickTime = System.currentTimeMillis();
		// Clicks within 500 ms of the last handled click are ignored; only handled clicks move
		// lastClickTime.
		if (clickTime - lastClickTime > 500) {

			Object tag = view.getTag(R.id.shareview_1);
			if (tag instanceof ShareItem) {
				final ShareItem item = (ShareItem)tag;
				UserInfo info = DownloadLauncher.getUserInfo(userId);
				// Users of kind 9 get a sendWant call instead of a share request through the
				// connector.
				if (info.kind == 9) {
					DownloadLauncher.sendWant(item, userId, 0);
				} else {
					if (AppContextHolder.isConnected()) {
						ConnectFsmManager.getInstance().getConnector().requestShare(userId, item);
					} else {
						// When not connected, the request is sent after 500 ms without checking
						// the connection again.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								ConnectFsmManager.getInstance().getConnector().requestShare(userId, item);
							}

						}, 500);
					}
				}
			} else {
				// Any clicked view without a ShareItem tag, such as the arrow cell, opens the
				// detail screen; NEW_TASK allows starting from a context that may not be an
				// Activity.
				Intent intent = new Intent(getContext(), SharingDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userId", userId);
				intent.putExtra("preActivity", "SessionActivity");
				getContext().startActivity(intent);
			}

			lastClickTime = clickTime;
		}

	}

	/**
	 * Loads an avatar in two phases: the local file is published through onProgressUpdate, then a
	 * newly fetched file is returned to onPostExecute only if its path differs.
	 */
	private final class AvatarLoadTask extends AsyncTask {
		private String userId;

		@Override
		protected final Object doInBackground(Object... params) {
			return loadAvatar();
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap)result;
			if (bitmap != null) {
				avatarCache.put(userId, bitmap);
			}

			// The tag check stops a stale user's avatar from replacing the current one.
			if (bitmap != null && userId.equals(avatarView.getTag())) {
				avatarView.setImageBitmap(bitmap);
			}
		}

		@Override
		protected final void onProgressUpdate(Object... progresses) {
			// publishProgress passes a one-element Bitmap array.
			Bitmap[] bitmaps = (Bitmap[])progresses;
			if (bitmaps[0] != null) {
				avatarCache.put(userId, bitmaps[0]);
			}

			if (bitmaps[0] != null && userId.equals(avatarView.getTag())) {
				avatarView.setImageBitmap(bitmaps[0]);
			}
		}

		private ImageView avatarView;

		public AvatarLoadTask(String userId, ImageView view) {

			avatarView = view;
			this.userId = userId;
		}

		private Bitmap loadAvatar() {
			Bitmap bitmap = null;
			String backupAvatarId = null;
			String avatarFile = null;

			// Reads the locally held profile first, so a stored avatar can appear before the
			// network fetch.
			DmProfileV2 profile = ProfileManager.getInstance().getProfile(userId);

			if (profile != null) {
				backupAvatarId = profile.getAvatarId(0);
				avatarFile = AvatarFileManager.getInstance().getAvatarPath(backupAvatarId);
			}

			Bitmap bitmapOld = null;
			try {
				if (avatarFile != null) {
					bitmapOld = BitmapFactory.decodeFile(avatarFile);
				}
				if (bitmapOld != null) {
					bitmapOld = BitmapUtil.toAvatarBitmap(bitmapOld, true);

					publishProgress(new Bitmap[] {
						bitmapOld
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oom) {
				cache.clear();
				avatarCache.clear();
				DmLog.debug("Quinn", "oops, OutOfMemoryError in Home avatar");
			}

			// Second phase: fetches the profile and the avatar file from the server.
			try {
				profile = ProfileManager.getInstance().fetchProfile(userId);
				if (profile != null) {
					backupAvatarId = profile.getAvatarId(0);
					if (backupAvatarId != null) {
						String newAvatarFile = AvatarFileManager.getInstance().fetchAvatarPath(backupAvatarId, true);
						if (newAvatarFile != null) {
							// The same path means the image was already decoded and published, so
							// it is not decoded again; bitmap stays null and onPostExecute changes
							// nothing.
							if (!newAvatarFile.equals(avatarFile)) {
								bitmap = BitmapFactory.decodeFile(newAvatarFile);
								if (bitmap != null) {
									bitmap = BitmapUtil.toAvatarBitmap(bitmap, true);
								}
							}
						}
					}
				}
			} catch (ApiException e) {
			} catch (OutOfMemoryError oom) {
				cache.clear();
				avatarCache.clear();
			} catch (Exception e) {
			}
			return bitmap;
		}
	}

	private final class SharingThreadFactory implements ThreadFactory {

		@Override
		public final Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			// A fixed name makes this view's loader thread easy to identify.
			thread.setName("SharingPreView-LoadThread");
			return thread;
		}

	}
}
