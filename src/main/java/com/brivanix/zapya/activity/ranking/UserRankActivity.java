/*
 * Shows the user ranking for one cover, picked by the "coverInd" intent extra. A loading dialog
 * stays up while RankListLoadTask gets the cover list and that cover's ranked users, either from
 * the lookup cache or from RankListFetcher, and turns them into RankUserItem rows. When rows
 * arrive, the title and description headers and the self-stats footer are built, and the adapter
 * is filled. The current user's avatar and rank, and then the top users' avatars, load on a
 * single-thread executor and are posted back to the main looper through a Handler. The cover,
 * contents and executor fields are shared by the task, the loaders and the view builders, so the
 * list must finish loading before any view is built.
 */
package com.brivanix.zapya.activity.ranking;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.rank.RankListFetcher;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.rank.RankCover;
import com.brivanix.library.rank.RankItem;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.ErrorMessages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserRankActivity extends DmBaseActivity {
	private static final String TAG = UserRankActivity.class.getSimpleName();
	private ListView popularUsersList;
	private RankCover cover;
	private View rankDescView;
	private View rankTitleView;
	View selfStatsView;
	private DmProfileV2 profile;
	private ImageView btnImage;
	private ImageView backMainBtn;
	/**
	 * Index into the cover list returned by AppInfoLookup. Zero selects the five-slot first layout
	 * for the title, and any other value selects the three-slot layout.
	 */
	private int coverInd = 0;
	private UserRankAdapter userRankAdapter;
	private Dialog loadingDialog;

	/**
	 * Raw RankItem list, set by loadRankList on the task's background thread and read later by
	 * ThumbLoader for the top entries.
	 */
	List contents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_users_layout);
		// Must run before the load task starts, because loadRankList reads coverInd to choose the
		// cover.
		init();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		profile = UserManager.getInstance().getProfile();
		cache = AvatarCacheManager.getInstance().getAvatarCache();
		handler = new Handler(getMainLooper());
		// A single thread runs queued loaders one at a time in submission order: setViews queues
		// the self-stats loader before loadTitleThumbs queues the thumb loader.
		executor = Executors.newSingleThreadExecutor();
		btnImage = (ImageView) findViewById(R.id.back_btn);
		userRankAdapter = new UserRankAdapter(getApplicationContext());
		popularUsersList = (ListView) findViewById(R.id.popular_users_list);
		btnImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserRankActivity.this.finish();
			}
		});

		// Closes this screen and then opens the ranking home screen as a new activity.
		backMainBtn = (ImageView) findViewById(R.id.main_rank_btn);
		backMainBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserRankActivity.this.finish();
				Intent intent = new Intent(getApplicationContext(),
						RankingHomeActivity.class);
				startActivity(intent);
			}
		});

		// Dismissed either by RankListLoadTask.onPostExecute or by toasterror, whichever comes
		// first.
		loadingDialog = new Dialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.ranking_loading);
		loadingDialog.show();

		new RankListLoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After shutdown, isShutdown returns true, and RankListLoadTask.onPostExecute uses that to
		// skip touching this destroyed activity's views. Loaders already queued still run to
		// completion.
		executor.shutdown();
		userRankAdapter.destroyCache();
		if (loadingDialog.isShowing())
			loadingDialog.dismiss();

	}

	private void init() {
		coverInd = getIntent().getIntExtra("coverInd", 0);
	}

	/**
	 * Needs cover to be set by loadRankList first. The resulting list order is title, description,
	 * ranked rows, ellipsis, self stats. Headers and footers are added before setAdapter, which
	 * ListView requires on older platform versions.
	 */
	private void setViews() {
		rankTitleView = bindTitleView();
		popularUsersList.addHeaderView(rankTitleView);
		rankDescView = bindDescView();
		popularUsersList.addHeaderView(rankDescView);
		View ellipsisView = inflater.inflate(R.layout.rank_user_item_ellipsis,
				null);
		popularUsersList.addFooterView(ellipsisView);
		selfStatsView = bindSelfStatsView();
		popularUsersList.addFooterView(selfStatsView);
		loadSelfStats();
		popularUsersList.setAdapter(userRankAdapter);

		btnImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserRankActivity.this.finish();
			}
		});
	}

	/**
	 * Slot IDs of the five-slot first-cover layout. The holder built below looks the same IDs up
	 * one by one.
	 */
	private static final int[] TOTAL_THUMB_IDS = { R.id.first_thumb,
			R.id.second_thumb, R.id.third_thumb, R.id.forth_thumb,
			R.id.fifth_thumb };
	private static final int[] TOTAL_THUMB_COVER_IDS = {
			R.id.first_thumb_cover, R.id.second_thumb_cover,
			R.id.third_thumb_cover, R.id.forth_thumb_cover,
			R.id.fifth_thumb_cover };
	private static final int[] TOTAL_AVATAR_IDS = { R.id.first_avatar,
			R.id.second_avatar, R.id.third_avatar, R.id.forth_avatar,
			R.id.fifth_avatar };

	/**
	 * Builds five parallel slots: index i of thumbs, thumbCovers and avatars all belong to the
	 * i-th ranked user.
	 */
	private ThumbViewHolder getFirstViewHolder(View rankFileView) {
		ThumbViewHolder holder = new ThumbViewHolder();
		holder.index = 0;
		holder.thumbs = new ImageView[TOTAL_THUMB_IDS.length];
		holder.thumbs[0] = (ImageView) rankFileView
				.findViewById(R.id.first_thumb);
		holder.thumbs[1] = (ImageView) rankFileView
				.findViewById(R.id.second_thumb);
		holder.thumbs[2] = (ImageView) rankFileView
				.findViewById(R.id.third_thumb);
		holder.thumbs[3] = (ImageView) rankFileView
				.findViewById(R.id.forth_thumb);
		holder.thumbs[4] = (ImageView) rankFileView
				.findViewById(R.id.fifth_thumb);

		holder.thumbCovers = new ImageView[TOTAL_THUMB_COVER_IDS.length];
		holder.thumbCovers[0] = (ImageView) rankFileView
				.findViewById(R.id.first_thumb_cover);
		holder.thumbCovers[1] = (ImageView) rankFileView
				.findViewById(R.id.second_thumb_cover);
		holder.thumbCovers[2] = (ImageView) rankFileView
				.findViewById(R.id.third_thumb_cover);
		holder.thumbCovers[3] = (ImageView) rankFileView
				.findViewById(R.id.forth_thumb_cover);
		holder.thumbCovers[4] = (ImageView) rankFileView
				.findViewById(R.id.fifth_thumb_cover);

		holder.avatars = new ImageView[TOTAL_AVATAR_IDS.length];
		holder.avatars[0] = (ImageView) rankFileView
				.findViewById(R.id.first_avatar);
		holder.avatars[1] = (ImageView) rankFileView
				.findViewById(R.id.second_avatar);
		holder.avatars[2] = (ImageView) rankFileView
				.findViewById(R.id.third_avatar);
		holder.avatars[3] = (ImageView) rankFileView
				.findViewById(R.id.forth_avatar);
		holder.avatars[4] = (ImageView) rankFileView
				.findViewById(R.id.fifth_avatar);
		return holder;
	}

	/**
	 * Slot IDs of the three-slot layout used for every cover after the first.
	 */
	private static final int[] COMMON_THUMB_IDS = { R.id.first_thumb,
			R.id.second_thumb, R.id.third_thumb };
	private static final int[] COMMON_THUMB_COVER_IDS = {
			R.id.first_thumb_cover, R.id.second_thumb_cover,
			R.id.third_thumb_cover };
	private static final int[] COMMON_AVATAR_IDS = { R.id.first_avatar,
			R.id.second_avatar, R.id.third_avatar };

	/**
	 * Same as getFirstViewHolder but for three slots, recording the cover index in the holder.
	 */
	private ThumbViewHolder getItemViewHolder(int coverInd, View rankFileView) {
		ThumbViewHolder holder = new ThumbViewHolder();
		holder.index = coverInd;
		holder.thumbs = new ImageView[COMMON_THUMB_IDS.length];
		holder.thumbCovers = new ImageView[COMMON_THUMB_COVER_IDS.length];
		holder.thumbs[0] = (ImageView) rankFileView
				.findViewById(R.id.first_thumb);
		holder.thumbs[1] = (ImageView) rankFileView
				.findViewById(R.id.second_thumb);
		holder.thumbs[2] = (ImageView) rankFileView
				.findViewById(R.id.third_thumb);

		holder.thumbCovers[0] = (ImageView) rankFileView
				.findViewById(R.id.first_thumb_cover);
		holder.thumbCovers[1] = (ImageView) rankFileView
				.findViewById(R.id.second_thumb_cover);
		holder.thumbCovers[2] = (ImageView) rankFileView
				.findViewById(R.id.third_thumb_cover);

		holder.avatars = new ImageView[COMMON_AVATAR_IDS.length];
		holder.avatars[0] = (ImageView) rankFileView
				.findViewById(R.id.first_avatar);
		holder.avatars[1] = (ImageView) rankFileView
				.findViewById(R.id.second_avatar);
		holder.avatars[2] = (ImageView) rankFileView
				.findViewById(R.id.third_avatar);
		return holder;
	}

	/**
	 * Stored as the title view's tag. Its three arrays always have equal length, so one index
	 * addresses one slot across all of them.
	 */
	final class ThumbViewHolder {
		int index;
		ImageView[] thumbs = null;
		ImageView[] thumbCovers = null;
		ImageView[] avatars = null;
	}

	private View bindTitleView() {
		View view = null;
		ThumbViewHolder holder;
		if (coverInd == 0) {
			view = View.inflate(getApplicationContext(),
					R.layout.ranking_home_item_first, null);
			getResources().getDimension(R.dimen.ranking_home_item_first_height);
			holder = this.getFirstViewHolder(view);
			view.setTag(holder);
		} else {
			view = View.inflate(getApplicationContext(),
					R.layout.ranking_home_item, null);
			// Picks the background by cover, wrapping with modulo. For example, coverInd 1 uses
			// entry 0, and a coverInd larger than the array length starts over from entry 0.
			view.setBackgroundResource(RankingHomeActivity.RANKING_HOME_ITEM_BG[(coverInd - 1)
					% RankingHomeActivity.RANKING_HOME_ITEM_BG.length]);
			getResources().getDimension(R.dimen.ranking_home_item_height);
			holder = getItemViewHolder(coverInd, view);
			view.setTag(holder);
		}
		// Every slot starts with its cover and avatar visible and its thumb hidden. ThumbLoader
		// fills in the avatar images later.
		final int len = holder.avatars.length;
		for (int ii = 0; ii < len; ++ii) {
			holder.thumbCovers[ii].setVisibility(View.VISIBLE);
			holder.thumbs[ii].setVisibility(View.GONE);
			holder.avatars[ii].setVisibility(View.VISIBLE);
		}
		TextView nameText = (TextView) view.findViewById(R.id.ranking_name);
		nameText.setText(cover.name);
		return view;
	}

	ImageCache cache = null;
	private Handler handler = null;
	private ExecutorService executor = null;
	Bitmap myAvatar = null;
	RankItem myRank = null;

	/**
	 * Reads the holder from the tag set in bindTitleView, so it can only run after setViews.
	 */
	private void loadTitleThumbs() {
		ThumbViewHolder holder = (ThumbViewHolder) rankTitleView.getTag();
		executor.execute(new ThumbLoader(holder));
	}

	final class ThumbLoader implements Runnable {
		ThumbViewHolder holder;

		public ThumbLoader(ThumbViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Runs on the executor thread. It reads at most the first thumbs.length entries of
		 * contents (5 or 3). Slots beyond the end of contents get the default image.
		 */
		public final void run() {
			ProfileManager manager = ProfileManager.getInstance();
			AvatarFileManager fileManager = AvatarFileManager.getInstance();
			String names[] = new String[holder.thumbs.length];
			final Bitmap bitmaps[] = new Bitmap[holder.thumbs.length];
			int ii;
			// resolve the avatar file names of the top users
			for (ii = 0; ii < Math.min(names.length, contents.size()); ii++) {
				RankItem fi = (RankItem) contents.get(ii);
				DmProfileV2 dpf = manager.getCachedProfile(fi.uid);
				if (dpf == null) {
					dpf = manager.loadProfile(fi.uid);
				}
				if (dpf != null) {
					names[ii] = dpf.getAvatarName(0);
				}
			}
			// Slots with a null name are skipped. Names are only set below contents.size(), so
			// contents.get stays in range.
			for (ii = 0; ii < names.length; ii++) {
				if (names[ii] == null)
					continue;
				RankItem fi = (RankItem) contents.get(ii);
				// The cache, keyed by uid, holds the already converted avatar, so a hit skips file
				// decoding entirely.
				Bitmap bitmap = cache.get(fi.uid);
				bitmaps[ii] = bitmap;
				if (bitmap == null) {
					try {
						String path = fileManager.getAvatarPath(names[ii], false);
						bitmap = BitmapFactory.decodeFile(path);
						bitmaps[ii] = bitmap;
						if (bitmap != null) {
							bitmap = BitmapUtil.toAvatarBitmap(bitmap, false);
							bitmaps[ii] = bitmap;
							cache.put(fi.uid, bitmap);
						}
					} catch (ApiException e) {
						DmLog.log(TAG, e.toString());
					} catch (OutOfMemoryError e) {
						// On out-of-memory, the avatar caches are emptied and the loop moves on.
						// The slot keeps whatever bitmap was stored in it before the error, or
						// null.
						cache.clear();
						AvatarCacheManager.getInstance().getAvatarCache().clear();
						DmLog.log("Donald", "oops, OutOfMemoryError in FileRank");
					}
				}
			}
			// Views are only touched on the main thread. A slot whose bitmap is null gets the
			// default avatar drawable.
			handler.post(new Runnable() {
				public void run() {
					for (int jj = 0; jj < holder.avatars.length; ++jj) {
						if (bitmaps[jj] == null) {
							holder.avatars[jj].setImageResource(R.drawable.kuaina_nearby_avatar_default);
						} else {
							holder.avatars[jj].setImageBitmap(bitmaps[jj]);
						}
					}
				}
			});
		}
	}

	private View bindDescView() {
		View view = View.inflate(getApplicationContext(),
				R.layout.rank_file_item_desc, null);
		TextView descText = (TextView) view.findViewById(R.id.ranking_desc);
		descText.setText(cover.description);
		TextView statsText = (TextView) view.findViewById(R.id.ranking_stats);
		String fmt = getResources().getString(R.string.ranking_stats_fmt);
		// updateTime is read as milliseconds since the epoch and shown as year/month/day next to
		// the cover's total count.
		Date updateAt = new Date(cover.updateTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		statsText.setText(String.format(fmt, String.valueOf(cover.total),
				sdf.format(updateAt)));
		return view;
	}

	private LayoutInflater inflater;

	/**
	 * Assigns the field and returns it. The avatar and rank text are filled in later by
	 * SelfStatsLoader.
	 */
	private View bindSelfStatsView() {
		selfStatsView = inflater.inflate(R.layout.my_rank_item, null);
		TextView nameText = (TextView) selfStatsView

				.findViewById(R.id.user_name);

		nameText.setText(profile.getNickName());

		return selfStatsView;
	}

	private void loadSelfStats() {
		executor.execute(new SelfStatsLoader());
	}

	final class SelfStatsLoader implements Runnable {
		public final void run() {
			// Uses the cached avatar for the current user if there is one. Otherwise it converts
			// the UserManager avatar, which is not put back into the cache.
			String uid = UserManager.getInstance().getUserId();
			myAvatar = AvatarCacheManager.getInstance().getAvatarCache().get(uid);
			if (myAvatar == null) {
				Bitmap avatar = UserManager.getInstance().getAvatar();
				if (avatar != null) {
					myAvatar = BitmapUtil.toAvatarBitmap(avatar, false);
				}
			}
			if (myAvatar != null) {
				handler.post(new Runnable() {
					public void run() {
						ImageView thumbView = (ImageView) selfStatsView
								.findViewById(R.id.user_thumb);
						thumbView.setImageBitmap(myAvatar);
					}
				});
			}
			new RankListFetcher();
			try {

				// The rank is fetched on the executor thread, and only a successful fetch posts
				// the rank text to the UI.
				myRank = RankListFetcher.fetchUserRank(uid);

				handler.post(new Runnable() {
					public void run() {
						TextView gainsText = (TextView) selfStatsView

								.findViewById(R.id.gains_text);

						// Ranks up to three get one text color and every other rank gets another.
						if (myRank.rank <= 3) {
							gainsText.setTextColor(0xFFb0bc55);
						} else {
							gainsText.setTextColor(0xFF27c7ca);
						}

						gainsText.setText(String.valueOf(myRank.rank));
					}
				});
			} catch (ApiException e) {
				DmLog.log(TAG, e.toString());
				toasterror(ErrorMessages.getMessage(e));
			}
		}
	}

	/**
	 * Safe to call from worker threads because it hops to the UI thread. The toast is shown only
	 * for a non-empty message, and the dialog is closed in either case.
	 */
	private void toasterror(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (msg != null && msg.length() > 0) {
					toast(msg);
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	private final class RankListLoadTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object... params) {
			return loadRankList();
		}

		@Override
		protected final void onPostExecute(Object result) {
			List list = (List) result;
			super.onPostExecute(list);
			// The executor is shut down only in onDestroy, so this means the activity is already
			// gone.
			if (executor.isShutdown()) {
				return;
			}
			loadingDialog.dismiss();
			// Order matters: setViews creates the title view whose tag loadTitleThumbs reads, and
			// setData must see a non-empty list.
			if (list == null || list.size() <= 0) {
				toast(R.string.result_is_null);
			} else {
				setViews();
				userRankAdapter.setData(list);
				loadTitleThumbs();
			}
		}

		/**
		 * Returns null when the cover or the contents are null. After any exception it shows the
		 * error and returns whatever rows were built up to that point.
		 */
		private List loadRankList() {
			List list = new ArrayList();
			try {
				AppInfoLookup lookup = new AppInfoLookup();
				// The "home" key marks whether the cover list itself is cached. If it is not, the
				// lookup is refreshed before getCovers is read.
				if (!lookup.isCached("home")) {
					lookup.refresh();
				}
				List<RankCover> coverList = lookup.getCovers();
				// A coverInd outside the list throws, and the generic catch below turns that into
				// an error toast.
				cover = coverList.get(coverInd);
				if (cover == null) {
					return null;
				}
				long catogary = cover.id;
				int type = cover.type;

				List contents;
				// The cover id, as a string, is the cache key for its ranking. A list freshly
				// fetched from RankListFetcher is saved only when it is non-empty.
				if (lookup.isCached(String.valueOf(catogary))) {
					contents = lookup.getCachedList(String.valueOf(catogary));
				} else {
					new RankListFetcher();
					contents = RankListFetcher.fetchUserRankList();
					// cache freshly fetched rankings for the next visit
					if (contents != null && contents.size() > 0) {
						lookup.saveList(String.valueOf(catogary), 1, type, contents);
					}
				}
				if (contents != null) {
					UserRankActivity.this.contents = contents;
					for (int ii = 0; ii < contents.size(); ii++) {
						RankItem content = (RankItem) contents.get(ii);

						RankUserItem user = new RankUserItem();
						DmProfileV2 profile = null;
						// An empty uid leaves name, signature and profile unset. A uid with no
						// local profile shows the uid as its name and a single-space signature
						// until AvatarLoadTask fills in the profile.
						if (!TextUtils.isEmpty(content.uid)) {
							profile = ProfileManager.getInstance().findProfile(content.uid);
							if (profile != null) {
								user.name = profile.getNickName();
								user.signature = profile.getSignature();
							} else {
								user.name = content.uid;
								user.signature = " ";
							}
						}
						// profile may still be null here, and the adapter's AvatarLoadTask uses
						// that to decide whether to fetch one.
						user.userType = 1;
						user.profile = profile;
						user.rank = content.rank;
						user.gains = content.gains;
						user.uid = content.uid;

						list.add(user);
					}
				} else {
					list = null;
				}
			} catch (ApiException e) {
				toasterror(ErrorMessages.getMessage(e));
			} catch (Exception e) {
				DmLog.log(TAG, e.toString());
				toasterror(e.toString());
			}
			return list;
		}
	}

}
