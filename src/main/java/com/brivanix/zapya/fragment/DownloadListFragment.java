/*
 * Shows the download records from the download content provider as a list grouped by day, filtered
 * by a mode picked from the title, with a multi-select delete mode. Queries run on a background
 * HandlerThread through QueryHandler, which allows at most one query per 500 ms and posts the
 * built list to UiHandler on the main thread, where the adapter takes it. Content changes and
 * package add, remove and replace broadcasts call requery, which is deferred while lockUpdate is
 * held or the fragment is hidden, and replayed later by unLockUpdate, onHiddenChanged or
 * setUserVisibleHint. The setting button steps status through the edit states and shows a bottom
 * option menu, and confirming deletion hands the checked ids to DbThreadManager as a DbTask.
 */
package com.brivanix.zapya.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.db.DbTask;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.task.DbThreadManager;
import com.brivanix.library.task.TaskListener;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.DownloadFolderActivity;
import com.brivanix.zapya.activity.DownloadListActivity;
import com.brivanix.zapya.activity.MainTabActivity;
import com.brivanix.zapya.adapter.DownloadListAdapter;
import com.brivanix.zapya.object.TransferItem;
import com.brivanix.zapya.object.SelectionMode;
import com.brivanix.zapya.object.TaggedValue;
import com.brivanix.zapya.object.QuickMenu;
import com.brivanix.zapya.view.DmQuickAction;
import com.brivanix.zapya.object.EditMode;
import com.brivanix.zapya.view.MenuItemSpec;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles its own clicks for the title, title menu, setting and left button, and item clicks for
 * the list, routing each by which view was hit.
 */
public class DownloadListFragment extends Fragment implements OnClickListener,
		OnItemClickListener {

	private static final String TAG = DownloadListFragment.class.getSimpleName();

	public static interface Callback {
		void onComplete();
	}

	/**
	 * Shared by every task started by one deleteLogs call: pending counts tasks not yet finished,
	 * and the progress dialog is dismissed when it drops to zero.
	 */
	final class DeleteState {
		public int pending;
		public ProgressDialog progressDialog;
	}

	/**
	 * These values double as the MenuItemSpec ids in showTitleQuickBar, so a picked menu entry is
	 * stored straight into curMode.
	 */
	private static final int MODE_ALL = 0;
	private static final int MODE_UNSUCCESS = 1;
	private static final int MODE_UNINSTALL = 2;
	private static final int MODE_SUCCESS = 3;
	int curMode = MODE_ALL;// 默认All

	/**
	 * status holds the step the setting button triggers next, not the current screen state;
	 * STATUS_REST is only passed to changeCurrentPageNextEditMode to leave edit mode and is never
	 * stored.
	 */
	private static final int STATUS_REST = -1;
	private static final int STATUS_NORMAL = 0;
	private static final int STATUS_CHECKALL = 1;
	private static final int STATUS_CLEAR = 2;
	private int status = STATUS_NORMAL;

	private ListView mListView;
	private TextView mTitle;
	protected RelativeLayout mOptionMenu;
	private TextView mSettingView;
	private TextView mEmptyView;
	private ImageView mLeftView;

	DownloadListAdapter mAdapter;
	protected ContentResolver cr;
	protected Uri uri;
	private Calendar calendar;
	/**
	 * Keyed by download row id; written and read only inside getDataItems, so only the worker
	 * thread touches it.
	 */
	private SparseArray<TaggedValue> mCacheObject;
	/**
	 * mWorkHandler runs on mWorkThread and does the database work; mMainHandler is built in
	 * onActivityCreated on the main thread and applies results to views.
	 */
	protected Handler mWorkHandler, mMainHandler;
	protected HandlerThread mWorkThread;
	protected static final int UPDATE = 2;

	/**
	 * hasPendingQuery records that a requery was skipped; lockUpdateCount lets locks nest, and
	 * queries resume only when it returns to zero.
	 */
	boolean hasPendingQuery = false;
	int lockUpdateCount = 0;
	/**
	 * Number of rows with a non-zero status across all rows, counted before the mode filter,
	 * refreshed on each query.
	 */
	private int mUnSuccessCount = 0;

	protected static final int QUERY = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.download_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mListView = (ListView) view.findViewById(R.id.list);
		mEmptyView = (TextView) view.findViewById(R.id.empty);
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		mSettingView = (TextView) view.findViewById(R.id.setting);
		mSettingView.setOnClickListener(this);

		mAdapter = new DownloadListAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(mEmptyView);

		mLeftView = (ImageView) view.findViewById(R.id.inbox);
		mLeftView.setOnClickListener(this);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The worker thread and handlers must exist before requery below, which sends to
		// mWorkHandler; the thread is quit in onDestroy.
		mWorkThread = new HandlerThread("Download");
		mWorkThread.start();
		mWorkHandler = new QueryHandler(mWorkThread.getLooper());
		mMainHandler = new UiHandler();
		mListView.setAdapter(mAdapter);

		mCacheObject = new SparseArray<TaggedValue>();
		calendar = Calendar.getInstance();

		cr = getActivity().getContentResolver();
		uri = DownloadDatabaseHelper.CONTENT_URI;

		// Passing true also reports changes on URIs below CONTENT_URI, so per-row updates trigger
		// a requery.
		cr.registerContentObserver(uri, true, mObserver);
		requery();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme("package");
		getActivity().registerReceiver(mReceiver, filter);
		if (getActivity() instanceof DownloadListActivity) {
			mLeftView.setImageResource(R.drawable.button_back_selector);
		}
	}

	/**
	 * Synchronized on the fragment, the same monitor requery uses for its lock check, so a lock
	 * taken here is seen before a query starts.
	 */
	protected synchronized void lockUpdate() {
		lockUpdateCount++;
	}

	protected synchronized void unLockUpdate() {
		lockUpdateCount--;
		// Only the release that brings the count to zero replays a deferred query; if the fragment
		// is hidden then, hasPendingQuery stays set for onHiddenChanged.
		if (lockUpdateCount == 0 && hasPendingQuery) {
			if (isHidden()) {
				return;
			}
			requery();
		}
	}

	/**
	 * Holds the update lock while an item's quick menu is open so the list is not rebuilt under
	 * it; the lock is released only when the dismiss callback reports a non-null level.
	 */
	protected void showQuickMenu(TaggedValue item, View anchorView) {
		QuickMenu menu = new QuickMenu((TransferItem) item.value, getActivity());
		lockUpdate();
		menu.show(anchorView, new QuickMenu.OnDismissListener() {

			@Override
			public void onDismiss(com.brivanix.library.ui.MenuPopupWindow.Dismissed level, Object data) {
				if (level != null) {
					unLockUpdate();
				}
			}
		});
	}

	/**
	 * Runs on the worker thread and returns null when the query gives no cursor; the list
	 * interleaves type-0 headers holding a timestamp with the cached type-1 item entries.
	 */
	private List<TaggedValue> getDataItems() {
		List<TaggedValue> list = null;
		Cursor c = null;
		long laseCreateTime = -1;
		c = cr.query(DownloadDatabaseHelper.CONTENT_URI, null, null, null,
				"createtime DESC");
		int unSuccessCount = 0;
		if (c != null) {
			try {
				// Room for one header per row plus one, the largest count the loop can add.
				list = new ArrayList<TaggedValue>(c.getCount() * 2 + 1);
				DownloadDatabaseHelper.ColumnIndices columns = DownloadDatabaseHelper.ColumnIndices
						.fromCursor(c);
				while (c.moveToNext()) {
					int id = c.getInt(columns.idIndex);
					int groupId = c.getInt(columns.statusIndex);
					// Rows are cached by id so the same TaggedValue object is reused across queries;
					// it is rebuilt only when the row's status has changed.
					TaggedValue li = mCacheObject.get(id);
					TransferItem item = null;
					if (li == null
							|| groupId != ((TransferItem) li.value).getStatus()) {
						item = new TransferItem(c, columns);
						li = new TaggedValue(1, item);
						mCacheObject.put(item.getRowId(), li);
					} else {
						item = (TransferItem) li.value;
						// A cached row with unchanged non-zero status is refreshed in place,
						// keeping its extra data across the reload; status-0 rows are reused as
						// they were.
						if (item.getStatus() != 0) {
							Object tag = item.getExtraData();
							item.loadFromCursor(c, columns);
							item.setExtraData(tag);
						}
					}
					if (item.getStatus() != 0) {
						unSuccessCount++;
					}
					// items that the current mode does not show
					boolean hidden;
					// MODE_UNINSTALL keeps only category-4, status-0 rows that are not installed.
					// MODE_SUCCESS keeps status 0. MODE_UNSUCCESS keeps non-zero status. MODE_ALL
					// keeps everything.
					if (curMode == MODE_UNINSTALL) {
						hidden = item.getMediaType() != 4 || item.getStatus() != 0
								|| item.isInstalled(getActivity());
					} else if (curMode == MODE_SUCCESS) {
						hidden = item.getStatus() != 0;
					} else {
						hidden = curMode == MODE_UNSUCCESS && item.getStatus() == 0;
					}
					if (hidden) {
						continue;
					}
					// Rows come newest first, so a header is added whenever the day changes: rows
					// at 10:00 and 08:00 on the same day map to the same midnight and share one
					// header, and a row from the day before starts a new one.
					long ct = getDiffDays(item.getTimestamp());
					if (laseCreateTime == -1 || ct != laseCreateTime) {
						list.add(new TaggedValue(0,
								item.getTimestamp()));
					}
					list.add(li);
					laseCreateTime = ct;
				}
				// Set only after the whole cursor has been read, so a failing read leaves the
				// previous count.
				mUnSuccessCount = unSuccessCount;
			} finally {
				c.close();
			}
		}
		return list;
	}

	protected void updateUIComplete() {
		// Nothing to select when the list is empty, so the edit button is disabled.
		mSettingView.setEnabled(mAdapter.getCount() == 0 ? false : true);
	}

	protected void requery() {
		// While the update lock is held or the fragment is hidden, the query is deferred and
		// marked pending.
		synchronized (this) {
			if (lockUpdateCount > 0 || isHidden()) {
				hasPendingQuery = true;
				return;
			}
		}
		// A queued QUERY, even a delayed one, will read the latest data when it runs, so a second
		// one is not added.
		if (!mWorkHandler.hasMessages(QUERY)) {
			mWorkHandler.sendEmptyMessage(QUERY);
		}
		hasPendingQuery = false;
		// Updates the title on the main thread so a mode change from the title menu shows at once.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				setHeaderText();
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A query deferred while the page was off screen runs when the page becomes visible.
		if (isVisibleToUser && hasPendingQuery) {
			requery();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs a deferred query once the fragment is shown again.
		if (!hidden && hasPendingQuery) {
			requery();
		}
	}

	@Override
	public void onDestroy() {
		// Undoes what onActivityCreated set up: the worker thread, the package receiver and the
		// content observer.
		mWorkThread.quit();
		getActivity().unregisterReceiver(mReceiver);
		cr.unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	private final class QueryHandler extends Handler {

		/**
		 * Time the last query finished, used to space queries at least 500 ms apart.
		 */
		private long lastQueryTime = 0;

		public QueryHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY:
				// Skips the query when the activity is gone or finishing, since the result could
				// not be shown.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (cr == null) {
					return;
				}
				// Example: last query at 1000 ms and a message at 1200 gives 200, so QUERY is
				// re-sent with a 300 ms delay; at exactly 500 it is re-sent with no delay and runs
				// on the next pass.
				long time = System.currentTimeMillis()
						- lastQueryTime;
				if (time > 500) {
					List<TaggedValue> list = getDataItems();
					mMainHandler.sendMessage(mMainHandler.obtainMessage(UPDATE,
							list));
					lastQueryTime = System.currentTimeMillis();
				} else {
					sendEmptyMessageDelayed(QUERY, 500 - time);
				}
				break;

			default:
				break;
			}
		}
	}

	private final class UiHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				if (getActivity() == null || getActivity().isFinishing()) {
					break;
				}
				// A null list, from a missing cursor, only redraws the adapter's current data.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<TaggedValue> list = (List<TaggedValue>) msg.obj;
					mAdapter.setData(list);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				updateUIComplete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the local midnight of the timestamp's day, using today for a future timestamp; for
	 * example, 15:30 on some day gives 00:00:00.000 of that day. Locked on calendar because the
	 * single Calendar instance is shared.
	 */
	protected long getDiffDays(long createTime) {
		synchronized (calendar) {
			long cur = System.currentTimeMillis();
			if (cur < createTime) {
				calendar.setTimeInMillis(cur);
			} else {
				calendar.setTimeInMillis(createTime);
			}
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTimeInMillis();
		}
	}

	/**
	 * Shows the checked count on the delete button and disables it at zero; does nothing while the
	 * option menu is absent.
	 */
	private void updateOptionMenuTitle(int size) {
		if (mOptionMenu != null) {
			TextView ok = (TextView) mOptionMenu.findViewById(R.id.ok);
			ok.setText(getString(R.string.logs_delete_text, size));
			if (size == 0) {
				ok.setEnabled(false);
			} else {
				ok.setEnabled(true);
			}
		}
	}

	/**
	 * toedit is the current status: NORMAL enters edit mode, CHECKALL checks all rows, CLEAR
	 * clears them, and REST returns to normal. Tapping the setting button three times thus enters
	 * edit mode, checks all, then clears all, and further taps alternate check all and clear all.
	 */
	final void changeCurrentPageNextEditMode(int toedit) {
		switch (toedit) {
		case STATUS_REST:
			onChangeEditMode(EditMode.Normal, SelectionMode.NORMAL);
			status = STATUS_NORMAL;
			break;
		case STATUS_NORMAL:
			onChangeEditMode(EditMode.Edit, SelectionMode.NORMAL);
			status = STATUS_CHECKALL;
			break;
		case STATUS_CHECKALL:
			onChangeEditMode(EditMode.Edit, SelectionMode.CHECKALL);
			status = STATUS_CLEAR;
			break;
		case STATUS_CLEAR:
			onChangeEditMode(EditMode.Edit, SelectionMode.CLEARALL);
			status = STATUS_CHECKALL;
			break;

		default:
			break;
		}
		setActionStatus();
	}

	/**
	 * The normal state shows the delete icon with no text; the check and uncheck states show text
	 * with no background.
	 */
	private void setActionStatus() {
		switch (status) {
		case STATUS_NORMAL:
			mSettingView.setText(null);
			mSettingView.setBackgroundDrawable(getResources().getDrawable(
					com.brivanix.zapya.R.drawable.zapya_common_title_delete_selector));
			break;
		case STATUS_CHECKALL:
			mSettingView.setText(getResources().getString(
					com.brivanix.zapya.R.string.logs_delete_action_text_check_all));
			mSettingView.setBackgroundDrawable(null);
			break;
		case STATUS_CLEAR:
			mSettingView.setText(getResources().getString(
					com.brivanix.zapya.R.string.logs_delete_action_text_uncheck_all));
			mSettingView.setBackgroundDrawable(null);
			break;

		default:
			break;
		}
	}

	/**
	 * Entering edit mode applies the selection, shows the option menu and recounts checked rows;
	 * any other mode hides the menu.
	 */
	private void onChangeEditMode(EditMode mode, SelectionMode editAction) {
		if (mAdapter != null) {
			mAdapter.changeEditMode(mode);
			if (mode == EditMode.Edit) {
				if (editAction == SelectionMode.CHECKALL) {
					mAdapter.checkedAll();
				} else if (editAction == SelectionMode.CLEARALL) {
					mAdapter.clearAll();
				}
				showOptionMenu();
				updateOptionMenuTitle(mAdapter.getCheckedSize());
			} else {
				hideOptionMenu();
			}
		}
	}

	/**
	 * Inflates the menu only once and bottom-aligns it in the activity's body layout. OK deletes
	 * the checked rows, or just leaves edit mode when none are checked; cancel leaves edit mode.
	 * Inside MainTabActivity, back is routed to leave multi-select.
	 */
	private void showOptionMenu() {
		if (mOptionMenu == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mOptionMenu = (RelativeLayout) inflater.inflate(
					R.layout.download_delete_menu, null, false);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout body = (RelativeLayout) getActivity().findViewById(
					R.id.body);
			body.addView(mOptionMenu, params);
			updateOptionMenuTitle(0);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_bottom);
			mOptionMenu.startAnimation(animation);
			View ok = mOptionMenu.findViewById(R.id.ok);
			View cancel = mOptionMenu.findViewById(R.id.cancel);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCheckedItems(mAdapter.getCheckedSize() == 0);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOptionMenu();
					deleteCheckedItems(true);
				}
			});
			if (getActivity() instanceof MainTabActivity) {
				MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
				mainTabActivity
						.setDownloadBackListener(new Callback() {

							@Override
							public void onComplete() {
								onMutiModeExit();
							}
						});
			}
		}
	}

	/**
	 * The view is removed right after its slide-out animation starts, and mOptionMenu is nulled so
	 * the next showOptionMenu inflates a new one.
	 */
	final void hideOptionMenu() {
		if (mOptionMenu != null) {
			RelativeLayout body = (RelativeLayout) getActivity().findViewById(
					R.id.body);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_bottom);
			mOptionMenu.startAnimation(animation);
			body.removeView(mOptionMenu);
			mOptionMenu = null;
			if (getActivity() instanceof MainTabActivity) {
				((MainTabActivity) getActivity()).setDownloadBackListener(null);
			}
		}
	}

	/**
	 * Shows a progress dialog and queues one delete task for the given ids; the listener counts
	 * the task down and closes the dialog when none remain, unless the activity has gone by then.
	 */
	final void deleteLogs(final long[] logIds, boolean deletefile) {
		final DeleteState state = new DeleteState();
		state.pending = 0;
		state.progressDialog = ProgressDialog.show(getActivity(), null,
				getString(R.string.dm_progress_loading));

		TaskListener listener = new TaskListener() {

			@Override
			public void onComplete() {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				state.pending--;
				if (state.pending <= 0) {
					state.progressDialog.dismiss();
				}
			}

			@Override
			public void onCancel() {
			}
		};

		if (logIds == null || logIds.length == 0) {
			return;
		}
		state.pending++;
		DbThreadManager dbThreadManager = DbThreadManager.getInstance();
		dbThreadManager.init(getActivity());
		// The dialog's checkbox decides between OP_DELETE_FILES, when files are also deleted, and
		// OP_DELETE.
		int operation = deletefile ? DbTask.OP_DELETE_FILES : DbTask.OP_DELETE;
		DbTask task = new DbTask(operation, logIds, state,
				listener);
		dbThreadManager.execute(task, true);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitle || v.getId() == R.id.title_menu) {
			showTitleQuickBar(v);
		} else if (v == mSettingView) {
			changeCurrentPageNextEditMode(status);
		} else if (v == mLeftView) {
			if (getActivity() instanceof DownloadListActivity) {
				getActivity().finish();
			} else {
				startActivity(new Intent(getActivity(), DownloadFolderActivity.class));
			}
		}
	}

	/**
	 * 设置标题栏文字
	 */
	final void setHeaderText() {
		// Resources are read only while the fragment is attached, since requery may post this
		// after detaching.
		if (isAdded()) {
			String title = getResources()
					.getString(R.string.logs_download_title);
			switch (curMode) {
			case MODE_ALL:
				mTitle.setText(String.format(getResources().getString(
						R.string.logs_download_mode_all), title));
				break;
			case MODE_UNSUCCESS:
				mTitle.setText(String.format(getResources().getString(
						R.string.logs_download_mode_unsuccess), title));
				break;
			case MODE_UNINSTALL:
				mTitle.setText(String.format(getResources().getString(
						R.string.logs_download_mode_uninstall), title));
				break;
			case MODE_SUCCESS:
				mTitle.setText(String.format(getResources().getString(
						R.string.logs_download_mode_success), title));
				break;
			}
			mTitle.setText(mTitle.getText() + " ");
		}
	}

	/**
	 * 点击标题栏，按日志类型显示子项
	 */
	private void showTitleQuickBar(View view) {
		// Each entry's id is a mode constant; picking one stores it in curMode and requeries,
		// which rebuilds the list under the new filter and updates the title.
		List<MenuItemSpec> titleMenuActions = new ArrayList<MenuItemSpec>();
		titleMenuActions.add(new MenuItemSpec(MODE_ALL, -1,
				R.string.logs_download_mode_all));
		titleMenuActions.add(new MenuItemSpec(MODE_UNSUCCESS, -1,
				R.string.logs_download_mode_unsuccess));
		titleMenuActions.add(new MenuItemSpec(MODE_UNINSTALL, -1,
				R.string.logs_download_mode_uninstall));
		titleMenuActions.add(new MenuItemSpec(MODE_SUCCESS, -1,
				R.string.logs_download_mode_success));
		final DmQuickAction quickAction = new DmQuickAction(view);
		for (final MenuItemSpec action : titleMenuActions) {
			CharSequence ss = null;
			// A spec with no string resource falls back to its raw title.
			if (action.getTitleResId() == 0) {
				ss = action.getTitle();
			} else {
				ss = getResources().getString(action.getTitleResId());
			}
			QuickActionItem entry = new QuickActionItem();
			if (ss != null) {
				entry.setTitle(ss.toString());
				entry.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						quickAction.dismiss();
						curMode = action.getItemId();
						requery();
					}
				});
			}
			quickAction.addEntry(entry);
		}

		View screen = (View) view.getParent();

		int[] screenPos = new int[2];
		screen.getLocationOnScreen(screenPos);

		Rect displayRect = new Rect(screenPos[0], screenPos[1], screenPos[0]
				+ screen.getWidth(), screenPos[1] + screen.getHeight());
		// Example: at 480 dpi dx is 12; if the title's parent is at screen y 50 with height 100,
		// the popup is shown at 150 / 2 minus half the title height minus 12.
		int dx = getResources().getDisplayMetrics().densityDpi / 40;
		quickAction.show(displayRect.bottom / 2 - view.getHeight() / 2 - dx);
	}

	/**
	 * true leaves edit mode without deleting; false asks for confirmation in a dialog when at
	 * least one row is checked.
	 */
	protected void deleteCheckedItems(boolean empty) {
		if (empty) {
			changeCurrentPageNextEditMode(STATUS_REST);
		} else {
			if (mAdapter.getCheckedSize() > 0) {
				// Ids are copied before the dialog opens, so the deletion uses the selection at
				// confirm time even if the list refreshes meanwhile.
				final long[] checkedArray = mAdapter.getCheckedArray();
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dm_delete_dialog_layout, null);
				final CheckBox box = (CheckBox) view.findViewById(R.id.box);
				final Dialog dialog = deleteDialog(view);
				Button cancel = (Button) view.findViewById(R.id.edit_cancel);
				Button ok = (Button) view.findViewById(R.id.edit_ok);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeCurrentPageNextEditMode(STATUS_REST);
						dialog.dismiss();
					}
				});
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion is queued first, then edit mode is left, which clears the
						// selection and hides the option menu.
						deleteLogs(checkedArray, box.isChecked());
						changeCurrentPageNextEditMode(STATUS_REST);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	private void onMutiModeExit() {
		changeCurrentPageNextEditMode(STATUS_REST);
	}

	private Dialog deleteDialog(View view) {
		// Built on the quitDialog style, centered, and closed by a touch outside it.
		Dialog dialog = new Dialog(getActivity(), R.style.quitDialog);
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		dialog.getWindow().setAttributes(param);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In normal mode only type-1 entries open the quick menu, so day headers ignore clicks; in
		// edit mode a click toggles the row and refreshes the count on the delete button.
		if (mAdapter.getMode() == EditMode.Normal) {
			TaggedValue item = mAdapter.getItem(position);
			if (item.type == 1) {
				showQuickMenu(item, view);
			}
		} else {
			mAdapter.toggle(position);
			updateOptionMenuTitle(mAdapter.getCheckedSize());
		}
	}

	/**
	 * Any package added, removed or replaced can change which downloads count as installed, so the
	 * list is requeried.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requery();
		}
	};

	/**
	 * Its Handler is created when the fragment object is built, so onChange runs on that thread's
	 * looper.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			requery();
		}
	};

}
