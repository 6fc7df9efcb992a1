/*
 * Shows one user's shared files as a paged list, with per-type counts and a total, and turns taps
 * into a download, a "want", a share request or a session screen. LoadInitialTask fetches the
 * first page on the executor, and LoadMoreTask fetches later pages. Each task posts its cursor and
 * list to the main thread through the handler. sharingCache holds the rows that are already
 * loaded, and SharingDetailAdapter reads it directly. It adds one trailing "see more" row when
 * showMore is set. onClick, onItemClick and the see-more row share lastClickTime, so a tap on any
 * of them debounces the others.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MyShareActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.SharingItemActivity;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.connection.ShareRequest;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.fragment.SharingDetailFragment;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.view.DmListDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SharingDetailView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Rows requested per fetch, for both the first page and each "see more" page.
	 */
	private static final int PAGE_SIZE = 20;
	private final LayoutInflater mInflater;
	/**
	 * Last total read from the cursor summary by setSummary.
	 */
	int sumTotal;
	SharingDetailFragment parent;
	private UserInfo connectUser;
	UserInfo defaultUser;
	private int position;
	private ExecutorService executor;
	/**
	 * Rows held by the adapter, in list order; its size is also the offset for the next page.
	 */
	List sharingCache;
	private ImageCache cache;
	private Handler handler;
	private ProgressBar progressBar;
	private ListView sharingList;
	SharingDetailAdapter adapter;
	private TextView totalNum;
	private TextView appNum;
	private TextView picNum;
	private TextView audioNum;
	private TextView videoNum;
	private TextView otherNum;
	TextView sharingNone;
	/**
	 * Time of the last accepted tap, shared by all click handlers in this view.
	 */
	long lastClickTime;
	/**
	 * Cursor whose summary feeds setSummary and updateTotal; it is also handed to LoadMoreTask for
	 * the next page.
	 */
	ShareCursor sharingInfo;
	private Toast lastAddToast;

	public SharingDetailView(Context context, UserInfo connectUser, UserInfo defaultUser, SharingDetailFragment parent,
			ExecutorService executor) {
		super(context);
		lastClickTime = 0;
		sumTotal = 0;
		position = 0;
		this.executor = null;
		sharingCache = new ArrayList();
		cache = null;
		handler = null;
		progressBar = null;
		sharingList = null;
		adapter = null;
		totalNum = null;
		appNum = null;
		picNum = null;
		audioNum = null;
		videoNum = null;
		otherNum = null;
		sharingNone = null;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = View.inflate(context, R.layout.sharing_detail_view, null);
		addView(view);
		this.executor = executor;
		this.parent = parent;
		this.connectUser = connectUser;
		this.defaultUser = defaultUser;
		// Whichever user is missing is filled in from the other; if both are null, both stay null.
		if (connectUser == null && defaultUser != null) {
			this.connectUser = defaultUser;
		}
		if (connectUser != null && defaultUser == null) {
			this.defaultUser = connectUser;
		}
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		sharingList = (ListView) view.findViewById(R.id.sharing_list);
		adapter = new SharingDetailAdapter(context);
		// With auto-notify off, the list redraws only on an explicit notifyDataSetChanged call.
		adapter.setNotifyOnChange(false);
		sharingList.setAdapter(adapter);
		sharingList.setOnItemClickListener(this);
		sharingList.setOnItemLongClickListener(this);
		totalNum = ((TextView) view.findViewById(R.id.total_num));
		totalNum.setText(String.format(getResources().getString(R.string.share_detail_total_num_fmt),
				new Object[] { Integer.valueOf(0) }));
		appNum = ((TextView) view.findViewById(R.id.share_app_num));
		picNum = ((TextView) view.findViewById(R.id.share_image_num));
		audioNum = ((TextView) view.findViewById(R.id.share_audio_num));
		videoNum = ((TextView) view.findViewById(R.id.share_video_num));
		otherNum = ((TextView) view.findViewById(R.id.share_other_num));
		sharingNone = ((TextView) view.findViewById(R.id.sharing_none));
		cache = CacheManager.getInstance().getImageCache();
		// Background tasks post their results to this main-looper handler, because views may only
		// be touched on the UI thread.
		handler = new Handler(context.getMainLooper());
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// showProgressBar sets the drawable again on every call, so clearing it here does not stop
		// a later show.
		progressBar.setIndeterminateDrawable(null);
	}

	/**
	 * Stores the index that updateTotal passes back to the fragment.
	 */
	public void setPostion(int position) {
		this.position = position;
	}

	public void startLoad() {
		startLoadTask();
	}

	private void startLoadTask() {
		showProgressBar(true);
		// From Honeycomb on, the task runs on the executor given to the constructor; older
		// releases use AsyncTask's default execution.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadInitialTask().executeOnExecutor(executor, new Void[0]);
			return;
		}
		new LoadInitialTask().execute(new Void[0]);
	}

	final void loadMore() {
		// Switches the see-more row to its spinner and redraws it before the fetch starts.
		adapter.showProgress(true);
		adapter.notifyDataSetChanged();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The current cursor is passed along; if it is null, LoadMoreTask does nothing.
			new LoadMoreTask().executeOnExecutor(executor, new ShareCursor[] { sharingInfo });
			return;
		}
		new LoadMoreTask().execute(new ShareCursor[] { sharingInfo });
	}

	private void loadMoreDone(ShareCursor cursor, List list) {
		// Page results arrive on a background thread and are handed to the main thread here.
		handler.post(new LoadMoreDoneRunnable(this, cursor, list));
	}

	/**
	 * Fills the five per-type counters and the total line. With no cursor, every counter shows "0"
	 * and the total is 0.
	 */
	void setSummary() {
		if (sharingInfo == null) {
			appNum.setText("0");
			audioNum.setText("0");
			picNum.setText("0");
			videoNum.setText("0");
			otherNum.setText("0");
			sumTotal = 0;
			String format = String.format(getResources().getString(R.string.share_detail_total_num_fmt),
					Integer.valueOf(sumTotal));
			totalNum.setText(format);
		} else {
			// The type codes match bindNormalView's thumbnails: 4 apps, 1 images, 2 audio, 3
			// video, 0 other.
			int intValue = sharingInfo.summary.countOf(4);
			appNum.setText(String.valueOf(intValue));
			int intValue2 = sharingInfo.summary.countOf(2);
			audioNum.setText(String.valueOf(intValue2));
			int intValue3 = sharingInfo.summary.countOf(1);
			picNum.setText(String.valueOf(intValue3));
			int intValue4 = sharingInfo.summary.countOf(3);
			videoNum.setText(String.valueOf(intValue4));
			int intValue5 = sharingInfo.summary.countOf(0);
			otherNum.setText(String.valueOf(intValue5));
			sumTotal = sharingInfo.summary.total;
			String format = String.format(getResources().getString(R.string.share_detail_total_num_fmt),
					Integer.valueOf(sumTotal));
			totalNum.setText(format);
		}
	}

	public void showProgressBar(boolean show) {
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.common_progressbar));
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports the cursor's total, or 0 before any load, to the fragment under this view's
	 * position.
	 */
	public void updateTotal() {
		int total = 0;
		if (sharingInfo != null) {
			total = sharingInfo.summary.total;
		}
		parent.updateTotalText(position, total);
	}

	private void updateUi(ShareCursor curor, List shareList) {
		handler.post(new UpdateUiRunnable(this, curor, shareList));
	}

	/**
	 * Handles the action button on a normal row, whose tag is an ItemTag. The first branch that
	 * applies wins: a visible user gets a direct download, a user of kind 9 gets a "want", and a
	 * connected session sends a share request. Otherwise the request is queued and the session
	 * screen opens.
	 */
	public void onClick(View v) {
		long st = System.currentTimeMillis();
		// Taps less than 1000 ms after the last accepted one are ignored. For example, taps at 0
		// ms and 800 ms run only the first.
		if (st - lastClickTime >= 1000L) {
			// The time is recorded before the tag check, so a tap on a view without an ItemTag
			// still starts the debounce window.
			lastClickTime = st;
			ItemTag tag;
			ShareItem item;
			ImageView iv;
			if (v.getTag() instanceof ItemTag) {
				tag = (ItemTag) v.getTag();
				item = tag.item;
				iv = tag.imageView;
				if (defaultUser.visible) {
					if (parent != null && parent.isAdded()) {
						parent.onSharingViewItemClick(iv, null);
					}
					DownloadLauncher.startDownload(parent.getActivity(), item, defaultUser.userId, defaultUser.nickName);
				} else if (defaultUser.kind == 9) {
					DownloadLauncher.sendWant(item, defaultUser.userId, 0);
				} else {
					if (AppContextHolder.isConnected()) {
						ConnectFsmManager.getInstance().getConnector().requestShare(defaultUser.userId, item);
						if (parent != null && parent.isAdded()) {
							parent.onSharingViewItemClick(iv, null);
						}
					} else {
						// If a request for this user is already pending, nothing more happens, so
						// repeated taps do not open the session screen twice.
						if (ConnectionRegistry.getInstance().getPendingRequest(defaultUser.userId) != null) {
							return;
						} else {
							ShareRequest request = new ShareRequest(1, item.toString());
							// The request is stored under the user's id before the session screen
							// starts, so that screen can find it.
							ConnectionRegistry.getInstance().putPendingRequest(defaultUser.userId, request);
						}
						Intent intent = new Intent();
						// FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("user", connectUser);
						intent.putExtra("default_page", 1);
						intent.putExtra("enterAction", 1);
						intent.setClass(getContext(), SessionActivity.class);
						getContext().startActivity(intent);
						// The current activity is closed unless it is already the session screen.
						if (!(parent.getActivity() instanceof SessionActivity)) {
							parent.getActivity().finish();
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the detail screen for a normal row. The see-more row has no item, so it is skipped
	 * here.
	 */
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		ShareItem item = this.adapter.getItem(position);
		if (item != null) {
			long st = System.currentTimeMillis();
			// This path uses a 500 ms window against the same timestamp the buttons use.
			if (st - lastClickTime > 500L) {
				Intent intent = new Intent(getContext(), SharingItemActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("shareJson", item.toJson().toString());
				intent.putExtra("userId", defaultUser.userId);
				intent.putExtra("connectUser", connectUser);
				// Started for a result, so the hosting activity receives it under this request
				// code.
				parent.getActivity().startActivityForResult(intent, 3413);
				lastClickTime = st;
			}
		}
	}

	/**
	 * Offers one menu entry, handled by ReplyWishListener, for the pressed row. It returns true so
	 * that a normal click does not also fire.
	 */
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
		DmListDialog dialog = new DmListDialog(parent.getActivity());
		dialog.addString(getContext().getResources().getString(R.string.reply_wish_menu));
		ShareItem item = this.adapter.getItem(position);
		dialog.setTitle(item.getName());
		dialog.setListener(new ReplyWishListener(this, item));
		dialog.show();
		return true;
	}

	/**
	 * Carried on a row's action button so that onClick knows which item and thumbnail were tapped.
	 */
	private final class ItemTag {
		ImageView imageView;
		ShareItem item;

		private ItemTag() {
		}
	}

	final class LoadMoreTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... params) {
			// The varargs array is cast back to ShareCursor[], the type that loadMore passes in.
			return loadMoreSharing((ShareCursor[]) params);
		}

		private Void loadMoreSharing(ShareCursor... cursors) {
			if (cursors[0] != null) {
				ProfileManager profileManager = ProfileManager.getInstance();
				try {
					// The offset is the number of rows already held. With 20 cached rows, the
					// fetch starts at 20 and asks for up to 20 more.
					cursors[0].setOffset(SharingDetailView.this.sharingCache.size());
					List list = profileManager.loadShares(cursors[0], PAGE_SIZE);
					loadMoreDone(cursors[0], list);
				} catch (ApiException e) {
					// On failure, an error is posted, and the done step still runs with a null
					// list so the see-more row can leave its loading state.
					handler.post(new LoadErrorRunnable(this, e));
					loadMoreDone(cursors[0], null);
				}
			}
			return null;
		}
	}

	/**
	 * Maps sharingCache to rows, plus an optional last row that loads more. Positions below
	 * sharingCache.size() are items; the one position after them is the see-more row.
	 */
	class SharingDetailAdapter extends ArrayAdapter {

		public final int TYPE_ITEM_MORE = 1;
		public final int TYPE_ITEM_NORMAL = 0;

		/**
		 * Either 0 or 1; it is added to the row count to include or leave out the see-more row.
		 */
		private int showMore = 0;

		private boolean showProgress = false;

		public SharingDetailAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Any call also clears the loading state, so a new page arrival resets the spinner.
		 */
		public void showMore(boolean show) {
			if (show) {
				this.showMore = 1;
			} else {
				this.showMore = 0;
			}
			this.showProgress = false;
		}

		public void showProgress(boolean show) {
			this.showProgress = show;
		}

		public int getCount() {
			int i;
			if (sharingCache != null) {
				// For example, 20 cached rows with showMore set gives 21 rows, and the last one is
				// the see-more row.
				i = this.showMore + sharingCache.size();
			} else {
				i = this.showMore;
			}
			return i;
		}

		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Returns null for a negative position, for a position past the cached rows such as the
		 * see-more row, or when there is no cache.
		 */
		public ShareItem getItem(int position) {
			Object result = null;
			if (sharingCache != null) {
				int i = sharingCache.size();
				if (position >= 0) {
					if (position >= i) {
						return null;
					} else {
						result = (ShareItem) sharingCache.get(position);
					}
				}
			}
			return (ShareItem) result;
		}

		public int getItemViewType(int position) {
			if (position < sharingCache.size()) {
				return 0;
			} else {
				return TYPE_ITEM_MORE;
			}
		}

		private View bindMoreView(int position, View convertView, ViewGroup group) {
			if (convertView == null) {
				// The click listener is attached only at inflation; the visibility below is set
				// again on every bind so a recycled row shows the current state.
				convertView = mInflater.inflate(R.layout.sharing_see_more_item, group, false);
				final TextView moreText = ((TextView) convertView.findViewById(R.id.see_more_text));
				final ProgressBar moreProgress = (ProgressBar) convertView.findViewById(R.id.see_more_progress);
				// The listener is attached only once, at inflation, and captures this row's views.
				convertView.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						long now = System.currentTimeMillis();
						if (now - lastClickTime >= 1000L) {
							lastClickTime = now;
							// The spinner is shown at once on tap, before loadMore asks the
							// adapter to redraw.
							moreProgress.setVisibility(View.VISIBLE);
							moreText.setVisibility(View.INVISIBLE);
							loadMore();
						}
					}
				});
			}
			if (showProgress) {
				((ProgressBar) convertView.findViewById(R.id.see_more_progress)).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.see_more_text)).setVisibility(View.INVISIBLE);
			} else {
				((ProgressBar) convertView.findViewById(R.id.see_more_progress)).setVisibility(View.INVISIBLE);
				((TextView) convertView.findViewById(R.id.see_more_text)).setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private View bindNormalView(int position, View convertView, ViewGroup group) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sharing_detail_item, group, false);
				ImageView thumb = ((ImageView) convertView.findViewById(R.id.thumb));
				// The thumbnail tag is created once per inflated row and reused. Its position is
				// rewritten on each bind because recycled rows move.
				com.brivanix.zapya.util.ItemTag thumbTag = new com.brivanix.zapya.util.ItemTag();
				thumbTag.position = position;
				thumb.setTag(thumbTag);
			}
			ShareItem item = getItem(position);
			if (item != null) {
				((TextView) convertView.findViewById(R.id.file_name)).setText(item.getName());
				TextView fileSize = ((TextView) convertView.findViewById(R.id.file_size));
				long size = item.getSize();
				fileSize.setText(Formatter.formatFileSize(getContext(), size));
				TextView fileDesc = ((TextView) convertView.findViewById(R.id.file_desc));
				if (TextUtils.isEmpty(item.getDescription())) {
					fileDesc.setText(R.string.share_no_desc);
				} else {
					fileDesc.setText(item.getDescription());
				}
				((TextView) convertView.findViewById(R.id.gains_user_num)).setText(String.format(
						getResources().getString(R.string.gains_num_fmt),
						new Object[] { Integer.valueOf(item.getGainsCount()) }));
				TextView wantsView = ((TextView) convertView.findViewById(R.id.wants_user_num));
				wantsView.setText(String.format(getResources().getString(R.string.wants_num_fmt),
						new Object[] { Integer.valueOf(item.getWantsCount()) }));
				ImageView thumbView = ((ImageView) convertView.findViewById(R.id.thumb));
				TextView askForView = ((TextView) convertView.findViewById(R.id.ask_for));
				int drawableId;
				int textId;
				// Chooses the button icon and label with the same three cases onClick uses to
				// decide the action.
				if (defaultUser.visible) {
					wantsView.setVisibility(View.GONE);
					drawableId = R.drawable.button_share_download;
					textId = R.string.share_download;
				} else if (defaultUser.kind == 9) {
					drawableId = R.drawable.button_share_want;
					textId = R.string.share_want;
				} else {
					drawableId = R.drawable.my_share_icon_take;
					textId = R.string.share_ask_for;
				}
				// Bounds are set explicitly because setCompoundDrawables, unlike the
				// WithIntrinsicBounds variant, uses the drawable's own bounds.
				Drawable drawable = getResources().getDrawable(drawableId);
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
				askForView.setCompoundDrawables(null, drawable, null, null);
				askForView.setText(textId);
				com.brivanix.zapya.util.ItemTag thumbTag = (com.brivanix.zapya.util.ItemTag) thumbView.getTag();
				thumbTag.position = position;
				thumbView.setTag(thumbTag);
				// A default icon by type is shown first; a cached bitmap, if any, replaces it
				// below.
				if (item.getType() == 4) {
					thumbView.setImageResource(R.drawable.zapya_common_app_box_90_default);
				} else if (item.getType() == 1) {
					thumbView.setImageResource(R.drawable.zapya_common_photo_box_90_default);
				} else if (item.getType() == 2) {
					thumbView.setImageResource(IconResources.getInstance().getIcon(2));
				} else if (item.getType() == 3) {
					thumbView.setImageResource(IconResources.getInstance().getIcon(3));
				} else if (item.getType() == 0) {
					thumbView.setImageResource(R.drawable.zapya_data_folder_doc);
				}
				String path = item.getThumbPath();
				Bitmap bitmap = cache.get(path);
				if (bitmap != null) {
					thumbView.setImageBitmap(bitmap);
				} else {
					// On a cache miss, the thumbnail is loaded on the executor and given the
					// handler; nothing is queued once the executor is shut down.
					MyShareActivity.ThumbnailLoader loader = new MyShareActivity.ThumbnailLoader(path, thumbView, position, cache, handler);
					if (!executor.isShutdown()) {
						executor.execute(loader);
					}
				}
				// Badge priority is new, then hot, then an app whose package AppInfoLookup finds;
				// otherwise the badge is hidden but keeps its space.
				ImageView badgeView = (ImageView) convertView.findViewById(R.id.badge);
				if (item.isNew()) {
					badgeView.setImageResource(R.drawable.kuaina_nearby_new);
					badgeView.setVisibility(View.VISIBLE);
				} else if (item.isHot()) {
					badgeView.setImageResource(R.drawable.kuaina_nearby_hot);
					badgeView.setVisibility(View.VISIBLE);
				} else if (item.packageName != null) {
					Object o = AppInfoLookup.find(item.packageName);
					if (o != null) {
						badgeView.setImageResource(R.drawable.kuaina_nearby_top);
						badgeView.setVisibility(View.VISIBLE);
					} else {
						badgeView.setVisibility(View.INVISIBLE);
					}
				} else {
					badgeView.setVisibility(View.INVISIBLE);
				}
				// A new tag is set on every bind, so a recycled row's button acts on the item now
				// shown.
				ItemTag itemTag2 = new ItemTag();
				itemTag2.item = item;
				itemTag2.imageView = thumbView;
				askForView.setTag(itemTag2);
				askForView.setOnClickListener(SharingDetailView.this);
			}
			return convertView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vv = null;
			switch (getItemViewType(position)) {
			case 0:
				vv = bindNormalView(position, convertView, parent);
				break;
			case 1:
				vv = bindMoreView(position, convertView, parent);
				break;
			}
			return vv;
		}
	}

	private final class LoadInitialTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... params) {
			return loadInitialSharing();
		}

		@Override
		protected final void onPostExecute(Object result) {
			showProgressBar(false);
		}

		private Void loadInitialSharing() {
			// Loads only for a user with a non-empty id; otherwise the task just hides the
			// progress bar.
			if ((defaultUser != null) && (defaultUser.userId != null) && (defaultUser.userId.length() != 0)) {
				ProfileManager profileManager = ProfileManager.getInstance();
				ShareCursor cursor = profileManager.createShareCursor(defaultUser.userId);
				cursor.setOffset(0);
				List shareList = new LinkedList();
				try {
					// Loads two lists, one from each cursor kind, and each result is posted on its
					// own. A failure in the first fetch does not skip the second.
					shareList = profileManager.loadShares(cursor, PAGE_SIZE);
					updateUi(cursor, shareList);
				} catch (ApiException apiException) {
				}
				try {
					cursor = profileManager.createOtherShareCursor(defaultUser.userId);
					cursor.setOffset(0);
					shareList = profileManager.loadShares(cursor, PAGE_SIZE);
					updateUi(cursor, shareList);
				} catch (ApiException apiException) {
				}
			}
			return null;
		}
	}
}
