/*
 * Shows another user's wishes as a paged list with their avatar, nickname and wish count, and lets
 * each wish be passed to DownloadLauncher from a row button or a long-press menu. onCreate builds
 * the views, a UI Handler, the shared image cache and a two-thread pool, then starts
 * ProfileLoadTask for the header and LoadWishesTask for the first page. Pages reach the UI thread
 * through updateUi and loadMoreDone, which replace or extend the shared list and the ShareCursor
 * wishInfo; the "see more" row calls loadMore to fetch the next page with that cursor. Row icons
 * are decoded on the pool by LoadImageRunnable and handed back through the Handler.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.UserInfo;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.ui.OnDMListClickListener;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.IconResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OtherWishActivity extends DmBaseActivity implements
		View.OnClickListener {

	private ImageView backButton;
	String myuserid;
	String userid;
	private UserManager userManager = UserManager.getInstance();
	/**
	 * Paging cursor for the shown list; replaced by each loaded page and passed back in to fetch
	 * the next one.
	 */
	ShareCursor wishInfo;
	/**
	 * Backing list of UserInfo2 rows, shared with the adapter; updateUi replaces it and
	 * loadMoreDone appends to it.
	 */
	List list = new ArrayList();
	ListView wishListview;
	WishAdapter wishadapter;
	ProgressBar progressbar;
	UserInfo2.Summary lastSummary;
	View noWishText;
	TextView wishCount;
	ImageCache cache = null;
	Handler handler = null;
	int maxThreadNum = 2;
	/**
	 * Pool of maxThreadNum threads shared by LoadWishesTask (on API 11 and later) and the row
	 * image loads; created in initView and shut down in onDestroy.
	 */
	ExecutorService executor = null;
	/**
	 * Page size requested from each getWishes call.
	 */
	private static final int GRID_MAX_NUM = 20;
	private static final String TAG = OtherWishActivity.class.getSimpleName();
	private TextView wishSurplus;
	private TextView othersWish;
	private TextView wishTitle;
	private ImageView userAvatar;
	boolean isme = false;
	boolean loadFinish = false;
	/**
	 * Pending edits, removals and additions that LoadWishesTask.onPostExecute replays, in the
	 * order edits, removals, additions, once the first load ends.
	 */
	private List addHistory = new LinkedList();
	List delHistory = new LinkedList();
	List editHistory = new LinkedList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_wish);
		userid = getIntent().getStringExtra("userid");
		initView();
		progressbar.setVisibility(View.VISIBLE);
		// On API 11 and later the task runs on this activity's pool instead of the default
		// AsyncTask executor; initView must already have created that pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadWishesTask().executeOnExecutor(executor, new String[] { userid });
		} else {
			new LoadWishesTask().execute(new String[] { userid });
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts queued and running image loads so they stop after the activity is
		// gone.
		executor.shutdownNow();
		executor = null;
	}

	/**
	 * Creates the handler, cache and pool first because the adapter's getView and the wish-loading
	 * task both depend on them.
	 */
	void initView() {
		handler = new Handler();
		cache = CacheManager.getInstance().getImageCache();
		executor = Executors.newFixedThreadPool(maxThreadNum,
				new LoadThreadFactory());
		wishCount = (TextView) findViewById(R.id.total_num);
		noWishText = findViewById(R.id.other_none_wish);
		progressbar = (ProgressBar) findViewById(R.id.progress_bar);
		progressbar.setVisibility(View.VISIBLE);
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		wishListview = (ListView) findViewById(R.id.wish_list);
		// The adapter is attached to the ListView only when updateUi runs, after the first page
		// arrives.
		wishadapter = new WishAdapter(this, list);
		wishTitle = (TextView) findViewById(R.id.store_name);
		wishListview.setCacheColorHint(0);
		wishListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});
		wishListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "see more" footer row has no item, so a long press on it returns false and
				// no menu opens.
				UserInfo2 userInfo2 = (UserInfo2) parent.getItemAtPosition(position);
				if (userInfo2 == null) {
					return false;
				}
				dialog(userInfo2);
				return true;
			}

		});

		// Shows a count of 0 until showSummary replaces it with the loaded total.
		boolean isme = this.isme;
		int num = 0;
		wishCount
				.setText(String.format(getResources().getString(
						R.string.wish_tree_overage), num));
		// Loads the header avatar and nickname separately from the wish list.
		new ProfileLoadTask().execute(new String[] { userid });

	}

	/**
	 * Shows a one-entry menu titled with the wish; choosing the entry launches the same download
	 * as the row's add button.
	 */
	public void dialog(final UserInfo2 userinfo) {
		DmListDialog dia = new DmListDialog(this);
		dia.addString(getResources().getString(R.string.reply_wish_menu));
		dia.setTitle(userinfo.title);
		dia.setListener(new OnDMListClickListener() {

			@Override
			public void onItemClick(int position) {
				DownloadLauncher.launch(userinfo, userid, 3);
			}
		});
		dia.show();
	}

	/**
	 * Reads the total from the current cursor's summary, so wishInfo must be non-null when this
	 * runs.
	 */
	private void showSummary() {
		boolean isme = this.isme;
		int num = wishInfo.summary.total;
		wishCount
				.setText(String.format(getResources().getString(
						R.string.wish_tree_overage), num));
	}

	/**
	 * Runs on the UI thread: replaces the list and cursor, shows or hides the empty notice, and
	 * shows the "see more" row only when the cursor has more and this page is non-empty.
	 */
	private void updateUi(final ShareCursor info, final List items) {
		runOnUiThread(new Runnable() {
			public void run() {
				wishInfo = info;
				list = items;
				wishadapter.setData(list);
				wishListview.setAdapter(wishadapter);
				progressbar.setVisibility(View.GONE);
				showSummary();
				int num = 0;
				if (list != null) {
					num = list.size();
				}
				if (num == 0) {
					noWishText.setVisibility(View.VISIBLE);
				} else {
					noWishText.setVisibility(View.GONE);
				}
				if (wishInfo != null) {
					wishadapter.showMore((wishInfo.hasMore()) && (num > 0));
				}
			}
		});
	}

	/**
	 * Skipped while no cursor has loaded yet.
	 */
	final void updateSummary(final UserInfo2.Summary summary) {
		if (wishInfo != null)
			wishInfo.updateSummary(summary);
	}

	/**
	 * The adapter is refreshed only when the item was actually in the list, but the cursor is
	 * asked to drop its id either way.
	 */
	final void removeWish(final UserInfo2 item) {
		if (list != null) {
			if (list.remove(item)) {
				wishadapter.notifyDataSetChanged();
			}
			if (wishInfo != null)
				wishInfo.removeItem(item.getId());
		}
	}

	/**
	 * Replaces an item found by equals at the same position; an item not in the list is ignored.
	 */
	final void updateWish(final UserInfo2 item) {
		if (list != null) {
			int pos = list.indexOf(item);
			if (pos != -1) {
				list.set(pos, item);
				wishadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * An existing item is replaced in place; a new one goes to the top of the list and is
	 * registered in the cursor with its id and update time, which needs wishInfo to be set.
	 */
	private void addWish(final UserInfo2 item) {
		if (list != null) {

			int pos = list.indexOf(item);
			if (pos != -1) {
				list.set(pos, item);
			} else {
				list.add(0, item);

				wishInfo.addItem(item.getId(), item.updateTime);

			}
			wishadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Decodes one avatar file off the UI thread and posts the result to the UI handler for caching
	 * and display.
	 */
	public static final class LoadImageRunnable implements Runnable {
		String key;
		ImageView imageView;
		int position;
		ImageCache imageCache;
		Handler uiHandler;

		public LoadImageRunnable(String filePath, ImageView view, int pos,
				ImageCache cache, Handler handler) {
			key = filePath;
			imageView = view;
			position = pos;
			imageCache = cache;
			uiHandler = handler;
		}

		@Override
		public final void run() {
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeFile(AvatarFileManager.getInstance()
						.getAvatarFile(key));
			} catch (Exception e) {
				Log.w(TAG, e.toString());
				e.printStackTrace();
				bm = null;
			} catch (OutOfMemoryError e) {
				// On running out of memory both image caches are emptied to free bitmaps, and this
				// row gets no image.
				imageCache.clear();
				AvatarCacheManager.getInstance().getImageCache().clear();
				DmLog.log("Morgan", "oops, OutOfMemoryError in MyShare");
				bm = null;
			}
			if (bm != null) {
				final Bitmap loaded = bm;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(key, loaded);
						// Rows are recycled, so the bitmap is applied only if the ImageView's tag
						// still holds this key; otherwise it is only cached.
						if (imageView != null && key != null && key.equals(imageView.getTag())) {
							Bitmap showBm = imageCache.get(key);
							if (showBm != null) {
								imageView.setImageBitmap(showBm);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Lists the wishes plus an optional trailing "see more" row whose view toggles between its
	 * text and a progress spinner.
	 */
	class WishAdapter extends BaseAdapter {

		private List items = null;
		private LayoutInflater factory;
		/**
		 * Either 0 or 1, added straight to the count; with 20 items and more pages, getCount is 21
		 * and position 20 is the "see more" row.
		 */
		private int showMore = 0;
		public static final int TYPE_ITEM_NORMAL = 0;
		public static final int TYPE_ITEM_MORE = 1;
		private boolean showProgress = false;
		private ViewHolder holder;

		/**
		 * Resets the spinner too, so a freshly shown "see more" row displays its text.
		 */
		public void showMore(boolean bool) {
			showMore = bool ? 1 : 0;
			showProgress = false;
		}

		public void showProgress(boolean bool) {
			this.showProgress = bool;
		}

		/**
		 * Replaces the list reference, so later changes to the activity's list show up after
		 * notifyDataSetChanged.
		 */
		public void setData(List list) {
			this.items = list;
			notifyDataSetChanged();
		}

		public WishAdapter(Context context, List itemlist) {
			items = itemlist;
			factory = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size() + showMore;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= items.size())
				return TYPE_ITEM_MORE;
			else
				return TYPE_ITEM_NORMAL;
		}

		@Override
		public UserInfo2 getItem(int position) {
			// Returns null for the "see more" position.
			if (position < items.size())
				return (UserInfo2) items.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (getItemViewType(position) == TYPE_ITEM_MORE) {
				// The "see more" view and its loadMore click listener are created only on
				// inflation; later calls only switch which child is visible.
				if (convertView == null) {
					convertView = android.view.View.inflate(
							getApplicationContext(),
							R.layout.sharing_see_more_item, null);
					TextView tv = (TextView) convertView
							.findViewById(R.id.see_more_text);
					tv.setText(R.string.see_more_wish_detail);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMore();
						}
					});
				}

				if (showProgress) {
					((ProgressBar) convertView
							.findViewById(R.id.see_more_progress))
							.setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.see_more_text))
							.setVisibility(View.INVISIBLE);
				} else {
					((ProgressBar) convertView
							.findViewById(R.id.see_more_progress))
							.setVisibility(View.INVISIBLE);
					((TextView) convertView.findViewById(R.id.see_more_text))
							.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = factory.inflate(R.layout.wish_item_other, null);
				
				holder.titleView = (TextView)convertView.findViewById(R.id.wish_item_title);
				holder.contentView = (TextView)convertView.findViewById(R.id.wish_item_content);
				holder.dateView = (TextView)convertView.findViewById(R.id.wish_item_data);
				holder.typeImage = (ImageView)convertView.findViewById(R.id.image_wish_type);
				holder.addButton = (TextView)convertView.findViewById(R.id.add_to_my_wish);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The key is set as the ImageView tag before any async load so a late result for an
			// old row is not shown here.
			String key = getItem(position).getImageKey();
			holder.typeImage.setTag(key);
			if (!TextUtils.isEmpty(key)) {
				Bitmap bmp = cache.get(key);
				if (bmp != null) {
					holder.typeImage.setImageBitmap(bmp);
				} else {
					// Clears the recycled image while the decode is queued on the pool.
					holder.typeImage.setImageDrawable(null);
					LoadImageRunnable loadImageRunnable = new LoadImageRunnable(
							key, holder.typeImage, position, cache, handler);
					if (!executor.isShutdown()) {
						executor.execute(loadImageRunnable);
					}
				}
			} else {
				// With no image key, a default icon is chosen by type: 4 app box, 1 photo box, 2
				// and 3 from IconResources, 0 others box.
				if (getItem(position).type == 4) {
					holder.typeImage
							.setImageResource(R.drawable.zapya_common_app_box_90_default);
				} else if (getItem(position).type == 1) {
					holder.typeImage
							.setImageResource(R.drawable.zapya_common_photo_box_90_default);
				} else if (getItem(position).type == 2) {
					holder.typeImage.setImageResource(IconResources
							.getInstance().getIcon(2));
				} else if (getItem(position).type == 3) {
					holder.typeImage.setImageResource(IconResources
							.getInstance().getIcon(3));
				} else if (getItem(position).type == 0) {
					holder.typeImage
							.setImageResource(R.drawable.zapya_common_others_box_90_default);
				}
			}
			holder.contentView.setText(getItem(position).content);
			// DateFormat.getInstance gives the default-locale short date and time format.
			SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			String date;
			// Prefers updateTime, then createTime, and shows the literal "NANA" when both are 0.
			if (getItem(position).updateTime == 0L) {
				if (getItem(position).createTime == 0) {
					date = "NANA";
				} else {
					date = sdf.format(Long
							.valueOf(getItem(position).createTime));
				}
			} else {
				date = sdf.format(Long.valueOf(getItem(position).updateTime));
			}
			holder.dateView.setText(date);
			holder.titleView.setText(getItem(position).title);
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadLauncher.launch(getItem(position), userid, 3);
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			TextView titleView;
			TextView contentView;
			TextView dateView;
			ImageView typeImage;
			TextView addButton;
		}

	}

	/**
	 * Posts the add and summary update to the UI thread, toggling the window progress indicator
	 * around them.
	 */
	private void updateRunUi(final UserInfo2 item,
			final UserInfo2.Summary summary) {
		runOnUiThread(new Runnable() {
			public void run() {
				setProgressBarVisibility(true);
				addWish(item);
				updateSummary(summary);
				setProgressBarVisibility(false);
			}
		});
	}

	/**
	 * Posts the removal and summary update to the UI thread, toggling the window progress
	 * indicator around them.
	 */
	private void delRunUi(final UserInfo2 item,
			final UserInfo2.Summary summary) {
		runOnUiThread(new Runnable() {
			public void run() {
				setProgressBarVisibility(true);
				removeWish(item);
				updateSummary(summary);
				setProgressBarVisibility(false);
			}
		});
	}

	private final class LoadThreadFactory implements ThreadFactory {

		private LoadThreadFactory() {
		}

		@Override
		public final Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			// Each pool thread gets the same name, which identifies them in thread dumps.
			t.setName("MyShare-LoadThread");
			return t;
		}
	}

	/**
	 * Shows the spinner in the "see more" row and fetches the next page with the current cursor.
	 */
	final void loadMore() {
		wishadapter.showProgress(true);
		wishadapter.notifyDataSetChanged();
		new LoadMoreTask().execute(new ShareCursor[] { wishInfo });
	}

	final class LoadMoreTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... params) {
			return fetchMoreWishes((ShareCursor[]) params);
		}

		private Void fetchMoreWishes(ShareCursor... params) {
			ShareCursor info = null;
			List wishes = null;
			try {
				// isme picks the profile source: UserManager for one's own wishes, ProfileManager
				// otherwise.
				if (isme) {
					info = params[0];
					wishes = userManager.getWishes(params[0], GRID_MAX_NUM);
				} else {
					info = params[0];
					wishes = ProfileManager.getInstance().getWishes(info,
							GRID_MAX_NUM);
				}
				loadMoreDone(info, wishes);
			} catch (ApiException ignored) {
				// On an API error the spinner is hidden and the "see more" row shows its text
				// again so the user can retry.
				runOnUiThread(new Runnable() {
					public void run() {
						wishadapter.showProgress(false);
						wishadapter.notifyDataSetChanged();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Appends the page on the UI thread, skipping items already in the list by equals, and
	 * replaces the cursor.
	 */
	private void loadMoreDone(final ShareCursor info, final List items) {
		runOnUiThread(new Runnable() {
			public void run() {
				wishInfo = info;
				int num = 0;
				if ((items != null) && (!items.isEmpty())) {
					for (Object id : items) {
						if (list.contains(id))
							continue;
						list.add(id);
					}
					wishadapter.setData(list);
					// num only marks that the page was non-empty, whatever its size; a page of 20
					// with 3 duplicates adds 17 items and sets num to 1.
					num++;
				}
				if (wishInfo != null) {
					wishadapter.showProgress(false);
					// The "see more" row stays only while the cursor has more and this page
					// returned items.
					wishadapter.showMore((wishInfo.hasMore()) && (num > 0));
				}
				wishadapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * Shows the error's message from any thread by posting the toast to the UI thread.
	 */
	private void toasterror(final ApiException error) {
		runOnUiThread(new Runnable() {
			public void run() {
				toast(error.getMessage());
			}
		});
	}

	final class LoadWishesTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... params) {
			return fetchWishes((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			// loadFinish is set before the pending histories are replayed onto the loaded list.
			loadFinish = true;
			for (Object item : editHistory) {
				updateWish((UserInfo2) item);
			}
			editHistory.clear();
			for (Object item : delHistory) {
				removeWish((UserInfo2) item);
			}
			delHistory.clear();
			for (Object item : addHistory) {
				addWish((UserInfo2) item);
			}
			addHistory.clear();
			// Applies the last summary held back during loading, then clears it.
			updateSummary(lastSummary);
			lastSummary = null;
		}

		/**
		 * Tries the cursor from getWishCursor, then the one from getCachedWishCursor; each success
		 * posts an updateUi, so when both succeed the cached result is shown last.
		 */
		private Void fetchWishes(String... userid) {
			boolean loaded = false;
			try {
				ShareCursor info = ProfileManager.getInstance().getWishCursor(
						userid[0]);
				List wishes = ProfileManager.getInstance().getWishes(info,
						GRID_MAX_NUM);
				updateUi(info, wishes);
				loaded = true;
			} catch (ApiException e) {
				e.printStackTrace();
			}
			try {
				ShareCursor info = ProfileManager.getInstance()
						.getCachedWishCursor(userid[0]);
				List wishes = ProfileManager.getInstance().getWishes(info,
						GRID_MAX_NUM);
				updateUi(info, wishes);
			} catch (ApiException e) {
				e.printStackTrace();
				// The error toast and hiding of the progress bar happen only when the first fetch
				// also failed.
				if (!loaded) {
					toasterror(e);
					runOnUiThread(new Runnable() {
						public void run() {
							progressbar.setVisibility(View.GONE);
						}
					});
				}
			}
			return null;
		}
	}

	/**
	 * Loads the profile for the header, returning the avatar bitmap and filling userInfo with the
	 * nickname.
	 */
	private final class ProfileLoadTask extends AsyncTask {
		DmProfileV2 profile;
		UserInfo userInfo = new UserInfo();

		@Override
		protected final Object doInBackground(Object... params) {
			return loadProfile((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			// The nickname is shown only together with an avatar; with no bitmap the header stays
			// as it was.
			if (bitmap != null) {
				if (bitmap != null) {
					userAvatar.setImageBitmap(bitmap);
				}
				wishTitle.setText(userInfo.nickName);
			}
		}

		private Bitmap loadProfile(String... params) {
			String userid = params[0];
			if (userid == null)
				return null;
			// Falls back to the locally stored profile when getProfile returns null.
			this.profile = ProfileManager.getInstance().getProfile(userid);
			if (this.profile == null) {
				this.profile = ProfileManager.getInstance().getLocalProfile(
						userid);
			}
			if (this.profile == null) {
				return null;
			}

			if (userInfo.nickName == null) {
				userInfo.nickName = profile.getNickName();
			}
			// With no avatars the result is null, so onPostExecute leaves the header unchanged.
			List avatars = this.profile.getAvatars();
			if ((avatars == null) || (avatars.size() == 0)) {
				return null;
			}
			Bitmap bitmap = null;
			try {
				// Only the first avatar in the list is decoded, then converted by
				// BitmapUtil.toAvatarBitmap.
				String filepath = AvatarFileManager.getInstance().getAvatarPath(
						(String) avatars.get(0), true);
				bitmap = BitmapFactory.decodeFile(filepath);
				bitmap = BitmapUtil.toAvatarBitmap(bitmap, false);
				return bitmap;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}
}
