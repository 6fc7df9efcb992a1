/*
 * Shows one chat session, mixing file transfers and messages for the addresses held by a
 * TransferQueryManager, and lets the user send commands, page back through history, open an action
 * menu on an item or drag a transfer. Content changes, package changes and friend-list broadcasts
 * reach the fragment through an observer, a receiver and a Handler, which queue RELOAD and
 * MARKREAD messages. LoadMessagesTask queries all rows newest first on a background thread and
 * rebuilds the list oldest first, adding time separators, a reply prompt and paging state. On the
 * UI thread it hands that list to SessionAdapter. MarkAsReadRunnable sets the read value on unread
 * incoming rows. onCreateView must run before onActivityCreated, which uses mListView, and
 * onDestroyView sets the destroyed flag so running loads drop their results.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.data.MessageUris;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.file.provider.FileMessage;
import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.library.file.provider.TransferItemBase;
import com.brivanix.library.user.RelationManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.adapter.SessionAdapter;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.message.custom.CustomMessage;
import com.brivanix.zapya.message.custom.CustomMessageFactory;
import com.brivanix.zapya.ui.AutoLoadMoreListView;
import com.brivanix.zapya.ui.drag.DmDragLayer;
import com.brivanix.zapya.ui.drag.DragController;
import com.brivanix.zapya.ui.transfer.InputPanel;
import com.brivanix.zapya.object.ChatListItem;
import com.brivanix.zapya.ui.transfer.TransferActionMenu;
import com.brivanix.zapya.ui.transfer.TransferQueryManager;
import com.brivanix.zapya.util.SelectionBuilder;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SessionFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        AutoLoadMoreListView.OnRefreshListener,
        InputPanel.SendClickListener {
    private static final String TAG = SessionFragment.class.getSimpleName();

    /**
     * Page Size
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 24 hours
     */
    private static final long ONE_DAY_TIME = 24 * 3600 * 1000l;

    /**
     * 5 min
     */
    private static final long MIN_TIME_DIS = 5 * 60 * 1000l;

    /**
     * Newest rows come first, with _id breaking ties between rows that share a date, so the loader
     * can prepend each row and end up oldest first.
     */
    private static final String QUERY_SORT = "date DESC, _id DESC";

    public static final String INTENT_EXTRA_USERLIST = "users";

    AutoLoadMoreListView mListView = null;

    SessionAdapter mAdapter = null;

    private ContentResolver mResolver = null;
    private SessionListener mSessionListener = null;

    /**
     * When set, the next finished load jumps to the last row; a completed load clears it and
     * onUserChanged sets it again.
     */
    private boolean mScrollToBottom = true;

    /**
     * Changed only through setHasUnReadMessage; while true, each finished load schedules another
     * mark-as-read pass.
     */
    boolean mHasUnReadMessage = false;

    boolean mAutoLoad = true;

    private InputPanel mInput = null;

    private View mEmpty = null;

    public static final String INTENT_EXTRA_PRIVILEGE = "privilege";

    /**
     * True only between onCreateView and onDestroyView, so reload requests made before the view
     * exists are ignored.
     */
    Boolean mIsInited = false;

    private TransferQueryManager mQueryManager = null;

    /**
     * Result of checkAddReplay from the most recent load that read a cursor, exposed through
     * isAddReplayItem.
     */
    private boolean mAddReplayItem = false;

    private DragController mDragController;

    /**
     * Monitor shared by setHasUnReadMessage and setAutoLoad so flag checks and message scheduling
     * happen together.
     */
    Object lock = new Object();

    LoadMessagesTask mLoaderTask = null;
    private String mHitText = null;
    private boolean mDisable = false;
    private ImageView mEmptyImageView;
    private DmDragLayer mDragLayer;

    /**
     * Time of the oldest item loaded so far; load-more counts only rows older than this. It starts
     * at creation time and becomes 0 when the history is empty.
     */
    private long mLastEndTime = System.currentTimeMillis();

    /**
     * Set once the cursor has been read to its end; onUserChanged resets it.
     */
    boolean mIsEnded = false;

    boolean mIsFirstLoad = true;

    /**
     * Parsed items keyed by row id, so later loads reuse objects instead of rebuilding them from
     * the cursor.
     */
    private SparseArray mDataCache = new SparseArray(15);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host activity must be a SessionActivity, or this cast throws while the view is being
        // created.
        mDragController = ((SessionActivity) getActivity()).getDragController();

        View root = inflater.inflate(R.layout.session_fragment, container, false);

        mListView = (AutoLoadMoreListView) root.findViewById(R.id.listView);
        mListView.setOnRefreshListener(this);
        mListView.setPullToRefreshEnable(false);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);

        mEmpty = root.findViewById(R.id.empty);
        mEmptyImageView = (ImageView) root.findViewById(R.id.empty_image);

        mDragLayer = (DmDragLayer) root.findViewById(R.id.draglayerid);

        mDragLayer.setDragController(mDragController);

        mInput = (InputPanel) root.findViewById(R.id.input_layout);
        mInput.setOnSendClickedListener(this);
        // Applies hint and enabled state stored by setHitText and setInputDisable before the view
        // existed.
        mInput.setHitText(mHitText);
        mInput.setEnabled(!mDisable);

        mIsInited = true;
        destroyed = false;

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SessionAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        if (getActivity() != null) {
            ContentResolver resolver = getActivity()
                    .getContentResolver();

            // Passing true also reports changes to URIs below each base URI, so per-message
            // updates trigger the observer too.
            resolver.registerContentObserver(MessageUris.CONTENT, true, myObserver);
            resolver.registerContentObserver(MessageUris.SESSIONS, true, myObserver);
            resolver.registerContentObserver(MessageUris.STATUS, true, myObserver);

            // for package
            IntentFilter intentf = new IntentFilter();
            intentf.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentf.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentf.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentf.addDataScheme("package");
            getActivity().registerReceiver(mMyReceiver, intentf);

            // The same receiver gets a second filter for the friend-list action, since that
            // broadcast has no package data scheme.
            intentf = new IntentFilter("com.brivanix.nana.action.FRIENDS.CHANGED");
            getActivity().registerReceiver(mMyReceiver, intentf);
        }
        // A query manager set before the view existed gets its first, non-refresh load here,
        // unless one is already queued.
        if (mQueryManager != null && mQueryManager.getCount() > 0 && !mHandler.hasMessages(RELOAD)) {
            mHandler.sendMessage(mHandler.obtainMessage(RELOAD, false));
        }
    }

    /**
     * Read from the load task's background thread and UI callback to drop work after the view is
     * gone.
     */
    private boolean destroyed;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (getActivity() != null) {
            // remove observer
            getActivity().getContentResolver().unregisterContentObserver(myObserver);
            getActivity().unregisterReceiver(mMyReceiver);
        }

        mAdapter.onDestroy();
        mAdapter.setData(null);

        mListView.setAdapter(mAdapter);

        mListView = null;
        mAdapter = null;
        mIsInited = false;

        // A new cache makes the next view parse every item fresh from the cursor.
        mDataCache = new SparseArray(15);

        if (transferItemInfo != null) {
            transferItemInfo.dismiss();
        }
        // Drops queued reloads and mark-read passes so none run against the destroyed view.
        mHandler.removeMessages(RELOAD);
        mHandler.removeMessages(MARKREAD);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement SessionListener the error is only logged; with a null
            // listener, sends are ignored and no reply prompt is added.
            mSessionListener = (SessionListener) activity;
        } catch (ClassCastException e) {
            DmLog.error(TAG, "onAttach", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) { // fragment 可见
            // Removing the pending message first keeps at most one mark-read pass queued while the
            // fragment keeps becoming visible.
            mHandler.removeMessages(MARKREAD);
            mHandler.sendEmptyMessageDelayed(MARKREAD, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume queues one mark-read pass 100 ms later, replacing any that is still pending.
        mHandler.removeMessages(MARKREAD);
        mHandler.sendEmptyMessageDelayed(MARKREAD, 100);
    }

    /**
     * True only while the view exists and the fragment is added, visible and resumed.
     */
    final boolean autoMarkAsRead() {
        return mIsInited && isAdded() && !isHidden() && isResumed();
    }

    /**
     * Callbacks the host activity must provide: sending typed text, and whether a reply prompt may
     * be appended.
     */
    public interface SessionListener {
        void onCommandSend(String command);

        boolean willAddReplayMessage();
    }

    /**
     * Processes the RELOAD and MARKREAD messages posted throughout this class.
     */
    Handler mHandler = new SessionHandler(this);

    /**
     * Content Observer
     */
    private ContentObserver myObserver = new SessionObserver(this);

    private BroadcastReceiver mMyReceiver = new SessionReceiver(this);

    /**
     * Restarts from the newest item: the next load scrolls to the bottom and paging state is
     * cleared.
     */
    public void onUserChanged() {
        mScrollToBottom = true;
        mIsEnded = false;
        if (isAdded() && mIsInited && !mHandler.hasMessages(RELOAD)) {
            mHandler.sendMessage(mHandler.obtainMessage(RELOAD, false));
        }
    }

    /**
     * Guarded by the fragment's own monitor, not by lock, which the other setters use.
     */
    public synchronized void setQueryManager(TransferQueryManager queryManager) {
        mQueryManager = queryManager;
    }

    /**
     * task for mark as read
     */
    private static final int MARKREAD = 802;

    /**
     * task for restart load
     */
    private static final int RELOAD = 801;

    /**
     * Only a change of value does anything; switching to true queues a mark-read pass 100 ms
     * later.
     */
    public void setHasUnReadMessage(boolean hasUnReadMessage) {
        synchronized (lock) {
            if (mHasUnReadMessage != hasUnReadMessage) {
                mHasUnReadMessage = hasUnReadMessage;
                if (mHasUnReadMessage) {
                    mHandler.removeMessages(MARKREAD);
                    mHandler.sendEmptyMessageDelayed(MARKREAD, 100);
                }
            }
        }
    }

    /**
     * Only a switch to true queues a non-refresh reload, and only when the view exists and none is
     * pending.
     */
    public synchronized void setAutoLoad(boolean autoLoad) {
        synchronized (lock) {
            if (mAutoLoad != autoLoad) {
                mAutoLoad = autoLoad;
                if (mAutoLoad && isAdded() && mIsInited && !mHandler.hasMessages(RELOAD)) {
                    mHandler.sendMessage(mHandler.obtainMessage(RELOAD, false));
                }
            }
        }
    }

    /**
     * Marks unread incoming rows of the current addresses by setting field17 from 0 to 2; nothing
     * is updated when the address selection comes out empty.
     */
    final class MarkAsReadRunnable implements Runnable {
        @Override
        public final void run() {
            if (mQueryManager != null) {
                String toWhere = SelectionBuilder.build(
                        mQueryManager.getAddresses(), new UnreadSelectionFormatter(this));
                if (!TextUtils.isEmpty(toWhere)) {
                    StringBuffer sb = new StringBuffer();
                    // direction=0 with field17=0 limits the update to incoming rows still holding
                    // the unread value.
                    sb.append("direction=0").append(" AND field17=0");
                    sb.append(" AND " + toWhere);
                    ContentValues cv = new ContentValues();
                    cv.put("field17", 2);
                    // Uses the application context, so the update does not depend on the fragment
                    // still having an activity.
                    AppContextHolder.getContext().getContentResolver().update(
                            MessageUris.STATUS, cv,
                            sb.toString(), null);
                }
            }
        }
    }

    /**
     * Stored so that onCreateView can apply it to a panel created later.
     */
    public void setHitText(String hitText) {
        mHitText = hitText;
        if (null != mInput) {
            mInput.setHitText(mHitText);
        }
    }

    public void setInputDisable(boolean disable) {
        mDisable = disable;
        if (null != mInput) {
            mInput.setEnabled(!mDisable);
        }
    }

    /**
     * Takes two Booleans, the refresh flag and the first-load flag, and returns either null or
     * {list of ChatListItem, refresh flag}.
     */
    final class LoadMessagesTask extends AsyncTask<Object, Integer, Object[]> {

        /**
         * Set when the task object is built, so the 500 ms minimum below counts from construction,
         * not from when the background work starts.
         */
        private long startTime = System.currentTimeMillis();

        private Object[] loadMessages(Boolean... refresh) {

            // A view destroyed or a fragment detached before the task runs yields null, which
            // onPostExecute also ignores.
            if (isDetached() || destroyed) {
                return null;
            }

            if (mQueryManager == null) {
                return null;
            }

            // isOperation marks a pull to load older history; firstLoad exempts that pull from the
            // minimum delay.
            boolean isOperation = refresh[0];
            Boolean firstLoad = refresh[1];

            boolean hasUnread = false;
            boolean hasOutgoing = false;
            final List<String> addresses = mQueryManager.getItems();
            final LinkedList<ChatListItem> models = new LinkedList<ChatListItem>();
            // Local reference, so a cache replaced by onDestroyView mid-load does not mix with the
            // new one.
            final SparseArray cache = mDataCache;

            // endTime and nextEndTime hold the time and thread id of the last row added, which is
            // newer than the row being read.
            long endTime = 0;
            long nextEndTime = 0;
            Cursor cursor = runQuery(AppContextHolder.getContext(), addresses);
            if (cursor != null) {
                try {
                    int count = 0;
                    while (cursor.moveToNext()) {
                        TransferItemBase item = null;
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int modelType = 0;
                        // The lookup is by id alone, so a cached object is reused whatever the
                        // row's type.
                        TransferItemBase cacheItem = ((TransferItemBase) cache.get(id));

                        if (type == 0) {
                            TransferItem transfer = (TransferItem) (cacheItem != null ? cacheItem : new TransferItem(cursor));
                            item = transfer;

                            if (cacheItem == null && transfer.getStatus() == 0) {
                                cache.put(transfer.getId(), item);
                            }

                            // Transfers become row type 7 when outgoing and 6 when incoming.
                            modelType = transfer.isOutgoing() ? 7 : 6;

                        } else if (type == 2) {

                            FileMessage message;
                            if (cacheItem != null) {
                                message = (FileMessage) cacheItem;
                            } else {
                                message = new FileMessage(cursor);
                                message.setCustomMessage(CustomMessageFactory.create(message.getContent()));
                            }
                            item = message;

                            // messages in state 0 or 1 are still changing and are not cached
                            if (cacheItem == null && message.getState() != 0
                                    && message.getState() != 1) {
                                cache.put(message.getId(), item);
                            }

                            // Set for any incoming message row, including ones skipped below;
                            // checkAddReplay only receives it.
                            if (message.isIncoming()) {
                                hasUnread = true;
                            } else {
                                hasOutgoing = true;
                            }

                            CustomMessage customMessage = (CustomMessage) message.getCustomMessage();

                            if (customMessage != null) {
                                int customType = customMessage.getType();
                                switch (customType) {
                                    case 0:
                                    case 100:
                                        modelType = message.isIncoming() ? 4 : 5;
                                        if (message.isIncoming()) {
                                            // An incoming flag-1 row whose time equals the
                                            // previous row's time is dropped. It is skipped before
                                            // endTime is updated, so it cannot affect separators.
                                            if (message.getFlag() == 1 && endTime == message.getTime()) {
                                                continue;
                                            }
                                        }
                                        break;
                                    default:
                                        modelType = 9;
                                        break;
                                }
                            } else {
                                // Messages without a parsed custom message, and rows whose type is
                                // neither 0 nor 2, are left out of the list.
                                continue;
                            }
                        } else {
                            continue;
                        }

                        long itemTime = item.getTime();

                        // insert a time separator between threads far enough apart
                        if (endTime != 0 && nextEndTime != item.getThreadId()) {
                            // Example: the previous row is at 10:20 in thread 5 and this row is at
                            // 10:10 in thread 6; the 10 minute gap is over 5 minutes, so a
                            // separator dated 10:20 is placed between them.
                            long dis = endTime - itemTime;
                            if (dis > MIN_TIME_DIS) {
                                models.addFirst(new ChatListItem(8, new Date(endTime)));
                            }
                        }

                        // Prepending to newest-first rows leaves the list oldest first, with the
                        // newest row last.
                        models.addFirst(new ChatListItem(modelType, item));

                        // Only load-more passes count. The 20th row older than mLastEndTime is
                        // kept, becomes the new boundary and ends the read. Other loads read every
                        // row.
                        if (isOperation && item.getTime() < mLastEndTime) {
                            count++;
                            if (count >= PAGE_SIZE) {
                                mLastEndTime = item.getTime();
                                break;
                            }
                        }

                        nextEndTime = item.getThreadId();
                        endTime = itemTime;
                    }

                    // Reached only when the loop ran to the end rather than breaking on a full
                    // page; the oldest row gets a leading separator and paging is marked finished.
                    if (cursor.isAfterLast()) {
                        if (endTime != 0) {
                            models.addFirst(new ChatListItem(8, new Date(endTime)));
                        }
                        mLastEndTime = endTime;
                        mIsEnded = true;
                    }

                    // The reply prompt goes last, below the newest row, and the query manager's
                    // replay is consumed only when the listener agrees.
                    mAddReplayItem = checkAddReplay(hasOutgoing, hasUnread);
                    if (mAddReplayItem && mSessionListener != null && mSessionListener.willAddReplayMessage()) {
                        mQueryManager.consumeReplay();
                        models.addLast(new ChatListItem(10, getString(R.string.friends_ack_text)));
                    }

                } catch (Exception e) {
                    // Any failure while reading rows yields null, and onPostExecute completes the
                    // refresh without changing the data; the finally block still closes the
                    // cursor.
                    DmLog.error(TAG, "Load task:" + e.getMessage(), e);
                    return null;
                } finally {
                    cursor.close();
                }
            }

            long finishTime = System.currentTimeMillis();
            long timeDis = (finishTime - startTime);
            String timeMessage = "end load task time:" + timeDis;

            // A non-first load-more that finished in under 500 ms sleeps the rest: 120 ms of work
            // sleeps 380 ms.
            if (isOperation && timeDis < 500 && !firstLoad) {
                try {
                    Thread.sleep(500 - timeDis);
                } catch (InterruptedException iex) {
                }
            }

            return new Object[]{models, isOperation};
        }

        @Override
        protected final Object[] doInBackground(Object[] params) {
            // Execute must be given Boolean values, or this cast fails.
            return loadMessages((Boolean[]) params);
        }

        @Override
        protected final void onPostExecute(Object[] result) {

            boolean enablePull;

            // Results arriving after the view was destroyed are discarded before any view is
            // touched.
            if (isDetached() || destroyed) {
                return;
            }
            // A null result completes the refresh with false and leaves the adapter data as it
            // was.
            if (result == null) {
                mListView.onRefreshComplete(false);
            } else {
                List<ChatListItem> models = (List) result[0];
                boolean onRefresh = (Boolean) result[1];

                if (onRefresh) {
                    // For load-more, the position is saved before the data changes, and the list
                    // is told whether older history remains.
                    mListView.saveSelectPosition();
                    enablePull = mIsEnded;
                    mListView.onRefreshComplete(!enablePull);
                } else {
                    mListView.onRefreshComplete(false);
                }

                // The adapter receives the whole rebuilt list, not only the new page.
                mAdapter.setData(models);

                // A scroll to the bottom takes precedence; otherwise a load-more restores the
                // position saved above.
                if (mScrollToBottom) {
                    mScrollToBottom = false;
                    mListView.setSelection(mAdapter.getCount());
                } else if (onRefresh) {
                    mListView.restoreSelectPosition();
                }

                if (isAdded() && mHasUnReadMessage) {
                    mHandler.removeMessages(MARKREAD);
                    mHandler.sendEmptyMessageDelayed(MARKREAD, 100);
                }
            }

            // The empty placeholder follows the adapter on every result, including a null one.
            boolean emptyListView = mAdapter.isEmpty();

            if (emptyListView) {
                mEmptyImageView.setImageResource(R.drawable.kuaina_my_record_empty_bg);
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mEmptyImageView.setImageResource(0);
                mEmpty.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * When the built selection is empty no query runs, and null is returned, which loadMessages
     * turns into an empty list.
     */
    private Cursor runQuery(Context context, List<String> nas) {
        String where = SelectionBuilder.build(
                nas, new SelectionFormatter(this));
        return !TextUtils.isEmpty(where) ? context.getContentResolver().query(
                MessageUris.MESSAGES, null,
                where, null, QUERY_SORT) : null;
    }

    /**
     * True only outside privacy mode, when an outgoing message was loaded and the manager holds
     * exactly one item whose first address is not special and not attended.
     */
    private boolean checkAddReplay(boolean hasOutgoing, boolean hasUnread) {
        if (AppContextHolder.isPrivacyMode()) {
            return false;
        }
        if (!hasOutgoing) {
            return false;
        }

        // With several items or no addresses no prompt is offered.
        if (mQueryManager != null && mQueryManager.getItems().size() == 1
                && !mQueryManager.getAddresses().isEmpty()) {
            String address = mQueryManager.getAddresses().get(0);
            if (AvatarResolver.isSpecialAddress(address)) {
                return false;
            }

            return !RelationManager.getInstance().isAttended(address);
        }
        return false;
    }

    public boolean isAddReplayItem() {
        return mAddReplayItem;
    }

    @Override
    public void onRefresh() {
        // Load-more from the list queues a reload with the refresh flag, unless a reload is
        // already pending.
        if (!mHandler.hasMessages(RELOAD)) {
            mHandler.sendMessage(mHandler.obtainMessage(RELOAD, true));
        }
    }

    @Override
    public void onSendClicked(String text) {
        // Without a listener nothing happens; empty text shows a toast instead of being sent.
        if (mSessionListener != null) {
            if (!TextUtils.isEmpty(text)) {
                mSessionListener.onCommandSend(text);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.session_empty_message),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * At most one action menu is kept; each new click dismisses the previous one, and
     * onDestroyView dismisses it.
     */
    private TransferActionMenu transferItemInfo;


    /*
     * when a transfer item is held, it starts being dragged
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list position is shifted by one before indexing the adapter; any failure here is
            // swallowed and returns false.
            ChatListItem sessionItem = mAdapter.getItem(position - 1);
            if (sessionItem.data != null ? sessionItem.data instanceof TransferItem : false) {
                TransferItem item = (TransferItem) sessionItem.data;

                // Outgoing transfers with a non-zero status cannot be dragged; incoming ones can
                // whatever their status.
                if (item.isOutgoing() && item.getStatus() != 0) {
                    return false;
                }

                // The row's tag holds the view to drag, and the item's JSON travels as drag data;
                // without a tag no drag starts.
                View mWrapRecommend = (View) view.getTag();
                JSONObject data = new JSONObject(item.toJson());
                if (null != mWrapRecommend) {
                    mDragController.startDrag(mWrapRecommend, data);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ChatListItem sessionItem = mAdapter.getItem(position - 1);
            // Both transfers and file messages are TransferItemBase, so either opens the menu
            // anchored to the clicked row.
            if (sessionItem != null && sessionItem.data != null && sessionItem.data instanceof TransferItemBase) {
                if (transferItemInfo != null) {
                    transferItemInfo.dismiss();
                }
                transferItemInfo = new TransferActionMenu((TransferItemBase) sessionItem.data, getActivity(), TransferActionMenu.MODE_SESSION);
                transferItemInfo.show(view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares absolute distance, not calendar dates: 23:00 and 01:00 the next day count as the
     * same day.
     */
    private static boolean isSameDay(long time1, long time2) {
        return Math.abs(time1 - time2) < 24 * 60 * 60 * 1000;
    }
}
