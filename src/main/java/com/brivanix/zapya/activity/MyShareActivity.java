/*
 * Lists the signed-in user's shares in a ListView, loading them page by page through UserManager
 * share cursors; ResourceAdapter reads the shared shareRes list and can add a "see more" footer
 * row. The first page is loaded in the background, first for the user's own cursor and then for
 * the friend cursor, and each result is handed to the UI thread. Child activities for adding,
 * viewing and editing shares report back through onActivityResult. Until the first load finishes,
 * their changes are also queued and replayed in InitialLoadTask.onPostExecute. Thumbnails are
 * decoded on a two-thread pool and posted back through a Handler, and existShare remembers, per
 * share id, whether the item's local file or package is still present.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.rank.AppInfoLookup;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.brivanix.zapya.util.IconResources;
import com.brivanix.zapya.util.ItemTag;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class MyShareActivity extends DmBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "Sharing";

	/**
	 * Page size: each loadShares call asks for at most this many items, both for the first page
	 * and for every "see more" page.
	 */
	private static final int GRID_MAX_NUM = 20;

	ResourceAdapter adapter = null;
	ListView resListView = null;
	ProgressBar progressBar = null;

	RelativeLayout noShareLayout;
	RelativeLayout addShare = null;
	ShareCursor sharingInfo;
	ShareItem.ShareSummary historySum;
	TextView totalNum = null;
	ImageView backBtn = null;
	TextView shareEmpty = null;
	String userId = null;
	String nickName = null;
	/**
	 * Backing list of ShareItem rows for the adapter. Items are inserted at the front, replaced in
	 * place or removed, and its size is the offset for the next page.
	 */
	List shareRes = new LinkedList();
	/**
	 * Thread count of the executor, which runs thumbnail decoding and, on Honeycomb and later, the
	 * initial load as well.
	 */
	int maxThreadNum = 2;
	ExecutorService executor = null;
	ImageCache cache = null;
	boolean firstTime = true;
	private Handler handler = null;
	/**
	 * Set only when InitialLoadTask.onPostExecute runs. Until then, child-activity results are
	 * also recorded in the history lists below so they can be replayed.
	 */
	boolean loadFinish = false;

	/**
	 * Changes received while the first load is still running, replayed once it completes: edits
	 * first, then deletes, then additions.
	 */
	private List editHistory = new LinkedList();
	List delHistory = new LinkedList();
	private List addHistory = new LinkedList();

	/**
	 * Maps a share id to a Boolean that says whether the item's file or package was found. It is
	 * filled lazily on the first bind and reused afterwards, including by the long-press menu.
	 */
	HashMap existShare = new HashMap();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share);
		userId = UserManager.getInstance().getCurrentUser().userId;

		nickName = UserManager.getInstance().getProfile().getNickName();
		// A nickname equal to "default" is replaced by the user id.
		if (nickName.equals("default"))
			nickName = userId;

		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		totalNum = (TextView) findViewById(R.id.total_num);
		// The total shows zero until a summary arrives.
		String st = String.format(getResources().getString(
				R.string.share_total_num_fmt), 0);
		totalNum.setText(st);
		shareEmpty = (TextView) findViewById(R.id.none_share);

		resListView = (ListView) findViewById(R.id.share_res);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		noShareLayout = (RelativeLayout) findViewById(R.id.no_share_layout);
		addShare = (RelativeLayout) findViewById(R.id.add_share_container);
		addShare.setOnClickListener(this);

		adapter = new ResourceAdapter(getApplicationContext());
		// The adapter's own storage is never used, because getItem and getCount read shareRes. So
		// every change to shareRes is followed by an explicit notifyDataSetChanged.
		adapter.setNotifyOnChange(false);
		resListView.setAdapter(adapter);
		resListView.setOnItemClickListener(this);
		resListView.setOnItemLongClickListener(this);
		executor = Executors.newFixedThreadPool(maxThreadNum,
				new LoadThreadFactory());
		cache = CacheManager.getInstance().getImageCache();
		handler = new Handler();
		progressBar.setVisibility(View.VISIBLE);
		// From Honeycomb on, the initial load runs on the thumbnail pool. Older versions use
		// AsyncTask's default execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new InitialLoadTask().executeOnExecutor(executor,
					new Boolean[] { false });
		else
			new InitialLoadTask().execute(new Boolean[] { false });
	}

	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts pending thumbnail loads, and getView checks isShutdown before
		// submitting new ones.
		executor.shutdownNow();
		executor = null;
	}

	/**
	 * Only reached through updateSummary, which checks sharingInfo first. A missing summary shows
	 * a count of zero.
	 */
	void showSummary() {
		if (sharingInfo.summary == null) {
			String st = String.format(getResources().getString(
					R.string.share_total_num_fmt), 0);
			totalNum.setText(st);
		} else {
			String st = String.format(getResources().getString(
					R.string.share_total_num_fmt),
					sharingInfo.summary.count);
			totalNum.setText(st);
		}
	}

	private void updateUi(ShareCursor cursor, List items) {
		// Called from a background task, so the ShareListUpdater, which gets the activity, the
		// page of items and the cursor they came from, is run on the UI thread.
		runOnUiThread(new ShareListUpdater(this, items, cursor));
	}

	/**
	 * Finds the row with List.indexOf, so matching relies on ShareItem equality. An item that is
	 * not in the list is ignored and no refresh happens.
	 */
	private void updateShare(ShareItem item) {
		if (shareRes != null) {
			int index = shareRes.indexOf(item);
			if (index != -1) {
				shareRes.set(index, item);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The cursor entry is removed by share id even when the item was not found in shareRes.
	 */
	void removeShare(ShareItem item) {
		if (shareRes != null) {
			if (shareRes.remove(item))
				adapter.notifyDataSetChanged();
			if (sharingInfo != null)
				sharingInfo.removeItem(item.getShareId());
		}
	}

	/**
	 * An item already present is replaced where it stands. A new one goes to the top of the list
	 * and is registered with the cursor under its share id and share time. The adapter is
	 * refreshed in both cases.
	 */
	private void addShare(ShareItem item) {
		if (shareRes != null) {
			int index = shareRes.indexOf(item);
			if (index != -1) {
				shareRes.set(index, item);
			} else {
				shareRes.add(0, item);
				if (sharingInfo != null)
					sharingInfo.addItem(item.getShareId(), item.getShareTime());
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing until sharingInfo is set, so a summary that arrives earlier only takes effect
	 * through the historySum replay.
	 */
	void updateSummary(ShareItem.ShareSummary sum) {
		if (sharingInfo != null) {
			sharingInfo.setSummary(sum);
			showSummary();
		}
	}

	/**
	 * Called from LoadMoreTask on its worker thread; one of items and e is null. The runnable
	 * carries them to the UI thread.
	 */
	private void loadMoreDone(ShareCursor cursor, List items, ApiException e) {
		runOnUiThread(new LoadMoreResultRunnable(this, cursor, items, e));
	}

	void loadMore() {
		// The footer switches to its spinner before the request. A later showMore call resets
		// showProgress to false, which turns the footer back into text.
		adapter.showProgress(true);
		adapter.notifyDataSetChanged();
		new LoadMoreTask().execute(new ShareCursor[] { sharingInfo });
	}

	void networkUnavailableToast(ApiException e) {
		Toast.makeText(this, ErrorMessages.getMessage(e), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_share_container) {
			// Adding needs a network. With one, the picker is started with request code 4759,
			// which onActivityResult matches.
			if (!ConnectionRegistry.isNetworkAvailable())
				Toast.makeText(this,
						R.string.share_err_no_network_add_share,
						Toast.LENGTH_SHORT).show();
			else
				startActivityForResult(new Intent(this,
						SelectFileActivity.class), 4759);
		}
	}

	/**
	 * Defaults to true. For type 4, a missing file is accepted as long as the package manager
	 * knows item.packageName; a NameNotFoundException or a null PackageInfo marks it missing. Any
	 * other type counts as missing only when its path does not exist.
	 */
	private boolean isExist(ShareItem item) {
		boolean shareExist = true;
		if (item.getType() == 4) {
			String pathname = item.getPath();
			if (!new File(pathname).exists()) {
				String packageName = item.packageName;

				PackageManager pkManager = getApplicationContext()
						.getPackageManager();
				try {
					PackageInfo pkgInfo = pkManager.getPackageInfo(
							packageName, 0);
					if (pkgInfo == null) {
						shareExist = false;
					}
				} catch (PackageManager.NameNotFoundException e1) {
					shareExist = false;
				}
			}
		} else {
			if (!new File(item.getPath()).exists()) {
				shareExist = false;
			}
		}
		return shareExist;
	}

	/**
	 * Fills the row's text views. An empty or null description falls back to a placeholder string,
	 * the size goes through Formatter.formatFileSize, and the wants and gains counts go through
	 * format strings.
	 */
	private void setShareItemContent(View convertView, ShareItem item) {
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(item.getTitle());
		tv = (TextView) convertView.findViewById(R.id.description);
		if (TextUtils.isEmpty(item.getDescription()))
			tv.setText(R.string.share_no_desc);
		else
			tv.setText(item.getDescription());
		tv = (TextView) convertView.findViewById(R.id.size);
		long nSize = item.getSize();
		String FileSize = Formatter.formatFileSize(convertView.getContext(),
				nSize);
		tv.setText(FileSize);

		tv = (TextView) convertView.findViewById(R.id.want_user_num);
		String st = String.format(getResources().getString(
				R.string.wants_num_fmt), item.getWantsCount());
		tv.setText(st);

		tv = (TextView) convertView.findViewById(R.id.got_user_num);
		st = String.format(getResources().getString(R.string.gains_num_fmt),
				item.getGainsCount());
		tv.setText(st);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns null for the footer row, so tapping the footer does nothing here; the
		// footer's own text view triggers loadMore instead. The detail screen answers under
		// request code 3413.
		ShareItem item = adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, SharingItemActivity.class);
			intent.putExtra("shareJson", item.toJson().toString());
			intent.putExtra("userId", userId);
			startActivityForResult(intent, 3413);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4759) {
			if (1000 == resultCode) {
				// items holds a JSON array of ShareItem JSON strings. Each one is applied at once
				// and, before the load finishes, also queued for replay. A parse error ends the
				// loop at that element, and items already added stay.
				String itemsJson = data.getExtras().getString("items");
				String summaryJson = data.getExtras().getString("sum");
				if (itemsJson != null) {
					try {
						JSONArray array = new JSONArray(itemsJson);
						for (int i = 0; i < array.length(); i++) {
							String json = array.getString(i);
							ShareItem it = new ShareItem(json);
							addShare(it);
							if (!loadFinish)
								addHistory.add(it);
						}
					} catch (JSONException e) {
					}
				}
				if (summaryJson != null) {
					ShareItem.ShareSummary sum = new ShareItem.ShareSummary(
							summaryJson);
					if (!loadFinish)
						historySum = sum;
					updateSummary(sum);
				}
			}
		} else if (requestCode == 3413 && data != null) {
			String itemJson = data.getExtras().getString("item");
			String summaryJson = data.getExtras().getString("sum");

			ShareItem item = null;
			if (itemJson != null) {
				try {
					item = new ShareItem(itemJson);
				} catch (JSONException e) {
				}
			}

			// A detail result is handled only if the item JSON parses. A result without a parsable
			// item is ignored.
			if (item != null) {
				ShareItem.ShareSummary sum = new ShareItem.ShareSummary(
						summaryJson);
				// RESULT_ACTION_EDIT means the item was changed, and RESULT_ACTION_DELETE means it was
				// deleted. The item JSON must parse before either is handled.
				if (resultCode == SharingItemActivity.RESULT_ACTION_EDIT) {
					if (itemJson != null) {
						try {
							ShareItem it = new ShareItem(itemJson);
							if (!loadFinish)
								editHistory.add(it);
							updateShare(it);
						} catch (JSONException e) {
						}
					}
					if (summaryJson != null) {
						if (!loadFinish)
							historySum = sum;
						updateSummary(sum);
					}
				} else if (resultCode == SharingItemActivity.RESULT_ACTION_DELETE) {
					// Before the load finishes, a delete is only queued and not applied, and the
					// summary is kept for replay.
					if (!loadFinish) {
						delHistory.add(item);
						historySum = sum;
					} else {
						removeShare(item);
						updateSummary(sum);
					}
				}
			}

		} else if (requestCode == 39030) {
			// Result of the edit screen started by editShareItem. Code 4096 is handled like an
			// edit from the detail screen: the row is updated in place and the summary refreshed,
			// and both are also queued while the load is running.
			if (resultCode == 4096) {
				String itemJson = data.getExtras().getString("item");
				String summaryJson = data.getExtras().getString("sum");

				ShareItem item = null;
				if (itemJson != null) {
					try {
						item = new ShareItem(itemJson);
					} catch (JSONException e) {
					}
				}

				if (item != null) {
					ShareItem.ShareSummary sum = new ShareItem.ShareSummary(
							summaryJson);
					if (itemJson != null) {
						try {
							ShareItem it = new ShareItem(itemJson);
							if (!loadFinish)
								editHistory.add(it);
							updateShare(it);
						} catch (JSONException e) {
						}
					}
					if (summaryJson != null) {
						if (!loadFinish)
							historySum = sum;
						updateSummary(sum);
					}
				}
			}
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns true only for real rows, so a long press on the footer is not consumed.
		boolean flag = false;
		ShareItem item = adapter.getItem(position);
		if (item != null) {
			dialog(view, item);
			flag = true;
		}
		return flag;
	}

	protected void dialog(View v, ShareItem item) {
		DmListDialog dialog = new DmListDialog(this);
		// Relies on getView having already stored an entry for this share id. The edit option is
		// offered only when the file or package was found, so delete is the first or the second
		// entry depending on that.
		boolean fileExist = (Boolean) existShare.get(item.getShareId());

		if (fileExist) {
			String edit = getResources().getString(R.string.share_edit);
			dialog.addString(edit);
		}
		String delete = getResources().getString(R.string.share_delete);
		dialog.addString(delete);
		dialog.setTitle(item.getTitle());
		dialog.setListener(new ShareItemMenuListener(this, item));
		dialog.show();
	}

	void delShareItem(ShareItem item) {
		if (!ConnectionRegistry.isNetworkAvailable())
			Toast.makeText(this, R.string.share_err_no_network_del_share,
					Toast.LENGTH_SHORT).show();
		else {
			// The progress bar is shown before the DeleteShareThread starts; the thread is given
			// the activity and the item.
			progressBar.setVisibility(View.VISIBLE);
			Thread t = new DeleteShareThread(this, item);
			t.start();
		}
	}

	void editShareItem(ShareItem item) {
		if (!ConnectionRegistry.isNetworkAvailable())
			Toast.makeText(this, R.string.share_err_no_network_edit_share,
					Toast.LENGTH_SHORT).show();
		else {
			Intent intent = new Intent(this, EditShareItemActivity.class);
			// Passes item.toString(), not toJson(), under "shareInfo". The reply comes back with
			// request code 39030.
			intent.putExtra("shareInfo", item.toString());
			startActivityForResult(intent, 39030);
		}
	}

	/**
	 * Static, so it holds no reference to the activity; it receives the cache and the UI handler
	 * explicitly.
	 */
	public static final class ThumbnailLoader implements Runnable {
		String path = null;
		ImageView imageView;
		int position;
		ImageCache cache;
		Handler handler;

		public ThumbnailLoader(String path, ImageView imageView, int position,
				ImageCache cache, Handler handler) {
			this.path = path;
			this.imageView = imageView;
			this.position = position;
			this.cache = cache;
			this.handler = handler;
		}

		@Override
		public final void run() {
			Bitmap bitmap = null;
			try {
				// AvatarFileManager maps the thumb path to a local file before decoding. Any
				// exception leaves bitmap null, and then nothing is posted.
				bitmap = ((BitmapFactory.decodeFile(AvatarFileManager.getInstance()
						.getLocalPath(path))));
			} catch (Exception ex) {

			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError, both the image cache and the avatar cache are cleared to
				// free memory for later decodes, and this thumbnail is skipped.
				cache.clear();
				AvatarCacheManager.getInstance().getCache().clear();
				DmLog.log("Quinn", "oops, OutOfMemoryError in MyShare");
			}

			if (bitmap != null) {
				// The decoded bitmap is handed to ThumbnailSetter on the handler's thread, the
				// thread that created the Handler in onCreate.
				handler.post(new ThumbnailSetter(this, bitmap));
			}
		}
	}

	/**
	 * Rows come from shareRes, plus one footer row when showMore is 1.
	 */
	class ResourceAdapter extends ArrayAdapter {
		public final int TYPE_ITEM_NORMAL = 0;
		public final int TYPE_ITEM_MORE = 1;
		private int showMore = 0;
		private boolean showProgress = false;

		public ResourceAdapter(Context context) {
			// Resource id 0 is passed because getView inflates every row itself.
			super(context, 0);

		}

		public void showMore(boolean show) {
			showMore = show ? 1 : 0;
			showProgress = false;
		}

		public void showProgress(boolean show) {
			showProgress = show;
		}

		@Override
		public ShareItem getItem(int position) {
			return (shareRes != null && position < shareRes.size()) ? (ShareItem) shareRes
					.get(position) : null;
		}

		@Override
		public int getCount() {
			// Example: with 20 items and the footer turned on, the count is 21, and position 20 is
			// the footer.
			return shareRes == null ? 0 + showMore : shareRes.size() + showMore;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make the ListView recycle footer views and item views separately.
			// That keeps an item row's convertView always a my_share_item layout with an ItemTag
			// on its thumbnail.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return shareRes != null && position < shareRes.size() ? TYPE_ITEM_NORMAL
					: TYPE_ITEM_MORE;
		}

		/**
		 * A row whose file or package is gone is dimmed: the thumbnail gets alpha 76 of 255 and
		 * all text turns light grey. A present item gets full opacity and its normal colours.
		 */
		private void enableItemView(View convertView, boolean flag) {

			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.thumb);
			TextView titleview = (TextView) convertView
					.findViewById(R.id.title);
			TextView desview = (TextView) convertView
					.findViewById(R.id.description);
			TextView sizeview = (TextView) convertView.findViewById(R.id.size);
			TextView wantview = (TextView) convertView
					.findViewById(R.id.want_user_num);
			TextView gainview = (TextView) convertView
					.findViewById(R.id.got_user_num);
			if (flag) {
				imageview.setAlpha(255);
				titleview.setTextColor(0xFF000000);
				desview.setTextColor(0xFF999999);
				sizeview.setTextColor(0xFF999999);
				wantview.setTextColor(0xFF999999);
				gainview.setTextColor(0xFF3FA2EE);

			} else {
				imageview.setAlpha(76);// 30%
				titleview.setTextColor(0xFFE0E0E0);
				desview.setTextColor(0xFFE0E0E0);
				sizeview.setTextColor(0xFFE0E0E0);
				wantview.setTextColor(0xFFE0E0E0);
				gainview.setTextColor(0xFFE0E0E0);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int itemType = getItemViewType(position);
			if (itemType == TYPE_ITEM_MORE) {
				// The click listener is set only when a footer view is first inflated; recycled
				// footer views keep it.
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.sharing_see_more_item, null);
					TextView tv = (TextView) convertView
							.findViewById(R.id.see_more_text);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMore();
						}
					});
				}
				// While loading, the spinner replaces the text. The text is set INVISIBLE rather
				// than GONE, so it keeps its space in the layout.
				if (showProgress) {
					ProgressBar progressBar = (ProgressBar) convertView
							.findViewById(R.id.see_more_progress);
					progressBar.setVisibility(View.VISIBLE);
					TextView tv = (TextView) convertView
							.findViewById(R.id.see_more_text);
					tv.setVisibility(View.INVISIBLE);
				} else {
					ProgressBar progressBar = (ProgressBar) convertView
							.findViewById(R.id.see_more_progress);
					progressBar.setVisibility(View.INVISIBLE);
					TextView tv = (TextView) convertView
							.findViewById(R.id.see_more_text);
					tv.setVisibility(View.VISIBLE);
				}
			} else {

				if (convertView == null) {
					convertView = (RelativeLayout) View.inflate(getContext(),
							R.layout.my_share_item, null);
					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.thumb);
					// The tag is created once for each inflated view, and its position is
					// rewritten on every bind below.
					ItemTag tag = new ItemTag();
					tag.position = position;
					imageView.setTag(tag);
				}
				RelativeLayout view = (RelativeLayout) convertView;
				ShareItem item = getItem(position);
				String shareId = item.getShareId();

				// Existence is checked once per share id and then cached, since the check touches
				// the file system and the package manager.
				if (!existShare.containsKey(shareId)) {
					boolean fileExist = isExist(item);
					existShare.put(shareId, fileExist);
				}
				enableItemView(view, (Boolean) existShare.get(shareId));
				setShareItemContent(view, item);
				ImageView imageview = (ImageView) view.findViewById(R.id.thumb);
				ItemTag tag = (ItemTag) imageview.getTag();
				// Keeps the tag in step with the row that this recycled view now shows.
				tag.position = position;

				// The default icon for the item's type is shown first and stays until a cached or
				// decoded thumbnail replaces it.
				if (item.getType() == 4) {
					imageview
							.setImageResource(R.drawable.zapya_common_app_box_90_default);
				} else if (item.getType() == 1) {
					imageview
							.setImageResource(R.drawable.zapya_common_photo_box_90_default);
				} else if (item.getType() == 2) {
					imageview.setImageResource(IconResources.getInstance().getIcon(2));
				} else if (item.getType() == 3) {
					imageview.setImageResource(IconResources.getInstance().getIcon(3));
				} else if (item.getType() == 0) {
					imageview
							.setImageResource(R.drawable.zapya_common_others_box_90_default);
				}

				String path = item.getThumbPath();
				if (path != null) {
					// A cache hit is shown at once. On a miss, the decode is queued on the pool
					// unless onDestroy has already shut it down.
					Bitmap bitmap = cache.getBitmap(path);

					if (bitmap != null) {
						imageview.setImageBitmap(bitmap);
					} else {
						Runnable thumbLoader = new ThumbnailLoader(path,
								imageview, position, cache, handler);
						if (!executor.isShutdown())
							executor.execute(thumbLoader);
					}
				}
				ImageView badge = (ImageView) convertView
						.findViewById(R.id.badge);
				// Only one badge is shown: new wins over hot, which wins over a top-app match for
				// items with a package name. Otherwise the badge is hidden.
				if (item.isNew()) {
					badge.setImageResource(R.drawable.kuaina_nearby_new);
					badge.setVisibility(View.VISIBLE);
				} else if (item.isHot()) {
					badge.setImageResource(R.drawable.kuaina_nearby_hot);
					badge.setVisibility(View.VISIBLE);
				} else if (item.packageName != null) {
					Object topApp = AppInfoLookup
							.findTopApp(item.packageName);
					if (topApp != null) {
						badge.setImageResource(R.drawable.kuaina_nearby_top);
						badge.setVisibility(View.VISIBLE);
					} else {
						badge.setVisibility(View.INVISIBLE);
					}
				} else {
					badge.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}

	// Names the threads of the loading pool

	private final class LoadThreadFactory implements ThreadFactory {

		private LoadThreadFactory() {

		}

		@Override
		public final Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			// Every pool thread gets this same name.
			t.setName("MyShare-LoadThread");
			return t;
		}
	}

	private final class InitialLoadTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... args) {
			// onCreate passes false, which makes the load also fetch the friend cursor.
			return loadInitialItems((Boolean[]) args);
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the UI thread after the background load. The flag is set first so that later
			// results are applied directly. The queued changes are then replayed, and each list is
			// cleared so nothing is replayed twice. addShare replaces an item that is already
			// present, so an addition applied on arrival and again here is not duplicated.
			loadFinish = true;
			for (Object o : editHistory) {
				updateShare((ShareItem) o);
			}
			editHistory.clear();

			for (Object o : delHistory) {
				removeShare((ShareItem) o);
			}
			delHistory.clear();

			for (Object o : addHistory) {
				addShare((ShareItem) o);
			}
			addHistory.clear();

			if (historySum != null)
				updateSummary(historySum);
			historySum = null;
		}

		private Void loadInitialItems(Boolean... args) {
			UserManager um = UserManager.getInstance();
			ShareCursor self = um.getMyShareCursor();
			// Both cursors restart at offset 0. Each load catches its own ApiException, so a
			// failure on the user's own shares still lets the friend load run.
			self.setOffset(0);
			List<ShareItem> items = new LinkedList();
			try {
				items = um.loadShares(self, GRID_MAX_NUM);
				updateUi(self, items);
			} catch (ApiException e) {
			}

			if (args[0] == false) {
				try {
					ShareCursor fri = um.getFriendShareCursor();
					fri.setOffset(0);
					items = um.loadShares(fri, GRID_MAX_NUM);
					updateUi(fri, items);
				} catch (ApiException e) {
				}
			}
			return null;
		}
	}

	/**
	 * Started with plain execute(), so it does not run on the thumbnail pool.
	 */
	private final class LoadMoreTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object... args) {
			return loadMoreItems((ShareCursor[]) args);
		}

		private Void loadMoreItems(ShareCursor... info) {
			UserManager um = UserManager.getInstance();
			ShareCursor info_origin = info[0];
			try {
				// The next page starts at the number of rows already held. For example, after one
				// full page of 20 the offset is 20, and up to 20 more are requested.
				int len = shareRes.size();
				info_origin.setOffset(len);

				List<ShareItem> items = um
						.loadShares(info_origin, GRID_MAX_NUM);
				// Success and failure both go through loadMoreDone, which hands the outcome to the
				// UI thread.
				loadMoreDone(info_origin, items, null);

			} catch (ApiException e) {
				loadMoreDone(info_origin, null, e);
			}

			return null;
		}
	}

}
