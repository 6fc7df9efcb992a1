/*
 * Shows the transfer history as a list. A background task reads the transfer table newest first,
 * puts a date entry before each new batch, and hands the finished list to the UI thread through
 * mHandler. Loading is paged by time: mLastEndTime marks the oldest row reached so far, and each
 * loadMore pass reaches past it by up to a page of older rows, while other passes reread down to
 * it. requeryFlag lets only one request wait in the single-thread executor at a time. A header row
 * shows storage usage and opens the traffic screen, other rows open an action menu, and package
 * broadcasts redraw the list.
 */
package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.transfer.TransferContract;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.library.file.provider.TransferItemBase;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ShowTrafficActivity;
import com.brivanix.zapya.adapter.SessionAdapter;
import com.brivanix.zapya.ui.AutoLoadMoreListView;
import com.brivanix.zapya.ui.transfer.TransferActionMenu;
import com.brivanix.zapya.object.ChatListItem;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransferFragment extends Fragment implements AdapterView.OnItemClickListener, AutoLoadMoreListView.OnRefreshListener {
    /**
     * Number of rows older than mLastEndTime that one loadMore pass adds before it stops.
     */
    private static final int PAGE_SIZE = 20;
    private BroadcastReceiver mApkInstallReceiver;
    private Context mContext = null;
    AutoLoadMoreListView mListView = null;
    private ContentObserver mObserver;
    View mNoTransferView = null;
    SessionAdapter mAdapter = null;
    private Handler mHandler = null;
    /**
     * Set by LoadTask once a pass reads through to the end of the cursor.
     */
    boolean mIsEnded = false;
    /**
     * True until the first loadData call submits a task; that first task always runs as a loadMore
     * pass.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Time of the oldest row loaded so far, compared against TransferItem.getTime; starting at
     * construction time makes the first pass count rows older than now.
     */
    private long mLastEndTime = System.currentTimeMillis();
    /**
     * One worker thread, so LoadTask passes run one after another and never overlap.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * TransferItem objects keyed by row _id and reused across passes; only rows with status 0 are
     * stored, so other rows are rebuilt from the cursor on every pass.
     */
    private SparseArray mCacheData = new SparseArray(15);
    /**
     * The action menu currently shown, kept so a new tap or onDestroyView can dismiss it.
     */
    private TransferActionMenu transferItemInfo;
    /**
     * False only when storage stats could not be read; a header tap then shows an error toast
     * instead of opening the traffic screen.
     */
    private boolean isClick = true;
    /**
     * True while a LoadTask is queued but has not started; loadData drops requests while it is
     * set.
     */
    private AtomicBoolean requeryFlag = new AtomicBoolean();

    /**
     * Rebuilds the whole list on the executor thread. loadMore selects paging: count rows older
     * than mLastEndTime and stop after PAGE_SIZE of them; otherwise stop at the first row at or
     * before mLastEndTime. firstLoad only affects the minimum duration.
     */
    private final class LoadTask implements Runnable {
        private boolean firstLoad;
        private boolean loadMore;
        private long startTime;

        public LoadTask(boolean loadMore, boolean firstLoad) {
            this.loadMore = loadMore;
            this.firstLoad = firstLoad;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public final void run() {
            long lastBatchId = 0;
            // Cleared before querying, so a change that arrives during this pass queues one more
            // pass instead of being dropped.
            TransferFragment.this.requeryFlag.set(false);
            // Newest rows first; every pass starts from the top, so the list always runs from the
            // newest row down to the stop point.
            Cursor cursor = TransferFragment.this.mContext.getContentResolver().query(TransferContract.CONTENT_URI, null, "type=0", null, "field18 DESC");
            List items = new LinkedList();
            if (cursor != null) {
                long lastTime = 0;
                int count = 0;
                try {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        TransferItem item = (TransferItem) TransferFragment.this.mCacheData.get(id);
                        if (item == null) {
                            item = new TransferItem(cursor);
                            if (item.getStatus() == 0) {
                                TransferFragment.this.mCacheData.put(id, item);
                            }
                        }
                        // A new batch starts with a date header
                        if (lastBatchId != item.getBatchId()) {
                            // Example: batch ids 5, 5, 9 give header, row, row, header, row; each
                            // header carries the time of the first row of its batch.
                            items.add(new ChatListItem(8, new Date(item.getTime())));
                        }
                        lastBatchId = item.getBatchId();
                        // Ends as the time of the last row read, which becomes the new end if the
                        // cursor runs out.
                        lastTime = item.getTime();
                        if (item.isSend()) {
                            // Sent and received rows get different item kinds, 7 and 6; the date
                            // header uses 8.
                            items.add(new ChatListItem(7, item));
                        } else {
                            items.add(new ChatListItem(6, item));
                        }
                        // Stop after a full page of older items, or once the previous end time is reached
                        if (this.loadMore) {
                            // Example: with 30 rows all older than mLastEndTime, the first pass
                            // breaks on row 20 and moves mLastEndTime to its time; the next
                            // loadMore pass counts only rows 21 to 30, runs out first and marks
                            // the end. Rows newer than mLastEndTime are added but not counted.
                            if (item.getTime() < TransferFragment.this.mLastEndTime) {
                                count++;
                                if (count >= TransferFragment.PAGE_SIZE) {
                                    TransferFragment.this.mLastEndTime = item.getTime();
                                    break;
                                }
                            }
                        } else if (item.getTime() <= TransferFragment.this.mLastEndTime) {
                            TransferFragment.this.mLastEndTime = item.getTime();
                            break;
                        }
                    }
                    // True only when the loop ran out of rows instead of breaking; on an empty
                    // table lastTime stays 0, so mLastEndTime becomes 0.
                    if (cursor.isAfterLast()) {
                        TransferFragment.this.mIsEnded = true;
                        TransferFragment.this.mLastEndTime = lastTime;
                    }
                    long elapsed = System.currentTimeMillis() - this.startTime;
                    DmLog.debug("tsmith", "end load task time:" + elapsed);
                    // A load that is not the first one lasts at least 500 ms
                    if (this.loadMore && elapsed < 500 && !this.firstLoad) {
                        try {
                            // Example: a pull-to-refresh pass that took 120 ms sleeps another 380
                            // ms.
                            Thread.sleep(500 - elapsed);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Reached only when nothing threw; a failed pass just logs and posts no
                    // update.
                    TransferFragment.this.updateUI(items, this.loadMore);
                } catch (Exception e) {
                    DmLog.error("rjones", "Transfer load task:" + e.getMessage() + "cursor count = " + cursor.getCount());
                } finally {
                    // Closed on success and failure alike.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Redraws the current rows, without reloading them, whenever a package is added, removed or
     * replaced.
     */
    private final class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            TransferFragment.this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transfer_fragment, container, false);
        this.mNoTransferView = root.findViewById(R.id.user_no_transfer_text);
        this.mListView = (AutoLoadMoreListView) root.findViewById(R.id.listView);
        this.mListView.setOnItemClickListener(this);
        this.mListView.setDividerHeight(0);
        this.mListView.setOnRefreshListener(this);
        // Added before setAdapter; the header takes list position 0, which is why onItemClick
        // shifts adapter positions by one.
        RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.show_transfer_header, null);
        this.mListView.addHeaderView(header);
        initStorageStatus(getActivity(), (TextView) header.findViewById(R.id.storage_content));
        this.mAdapter = new SessionAdapter(getActivity());
        this.mListView.setAdapter(this.mAdapter);
        this.mApkInstallReceiver = new PackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        getActivity().registerReceiver(this.mApkInstallReceiver, intentFilter);
        // mContext and mHandler are set here, on the main thread, before the first LoadTask is
        // submitted below, since the task reads mContext and updateUI posts through mHandler.
        this.mContext = getActivity();
        this.mHandler = new Handler();
        // The observer is given mHandler, so its change callbacks are delivered on this thread;
        // the same observer watches both URIs and their descendants.
        this.mObserver = new TransferObserver(this, this.mHandler);
        this.mContext.getContentResolver().registerContentObserver(TransferContract.OBSERVE_URI, true, this.mObserver);
        this.mContext.getContentResolver().registerContentObserver(TransferContract.OBSERVE_ITEM_URI, true, this.mObserver);
        // onDestroyView shuts the executor down, so a re-created view needs a new one; the flag is
        // reset because a task dropped by shutdownNow never got to clear it.
        if (this.mExecutor.isShutdown()) {
            this.mExecutor = Executors.newSingleThreadExecutor();
            this.requeryFlag.set(false);
        }
        // On the first call this becomes a loadMore pass that reads the first page.
        loadData(true, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mAdapter.onDestroy();
        // Interrupts a running pass and drops any queued one.
        this.mExecutor.shutdownNow();
        if (this.transferItemInfo != null) {
            this.transferItemInfo.dismiss();
        }
        if (this.mContext != null) {
            // A single unregister removes the observer from both URIs it was registered for.
            this.mContext.getContentResolver().unregisterContentObserver(this.mObserver);
        }
        // Emptied so a re-created view builds its items from the provider again.
        this.mCacheData.clear();
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(this.mApkInstallReceiver);
    }

    /**
     * Fills the header in one of three ways: an error text when no StatFs is available, the
     * no-SD-card text in both size slots when external storage is not mounted, or the total and
     * free sizes.
     */
    private void initStorageStatus(Context context, TextView textView) {
        StatFs statFs = StorageManager2.getInstance().getStatFs();
        if (statFs == null) {
            textView.setText(getString(R.string.dm_memory_error));
            this.isClick = false;
        } else if (!Environment.getExternalStorageState().equals("mounted")) {
            textView.setText(spanString(String.format(getString(R.string.dm_memory_state), new Object[]{getString(R.string.user_storage_no_sdcard), getString(R.string.user_storage_no_sdcard)}), getString(R.string.user_storage_no_sdcard)));
            this.isClick = true;
        } else {
            // Kept as long so the products below are computed in long: 4096-byte blocks times
            // 1,000,000 blocks is 4,096,000,000 bytes, which would overflow an int. Free space is
            // block size times available blocks.
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            // The free size is highlighted; if its text equals the total's, only its last
            // occurrence is colored.
            textView.setText(spanString(String.format(getString(R.string.dm_memory_state), new Object[]{Formatter.formatFileSize(context, blockSize * blockCount), Formatter.formatFileSize(context, blockSize * availableBlocks)}), Formatter.formatFileSize(context, blockSize * availableBlocks)));
            this.isClick = true;
        }
    }

    /**
     * Colors the last occurrence of highlight in text. If highlight is absent, the text is returned
     * unstyled.
     */
    private SpannableString spanString(String text, String highlight) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.lastIndexOf(highlight);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.show_traffic_no_full_color)), start, start + highlight.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Submits a LoadTask unless one is already waiting to start. loadMore is true on the first
     * call or a pull-to-refresh, and firstLoad only on the first call: first call gives (true,
     * true), a pull gives (true, false), any other call (false, false).
     */
    final void loadData(boolean refresh, boolean pullToRefresh) {
        if (!this.requeryFlag.get()) {
            this.requeryFlag.set(true);
            this.mExecutor.submit(new LoadTask(this.mIsFirstLoad | pullToRefresh, this.mIsFirstLoad));
            this.mIsFirstLoad = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the storage header added in onCreateView.
        if (position == 0) {
            if (!this.isClick) {
                Toast.makeText(getActivity(), R.string.dm_memory_error, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getActivity(), ShowTrafficActivity.class));
            }
        } else {
            // The header holds position 0, so the adapter index is one less.
            ChatListItem item = this.mAdapter.getItem(position - 1);
            // Date headers carry a Date, so only transfer rows open the menu.
            if (item != null && item.data != null && item.data instanceof TransferItemBase) {
                // Only one menu is shown at a time.
                if (this.transferItemInfo != null) {
                    this.transferItemInfo.dismiss();
                }
                this.transferItemInfo = new TransferActionMenu((TransferItemBase) item.data, getActivity(), TransferActionMenu.MODE_HISTORY);
                this.transferItemInfo.show(view);
            }
        }
    }

    /**
     * Lets callers override the header click state chosen by initStorageStatus.
     */
    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * Called on the executor thread; posting to mHandler hands the list over on the thread that
     * created the handler in onCreateView.
     */
    private void updateUI(List list, boolean loadMore) {
        this.mHandler.post(new TransferUiUpdater(this, loadMore, list));
    }

    /**
     * Pull-to-refresh runs a loadMore pass that also lasts at least 500 ms.
     */
    @Override
    public void onRefresh() {
        loadData(true, true);
    }
}
