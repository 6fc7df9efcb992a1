/*
 * Shows a wish list for the signed-in user or for another user named by the "userid" extra, and
 * lets the owner add, edit, complete, reopen and delete wishes. onCreate reads the extra, initView
 * builds the views, a two-thread pool and a main-thread Handler, and LoadWishesTask then fetches
 * the first pages in the background and hands each cursor and page to the main thread through
 * updateUi. Results from the add and edit screens that arrive before loading ends are applied at
 * once and also recorded, so onPostExecute can apply them again. Row images are decoded by
 * WishImageLoader on the same pool and posted back through the Handler.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.cache.ImageCache;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.MenuItemSpec;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;
import com.brivanix.zapya.ui.quickactionbar.QuickActionPopup;
import com.brivanix.zapya.util.IconResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListActivity extends DmBaseActivity implements View.OnClickListener {

	private ListView wishListview;
	private View view;
	/**
	 * Id of the signed-in user, compared with userid to decide whose wishes are shown.
	 */
	String myuserid;
	private TextView wishTitle;
	private TextView wishSurplus;
	TextView noWishText;
	ImageView noWishTextImg;
	ProgressBar loadprogressbar;
	private ImageView backButton;
	RelativeLayout emRelativeLayout;
	private RelativeLayout addWishRelativelayout;
	private TextView othersWish;
	WishAdapter wishadapter;
	/** 心愿信息 */
	ShareCursor wishInfo;
	/**
	 * Id from the launching intent; empty or null means the signed-in user's own list.
	 */
	String userid;
	/**
	 * Stays true unless userid is non-empty and differs from myuserid; it picks the data source,
	 * hides the add button and blocks AddWishActivity for other users.
	 */
	boolean isme = true;
	TextView wishCount;
	/**
	 * Page size passed to every getWishes request, for the first load and for load-more.
	 */
	private static final int GRID_MAX_NUM = 20;
	private static final String TAG = WishListActivity.class.getSimpleName();
	private static final int ACTION_EDIT = -103;
	private static final int ACTION_COMPLY = -105;
	private static final int ACTION_DELETE = -106;
	private static final int ACTION_REOPEN = -107;
	private UserManager userManager = UserManager.getInstance();
	Handler handler;
	ImageCache cache = null;
	/**
	 * executor is created in initView with maxThreadNum threads, runs LoadWishesTask on Honeycomb
	 * and later as well as every row image load, and is shut down in onDestroy.
	 */
	ExecutorService executor = null,executorService;
	int maxThreadNum = 2;
	/**
	 * Gives each pool thread a fixed name, which makes the loader threads easy to spot in thread
	 * dumps.
	 */
	final class WishThreadFactory implements ThreadFactory {

		@Override
		public final Thread newThread(final Runnable runnable) {
			final Thread thread = new Thread(runnable);
			thread.setName("MyShare-LoadThread");
			return thread;
		}

	}

	/**
	 * Backing rows for WishAdapter, holding UserInfo2 objects; lookups, removals and replacements
	 * in it rely on UserInfo2.equals.
	 */
	List list = new ArrayList();
	/**
	 * Set only in LoadWishesTask.onPostExecute; while false, onActivityResult also records each
	 * result in a history list for replay.
	 */
	boolean loadFinish = false;
	/**
	 * Summary from the latest add or edit result received during loading, reapplied once loading
	 * finishes and then cleared.
	 */
	UserInfo2.WishSummary lastSummary;
	private List addHistory = new LinkedList();
	List delHistory = new LinkedList();
	List editHistory = new LinkedList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_layout);
		userid = getIntent().getStringExtra("userid");
		myuserid = UserManager.getInstance().getUserId();
		// An empty id or one equal to myuserid keeps isme true, so the signed-in user's own list
		// is shown.
		if (!TextUtils.isEmpty(userid) && !myuserid.equals(userid)) {
			isme = false;
		}
		// initView must run first because it creates executor; calling executeOnExecutor with a
		// null executor would throw.
		initView();
		loadprogressbar.setVisibility(View.VISIBLE);
		// From Honeycomb on, the task runs on this activity's own pool; older releases use the
		// default execute path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadWishesTask().executeOnExecutor(executor, new String[] { userid });
		} else {
			new LoadWishesTask().execute(new String[] { userid });
		}// 系统判断执行哪种加载数据方法
	}

	void initView() {
		// The Handler is built here on the main thread, so runnables that image loaders post to it
		// update views on that thread.
		handler = new Handler();
		cache = CacheManager.getInstance().getImageCache();
		executor = Executors.newFixedThreadPool(maxThreadNum,
				new WishThreadFactory());
		view = findViewById(R.id.wish_header);
		emRelativeLayout = (RelativeLayout) findViewById(R.id.no_wish_layout);
		// The empty-state layout stays hidden until showSummary finds a non-positive overage.
		emRelativeLayout.setVisibility(View.GONE);
		wishCount = (TextView) view.findViewById(R.id.back_title);
		noWishText = (TextView) findViewById(R.id.none_wish);
		noWishTextImg = (ImageView) findViewById(R.id.no_wish_text_bg);
		loadprogressbar = (ProgressBar) findViewById(R.id.progress_bar);
		loadprogressbar.setVisibility(View.GONE);
		backButton = (ImageView) view.findViewById(R.id.back_btn);// 心愿文页返回按钮↖
		backButton.setOnClickListener(this);
		addWishRelativelayout = (RelativeLayout) findViewById(R.id.wish_add_layout);// 心愿列表添加心愿按钮点击区域↗
		addWishRelativelayout.setOnClickListener(this);
		// Viewers of another user's list get no add area.
		if (!isme) {
			addWishRelativelayout.setVisibility(View.GONE);
		}
		wishListview = (ListView) findViewById(R.id.my_wishes);
		wishadapter = new WishAdapter(WishListActivity.this.getApplicationContext());
		wishListview.setAdapter(wishadapter);
		wishTitle = (TextView) findViewById(R.id.back_title);
		wishTitle.setText(R.string.wish_tree);
		wishSurplus = (TextView) findViewById(R.id.wish_surplus);
		othersWish = (TextView) findViewById(R.id.wish_other);
		othersWish.setOnClickListener(this);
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
				// The trailing "see more" row has no wish behind it, so returning false lets the
				// long press pass without a dialog.
				if (wishadapter.getItemViewType(position) == wishadapter.TYPE_ITEM_MORE) {
					return false;
				}
				dialog(true, view,
						(UserInfo2) parent.getAdapter().getItem(position));
				return true;
			}
		});
		// Header texts start with a count of 0 until a summary arrives through updateSummary.
		wishCount
				.setText(String.format(
						getResources().getString(R.string.wish_tree_overage), 0));
		wishSurplus.setText(String.format(
				getResources().getString(R.string.wish_tree_my_wish), 0));
	}

	/**
	 * Builds a one-entry list dialog titled with the wish's title; DeleteConfirmListener gets this
	 * activity and the item to act on the choice, while allow and anchor are not read here.
	 */
	protected void dialog(boolean allow, View anchor, final UserInfo2 item) {
		DmListDialog dlg = new DmListDialog(WishListActivity.this);
		dlg.addString(getResources().getString(R.string.del_wish_menu));
		dlg.setTitle(item.title);
		dlg.setListener(new DeleteConfirmListener(this, item));
		dlg.show();

	}

	/**
	 * Needs wishInfo and its summary to be non-null; updateSummary checks wishInfo before calling.
	 * For example, overage 3 hides the empty-state layout and overage 0 shows it.
	 */
	private void showSummary() {
		wishCount.setText(String.format(
				getResources().getString(R.string.wish_tree_overage),
				wishInfo.summary.overage));
		if (wishInfo.summary.overage > 0) {
			emRelativeLayout.setVisibility(View.GONE);
		} else {
			emRelativeLayout.setVisibility(View.VISIBLE);
		}
		wishSurplus.setText(String.format(
				getResources().getString(R.string.wish_tree_my_wish),
				wishInfo.summary.getMyCount()));
	}

	public void delete(UserInfo2 item) {
		// A wish with an empty id cannot be addressed on the server, so only a toast is shown and
		// no task starts.
		if (TextUtils.isEmpty(item.getId()))
			Toast.makeText(WishListActivity.this, R.string.wish_id_null,
					Toast.LENGTH_SHORT).show();
		else
			new DeleteWishTask().execute(new UserInfo2[] { item });
	}

	/**
	 * Menu for open wishes: only delete.
	 */
	public List getAvailableActions(View view) {
		List actions = new ArrayList();
		actions.add(new MenuItemSpec(ACTION_DELETE,
				R.drawable.zapya_data_downmenu_delete,
				R.string.dm_menu_delete));
		return actions;
	}

	/**
	 * Menu for completed wishes: delete plus reopen.
	 */
	public List getAvailableActionCompy(View view) {
		List actions = new ArrayList();
		actions.add(new MenuItemSpec(ACTION_DELETE,
				R.drawable.zapya_data_downmenu_delete,
				R.string.dm_menu_delete));
		actions.add(new MenuItemSpec(ACTION_REOPEN,
				R.drawable.zapya_data_downmenu_rename, R.string.wish_reopen));
		return actions;
	}

	/**
	 * Callers pass item.state as mode, so 0 takes the open-wish branch and any other value takes
	 * the completed-wish branch.
	 */
	public void executeAction(MenuItemSpec action, View view, UserInfo2 item,
			int mode) {
		if (mode == 0) {
			switch (action.getItemId()) {
			case ACTION_EDIT:
				// The wish goes out as a JSON string; the edit screen's reply comes back to
				// onActivityResult with result code 1235, whatever the request code.
				Intent intent = new Intent(this, EditMyWishActivity.class);
				intent.putExtra("item", item.toJson().toString());
				intent.putExtra("mode", true);
				startActivityForResult(intent, 0);
				break;
			case ACTION_COMPLY:
				// The local item changes state before the server call, and ModifyWishTask then
				// sends it to be saved.
				item.state = 1; // complied
				new ModifyWishTask().execute(new UserInfo2[] { item });
				break;
			case ACTION_DELETE:
				dialog(true, view, item);
				break;
			default:
				break;
			}
		} else {
			switch (action.getItemId()) {
			case ACTION_REOPEN:
				item.state = 0; // open
				new ModifyWishTask().execute(new UserInfo2[] { item });
				break;
			case ACTION_DELETE:
				dialog(true, view, item);
			default:
				break;
			}
		}
	}

	/**
	 * Builds a two-entry quick-action popup for a completed wish; null arguments mean nothing is
	 * shown.
	 */
	public void showActivonComply(final UserInfo2 item, View view) {
		if (item == null || view == null)
			return;
		List actions = getAvailableActionCompy(view);
		int nrOfActions = actions.size();

		if (nrOfActions > 0) {
			final QuickActionPopup popup = new QuickActionPopup(view, 2);
			for (final MenuItemSpec action : (List<MenuItemSpec>) actions) {
				Drawable drawable = null;

				if (action.getIconResId() == 0) {
					drawable = action.getIcon();
				} else {
					drawable = getResources().getDrawable(
							action.getIconResId());
				}
				CharSequence title = null;
				if (action.getTitleResId() == 0) {
					title = action.getTitle();
				} else {
					title = getResources().getString(action.getTitleResId());
				}

				QuickActionItem quickActionItem = new QuickActionItem(drawable);
				if (title != null) {
					quickActionItem.setTitle(title.toString());
					quickActionItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup is dismissed first; the action runs only when the anchor's
							// tag is not "message".
							popup.dismiss();
							if (!"message".equals(view.getTag().toString())) {
								executeAction(action, view, item, item.state);
							}
						}
					});
				}
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				popup.addActionItem(quickActionItem);
			}
			popup.show();
		}
	}

	/**
	 * Same popup as showActivonComply, but with the single delete action from getAvailableActions.
	 */
	public void showActions(final UserInfo2 item, View view) {
		if (item == null || view == null)
			return;
		List actions = getAvailableActions(view);
		int nrOfActions = actions.size();

		if (nrOfActions > 0) {
			final QuickActionPopup popup = new QuickActionPopup(view, 2);
			for (final MenuItemSpec action : (List<MenuItemSpec>) actions) {
				Drawable drawable = null;

				if (action.getIconResId() == 0) {
					drawable = action.getIcon();
				} else {
					drawable = getResources().getDrawable(
							action.getIconResId());
				}
				CharSequence title = null;
				if (action.getTitleResId() == 0) {
					title = action.getTitle();
				} else {
					title = getResources().getString(action.getTitleResId());
				}

				QuickActionItem quickActionItem = new QuickActionItem(drawable);
				if (title != null) {
					quickActionItem.setTitle(title.toString());
					quickActionItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!"message".equals(view.getTag().toString())) {
								popup.dismiss();
								executeAction(action, view, item, item.state);
							} else {
								popup.dismiss();
							}
						}
					});
				}
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				popup.addActionItem(quickActionItem);
			}
			popup.show();
		}
	}

	/**
	 * Shows list plus, when showMore is 1, one trailing "see more" row. For example, 20 wishes
	 * with showMore(true) give 21 rows, and position 20 is TYPE_ITEM_MORE.
	 */
	class WishAdapter extends BaseAdapter {
		private LayoutInflater factory;

		public WishAdapter(Context context) {
			factory = LayoutInflater.from(context);
		}

		public final int TYPE_ITEM_NORMAL = 0;
		public final int TYPE_ITEM_MORE = 1;
		private int showMore = 0;
		private boolean showProgress = false;

		/**
		 * Turning the extra row on or off also clears the progress state, so a finished page load
		 * brings the text back.
		 */
		public void showMore(boolean more) {
			showMore = more ? 1 : 0;
			showProgress = false;
		}

		public void showProgress(boolean show) {
			showProgress = show;
		}

		@Override
		public int getCount() {
			return list.size() + showMore;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position >= list.size() ? TYPE_ITEM_MORE : TYPE_ITEM_NORMAL;
		}

		@Override
		public UserInfo2 getItem(int position) {
			// Only positions below list.size() have a backing wish, so callers check
			// getItemViewType first; an empty list returns null.
			return list.size() > 0 ? (UserInfo2) list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder;
			if (type == TYPE_ITEM_MORE) {
				// The see-more view and its click listener are set up only when a view is
				// inflated; recycled views of this type keep them.
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.sharing_see_more_item, null);
					TextView seeMoreView = (TextView) convertView
							.findViewById(R.id.see_more_text);
					seeMoreView.setText(R.string.see_more_wish_detail);
					seeMoreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMore();
						}
					});
				}
				// INVISIBLE rather than GONE keeps the row's size while the spinner and the text
				// swap places.
				if (showProgress) {
					ProgressBar pb = (ProgressBar) convertView
							.findViewById(R.id.see_more_progress);
					pb.setVisibility(View.VISIBLE);

					TextView tv = (TextView) convertView
							.findViewById(R.id.see_more_text);
					tv.setVisibility(View.INVISIBLE);
				} else {
					ProgressBar pb = (ProgressBar) convertView
							.findViewById(R.id.see_more_progress);
					pb.setVisibility(View.INVISIBLE);

					TextView tv = (TextView) convertView
							.findViewById(R.id.see_more_text);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				// inflate a new view and setup the view holder for future use

				if (convertView == null) {
					holder = new ViewHolder();
					convertView = factory.inflate(R.layout.wish_item, null);
					holder.titleView = (TextView) convertView
							.findViewById(R.id.wish_item_title);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.wish_item_content);
					holder.dateView = (TextView) convertView
							.findViewById(R.id.wish_item_data);
					holder.complyView = (ImageView) convertView
							.findViewById(R.id.wish_item_comply);
					holder.typeImage = (ImageView) convertView
							.findViewById(R.id.image_wish_type);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// A non-empty image key is looked up in the shared cache; on a miss, a
				// WishImageLoader is queued unless onDestroy has already shut the pool down.
				String keyWord = getItem(position).getImageKey();
				if (!TextUtils.isEmpty(keyWord)) {
					if (keyWord != null) {
						final Bitmap icon = cache.get(keyWord);
						if (icon != null)
							holder.typeImage.setImageBitmap(icon);
						else {
							WishImageLoader imageLoader = new WishImageLoader(keyWord, holder.typeImage, position,
									cache, handler);
							if (!executor.isShutdown()) {
								executor.execute(imageLoader);

							}

						}

					}
				} else {
					// Without an image key, type picks a default drawable, with 2 and 3 sharing
					// one icon; a type outside 0 to 4 sets nothing, so a recycled row keeps its
					// earlier icon.
					if (getItem(position).type == 4) {
						holder.typeImage.setImageResource(R.drawable.zapya_common_app_box_90_default);
					} else if (getItem(position).type == 1) {
						holder.typeImage.setImageResource(R.drawable.zapya_common_photo_box_90_default);
					} else if (getItem(position).type == 2) {
						holder.typeImage.setImageResource(IconResources.getInstance().getIcon(2));
					} else if (getItem(position).type == 3) {
						holder.typeImage.setImageResource(IconResources.getInstance().getIcon(2));
					} else if (getItem(position).type == 0) {
						holder.typeImage.setImageResource(R.drawable.zapya_common_others_box_90_default);
					}
				}
				holder.contentView.setText(getItem(position).content);
				// DateFormat.getInstance gives a default-locale short date and time format; format
				// treats a long as milliseconds since the epoch.
				SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
						.getInstance();
				String dateString = "";
				// updateTime wins when non-zero, otherwise createTime is used, and the literal
				// "NANA" appears when both are 0.
				if (getItem(position).updateTime == 0) {
					if (getItem(position).createTime == 0) {
						dateString = "NANA";

					} else {
						dateString = sdf
								.format(getItem(position).createTime);

					}
				} else {
					dateString = sdf
							.format(getItem(position).updateTime);
				}
				holder.dateView.setText(dateString);
				holder.titleView.setText(getItem(position).title);
				// Any non-zero state counts as completed and shows the mark.
				if (getItem(position).state != 0) {
					holder.complyView.setVisibility(View.VISIBLE);
					holder.complyView
							.setImageResource(R.drawable.zapya_interactive_wishing_mark);
				} else {
					holder.complyView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView titleView;
			TextView contentView;
			TextView dateView;
			ImageView typeImage;
			ImageView complyView;
		}
	}

	private void updateUi(ShareCursor cursor, List list) {
		// Called from a background task, so the cursor and page are handed to the main thread
		// before any view is touched.
		runOnUiThread(new UpdateUiRunnable(this, cursor, list));
	}

	final void updateSummary(UserInfo2.WishSummary ws) {
		// Before the first cursor arrives, wishInfo is null and the summary is dropped, which is
		// why lastSummary is kept for replay.
		if (wishInfo != null) {
			wishInfo.setSummary(ws);
			showSummary();
		}
	}

	final void removeWish(UserInfo2 wish) {
		if (this.list != null) {
			// The adapter is refreshed only when an equal wish was actually removed, but the
			// cursor drops the id either way.
			if (list.remove(wish))
				wishadapter.notifyDataSetChanged();

			if (wishInfo != null)
				wishInfo.removeWish(wish.getId());
		}
	}

	final void updateWish(UserInfo2 wish) {
		if (this.list != null) {
			// A wish with no equal entry in list is ignored instead of added.
			int index = this.list.indexOf(wish);
			if (index != -1) {
				list.set(index, wish);
				wishadapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets queued image loads finish but refuses new ones, which getView checks
		// through isShutdown.
		executor.shutdown();
	}

	private void addWish(UserInfo2 item) {
		if (this.list != null) {
			// An equal wish already shown is replaced in place; a new one is put at the top and
			// registered in the cursor with its updateTime.
			int i = this.list.indexOf(item);
			if (i != -1)
				list.set(i, item);
			else {
				list.add(0, item);
				if (wishInfo != null)
					wishInfo.addWish(item.getId(), item.updateTime);
			}
			
			wishadapter.notifyDataSetChanged();
		}
	}

	private void delRunUi(UserInfo2 wish, UserInfo2.WishSummary summary) {
		// Both helpers are called from background tasks and run their runnables on the main
		// thread.
		runOnUiThread(new DelWishRunnable(this, wish, summary));
	}

	private void updateRunUi(UserInfo2 wish, UserInfo2.WishSummary summary) {
		runOnUiThread(new UpdateWishRunnable(this, wish, summary));

	}

	class LoadWishesTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			loadWishes((String[]) params);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// onPostExecute runs on the main thread after both first-page requests, then replays
			// edits, deletions and additions in that order.
			loadFinish = true;

			for (Iterator it = editHistory.iterator(); it.hasNext();) {
				UserInfo2 item = (UserInfo2) it.next();
				updateWish(item);
			}
			editHistory.clear();

			for (Iterator it = delHistory.iterator(); it.hasNext();) {
				UserInfo2 item = (UserInfo2) it.next();
				removeWish(item);
			}
			delHistory.clear();

			for (Iterator it = addHistory.iterator(); it.hasNext();) {
				UserInfo2 item = (UserInfo2) it.next();
				// addWish replaces an equal wish instead of inserting it again, so a wish applied
				// both at result time and here still shows once.
				addWish(item);
			}
			addHistory.clear();

			updateSummary(lastSummary);

			lastSummary = null;
		}

		/**
		 * The own list needs two requests, the user's wish cursor and the other-wish cursor, each
		 * starting at 0 and posted separately; the first failing does not skip the second.
		 */
		private Void loadWishes(String... params) {
			if (isme) {
				{
					ShareCursor cursor = userManager.newMyWishCursor();
					cursor.setStart(0);
					List list = null;
					try {
						list = userManager.getWishes(cursor, GRID_MAX_NUM);
						updateUi(cursor, list);
					} catch (ApiException e) {
					}
				}
				try {
					ShareCursor cursor = userManager.newOtherWishCursor();
					cursor.setStart(0);
					List list = userManager.getWishes(cursor, GRID_MAX_NUM);
					updateUi(cursor, list);
				} catch (ApiException e) {
				}
			} else {
				try {
					{
						// params[0] is the userid extra from onCreate.
						ShareCursor cursor = ProfileManager.getInstance()
								.getWishCursor(params[0]);
						List list = null;
						list = ProfileManager.getInstance().getWishes(cursor,
								GRID_MAX_NUM);
						updateUi(cursor, list);

					}
				} catch (ApiException e) {
					toastError(e);
				}
				try {
					{
						ShareCursor cursor = ProfileManager.getInstance()
								.getOtherWishCursor(params[0]);
						List list = null;
						list = ProfileManager.getInstance().getWishes(cursor,
								GRID_MAX_NUM);
						updateUi(cursor, list);

					}
				} catch (ApiException e) {
					toastError(e);
				}
			}
			return null;
		}

	}

	class ModifyWishTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			modifyWish((UserInfo2[]) params);
			return null;
		}

		private Void modifyWish(UserInfo2... wish) {
			try {
				// On success the server's new summary goes to the main thread with the wish;
				// ApiException shows a toast, and UserException is ignored.
				UserInfo2.WishSummary summary = userManager.modifyWish(wish[0]);
				updateRunUi(wish[0], summary);
			} catch (ApiException e) {
				toastError(e);
			} catch (UserException e) {

			}
			return null;
		}

	}

	class DeleteWishTask extends AsyncTask {

		/**
		 * Lets code holding this task reach the enclosing activity.
		 */
		final WishListActivity activity() {
			return WishListActivity.this;
		}

		@Override
		protected Object doInBackground(Object... params) {
			deleteWish((UserInfo2[]) params);
			return null;
		}

		private Void deleteWish(UserInfo2... wish) {
			try {
				// On success the removal and new summary are posted, then a toast and the success
				// runnable; a UserException or ApiException posts a failure runnable and a failure
				// toast.
				UserInfo2.WishSummary sum = UserManager.getInstance().deleteWish(
						wish[0].getId());
				delRunUi(wish[0], sum);
				showToast(R.string.del_wish_success);
				runOnUiThread(new DeleteSuccessRunnable(this));
			} catch (UserException e) {

				runOnUiThread(new DeleteFailRunnable(this));
				showToast(R.string.del_wish_fail);

			} catch (ApiException e) {
				runOnUiThread(new DeleteErrorRunnable(WishListActivity.this));
				showToast(R.string.del_wish_fail);
			}

			return null;
		}

	}

	/**
	 * Static, so a queued load keeps no reference to the activity; it uses only the cache and
	 * Handler it is given.
	 */
	public static final class WishImageLoader implements Runnable {
		String wishId;
		ImageView imageView;
		int position;
		ImageCache cache;
		Handler handler;

		public WishImageLoader(String id, ImageView iv, int pos,
				ImageCache cache, Handler handler) {
			wishId = id;
			imageView = iv;
			position = pos;
			this.cache = cache;
			this.handler = handler;
		}

		@Override
		public final void run() {
			final Bitmap icon = getBitmap(wishId);

			// Only a decoded bitmap is posted; decodeFile returns null for a missing or unreadable
			// file, and the view is then left as it was.
			if (icon != null)
				handler.post(new ImageReadyRunnable(this, icon));
		}

		private Bitmap getBitmap(final String path) {

			{
				Bitmap bitmap = null;
				try {
					// wishId, the row's image key, names the file through AvatarFileManager; the
					// path parameter itself is not read.
					bitmap = BitmapFactory.decodeFile(AvatarFileManager
							.getInstance().getAvatarPath(wishId));
				} catch (final Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				} catch (final OutOfMemoryError e) {
					// On OutOfMemoryError both image caches are emptied to free memory, and null
					// is returned so nothing is posted.
					cache.clear();
					AvatarCacheManager.getInstance().getCache().clear();
					DmLog.error("Morgan", "oops, OutOfMemoryError in MyShare");
					bitmap = null;
				}

				return bitmap;
			}
		}
	}

	class LoadMoreTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			loadMoreWishes((ShareCursor[]) params);
			return null;
		}

		/**
		 * Fetches the next page for the cursor passed in, from UserManager for the own list or
		 * ProfileManager otherwise.
		 */
		private Void loadMoreWishes(ShareCursor... params) {
			try {
				if (isme) {
					List list = userManager.getWishes(params[0],
							GRID_MAX_NUM);
					loadMoreDone(params[0], list);
				} else {
					List list = ProfileManager.getInstance().getWishes(
							params[0], GRID_MAX_NUM);
					loadMoreDone(params[0], list);
				}

			} catch (ApiException e) {
				toastError(e);
				// On failure the spinner row goes back to showing its "see more" text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wishadapter.showProgress(false);
						wishadapter.notifyDataSetChanged();
					}
				});
			}
			return null;
		}

	}

	private void showToast(int msg) {
		runOnUiThread(new ShowToastRunnable(this, msg));
	}

	final void loadMore() {
		// The spinner is shown before the request, and wishInfo is the cursor that is paged
		// forward; it must already be set by a first load.
		wishadapter.showProgress(true);
		wishadapter.notifyDataSetChanged();
		new LoadMoreTask().execute(new ShareCursor[] { wishInfo });
	}

	private void loadMoreDone(ShareCursor cursor, List list) {
		runOnUiThread(new LoadMoreDoneRunnable(this, cursor, list));
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the add area have cases; any other id does nothing.
		switch (v.getId()) {
		case R.id.back_btn:

			finish();
			break;
		case R.id.wish_add_layout:
			if (isme) {
				startActivityForResult(new Intent(
						this, AddWishActivity.class),
						1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are matched by result code alone: 1234 follows an add and 1235 an edit.
		if (resultCode == 1234
				|| resultCode == 1235) {
			String wishInfo = data.getStringExtra("item");
			if (wishInfo != null) {
				UserInfo2 item = null;

				try {
					JSONObject json = new JSONObject(wishInfo);
					// A reply that is not valid JSON leaves item null, and the result is dropped.
					item = new UserInfo2(json);
				} catch (JSONException e2) {
				}

				if (item != null) {
					UserInfo2.WishSummary ws = null;
					String rs = data.getStringExtra("sum");
					if (rs != null) {
						// The "sum" extra is optional; without it a null summary is passed on.
						ws = new UserInfo2.WishSummary(rs);
					}

					if (resultCode == 1234) {
						// 添加心愿返回
						addWish(item);
						updateSummary(ws);
						// While loading is still running, the result is also recorded with its
						// summary so onPostExecute can apply it again after the loaded data
						// arrives.
						if (loadFinish == false) {
							addHistory.add(item);

							lastSummary = ws;
						}
					} else if (resultCode == 1235) {
						// 修改心愿返回
						updateWish(item);
						updateSummary(ws);

						if (loadFinish == false) {
							editHistory.add(item);
							lastSummary = ws;
						}
					}
				}
			}
		}
	}

	private void toastError(ApiException e) {
		// Error toasts are built on the main thread because background tasks call this.
		runOnUiThread(new ErrorToastRunnable(this, e));
	}

}
