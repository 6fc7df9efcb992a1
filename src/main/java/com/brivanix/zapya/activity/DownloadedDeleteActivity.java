/*
 * Lets the user select finished downloads and delete them. requery posts QUERY to a worker
 * HandlerThread, whose QueryHandler reads the download provider into a DataItems and posts it as
 * UPDATE to UpdateHandler on the main thread, which refreshes the list and title. mCacheObject
 * keeps one TaggedValue per row id across queries so unchanged items are reused. A content
 * observer is registered on the download URI from initData until onDestroy. The delete button
 * sends the checked ids to the download service and closes the screen.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadTask;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.object.EditMode;
import com.brivanix.zapya.object.SelectionMode;
import com.brivanix.zapya.object.TaggedValue;
import com.brivanix.zapya.object.TransferItem;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.view.DownloadPageView;

import java.util.ArrayList;
import java.util.Calendar;

public class DownloadedDeleteActivity extends DmBaseActivity implements View.OnClickListener, DownloadPageView.ListCallback {

    DownloadPageView downloadedList;
    Button deleteButton;
    private Button cancelButton;

    /**
     * QUERY is handled only by the worker handler and UPDATE only by the main handler.
     */
    protected static final int QUERY = 1;
    protected static final int UPDATE = 2;

    /**
     * Shared with getDiffDays, which locks on it while changing its fields.
     */
    private Calendar calendar;

    /**
     * Reset and recounted on every getDataItems pass on the worker thread; only completeCount is
     * copied into DataItems for the UI.
     */
    private int completeCount;

    private int unCompleteCount;

    /**
     * Keyed by download row id and read and written only inside getDataItems, on the worker
     * thread.
     */
    private SparseArray<TaggedValue> mCacheObject;
    protected ContentResolver cr;
    protected HandlerThread mWorkThread;
    protected Handler mWorkHandler;
    protected Handler mMainHandler;
    private ContentObserver mObserver = new DownloadedDeleteObserver(this, null);

    protected Uri uri;

    @Override
    protected int setLayoutId() {
        return R.layout.downloaded_delete_list_layout;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.download_page_tab_downloaded);
    }

    @Override
    protected boolean initView() {
        downloadedList = (DownloadPageView) findViewById(R.id.downloaded_list);
        downloadedList.setCallback(this);
        // The list starts in edit mode with nothing checked, so the delete button starts at a
        // count of 0 with the cancel color.
        downloadedList.changeListEditMode(EditMode.Edit, SelectionMode.CLEARALL);
        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setText(getString(R.string.download_page_button_delete, 0));
        deleteButton.setBackgroundResource(R.color.download_cancel_button);
        deleteButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);


        return true;
    }

    @Override
    protected void initData() {

        mWorkThread = new HandlerThread("Download");
        // The thread is started before getLooper so it has a looper to return.
        mWorkThread.start();

        mWorkHandler = new QueryHandler(mWorkThread.getLooper());
        mMainHandler = new UpdateHandler();

        mCacheObject = new SparseArray<TaggedValue>();

        calendar = Calendar.getInstance();

       cr=getContentResolver();

        uri = DownloadDatabaseHelper.CONTENT_URI;

        // With notifyForDescendants true, changes under child URIs of the download URI also reach
        // the observer.
        cr.registerContentObserver(uri, true, mObserver);

        // Starts the first load.
        requery();

        customActionBar.setRightText(R.string.download_page_button_choose_all, new View.OnClickListener() {
            public void onClick(View v) {
                // Acts as a toggle: when every row is checked it clears them all, otherwise it
                // checks them all, and the button text, color and action bar text follow the new
                // state.
                if (downloadedList.getAdapter().isCheckedAll()) {
                    downloadedList.getAdapter().clearAll();
                    deleteButton.setText(getString(R.string.download_page_button_delete, downloadedList.getAdapter().getCheckedSize()));
                    deleteButton.setBackgroundResource(R.color.download_cancel_button);
                    customActionBar.setRightText(getResources().getString(R.string.download_page_button_choose_all));
                } else {
                    downloadedList.getAdapter().checkedAll();
                    deleteButton.setText(getString(R.string.download_page_button_delete, downloadedList.getAdapter().getCheckedSize()));
                    deleteButton.setBackgroundResource(R.color.download_delete_button);
                    customActionBar.setRightText(getResources().getString(R.string.download_page_button_cancel_choose_all));
                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any queued or delayed QUERY.
        mWorkThread.quit();
        if (cr != null) {
            cr.unregisterContentObserver(mObserver);
        }
    }

    /**
     * Merges requests: if a QUERY is already waiting, including a delayed one from the throttle,
     * no second one is queued, so a burst of calls leads to one query.
     */
    protected void requery() {
        if (!mWorkHandler.hasMessages(QUERY)) {
            mWorkHandler.sendEmptyMessage(QUERY);
        }
    }

    @SuppressLint("HandlerLeak")
    private class QueryHandler extends Handler {

        private long lastQueryTime = 0;

        public QueryHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY:
                    // Stops without rescheduling once the activity is finishing.
                    if (isFinishing() || cr == null) {
                        return;
                    }
                    long cur = System.currentTimeMillis();
                    long delta = cur - lastQueryTime;
                    // Throttles queries to one per 500 ms: if the last query ended at t=1000 and
                    // this runs at t=1200, delta is 200 and the query is resent 300 ms later.
                    if (delta > 500) {
                        DataItems items = getDataItems();
                        mMainHandler.sendMessage(mMainHandler.obtainMessage(UPDATE, items));
                        // Taken after the query completes, so the 500 ms gap is counted from the
                        // end of the previous query.
                        lastQueryTime = System.currentTimeMillis();
                    } else {
                        sendEmptyMessageDelayed(QUERY, 500 - delta);
                    }
                    break;
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    // Skips the UI work once the activity is finishing; items is null when the
                    // cursor was null or the query threw.
                    if (!isFinishing()) {
                        DataItems items = (DataItems) msg.obj;
                        if (items != null) {
                            downloadedList.upDateItems(items.completeItems, R.string.download_page_text_no_downloaded);
                            // items.completeCount was set by the getDataItems pass that built
                            // these items.
                            customActionBar.setTitle(
                                    0, getString(R.string.download_page_title_downloaded,
                                            items.completeCount));
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Each list holds a date header TaggedValue tagged 0 with a timestamp, followed by item
     * TaggedValues tagged 1; completeCount counts items only, not headers.
     */
    private class DataItems {
        public ArrayList<TaggedValue> completeItems = new ArrayList<TaggedValue>();
        public ArrayList<TaggedValue> unCompleteItems = new ArrayList<TaggedValue>();
        public int completeCount;
    }

    @SuppressLint("HandlerLeak")
    private DataItems getDataItems() {
        unCompleteCount = 0;
        completeCount = 0;
        Cursor cursor = cr.query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, "createtime DESC");
        if (cursor == null) {
            return null;
        }
        try {
            DataItems items = new DataItems();
            // Capacity of count*2+1 covers the worst case of one header before every row.
            items.completeItems = new ArrayList<TaggedValue>(cursor.getCount() * 2 + 1);
            items.unCompleteItems = new ArrayList<TaggedValue>(cursor.getCount() * 2 + 1);
            long lastCompleteDate = -1;
            long lastUnCompleteDate = -1;
            DownloadDatabaseHelper.ColumnIndices indicesHelper = DownloadDatabaseHelper.ColumnIndices.fromCursor(cursor);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(indicesHelper.idIndex);
                int status = cursor.getInt(indicesHelper.statusIndex);
                TransferItem downloadItem;
                TaggedValue value = mCacheObject.get(id);
                // A cached entry is reused only while its status matches the row; on a status
                // change a new TransferItem replaces it in the cache.
                if (value != null && status == value.getItem().getStatus()) {
                    downloadItem = value.getItem();
                    // Items with a non-zero status are always reloaded from the row; status 0
                    // items are reloaded only when they have attribute 4 and a duration other than
                    // 2.
                    if (downloadItem.getStatus() != 0) {
                        // reload from the cursor but keep the attached extra data
                        Object extra = downloadItem.getExtraData();
                        downloadItem.loadFromCursor(cursor, indicesHelper);
                        downloadItem.setExtraData(extra);
                    } else {
                        if (downloadItem.hasAttribute(4)) {
                            if (downloadItem.getDuration() != 2) {
                                Object extra = downloadItem.getExtraData();
                                downloadItem.loadFromCursor(cursor, indicesHelper);
                                downloadItem.setExtraData(extra);
                            }
                        }
                    }
                } else {
                    downloadItem = new TransferItem(cursor, indicesHelper);
                    value = new TaggedValue(1, downloadItem);
                    // The lookup above uses the id column, so later cache hits depend on
                    // getRowId() returning that same id.
                    mCacheObject.put(downloadItem.getRowId(), value);
                }

                // Status 0 goes to the completed list and every other status to the uncompleted
                // list.
                if (downloadItem.getStatus() != 0) {
                    long diffDays = getDiffDays(downloadItem.getTimestamp());
                    // A header is added whenever the day differs from the previous row in the same
                    // list; with rows at 10:00 and 08:00 today and then one yesterday, that list
                    // gets two headers.
                    if (lastUnCompleteDate == -1 || diffDays != lastUnCompleteDate) {
                        items.unCompleteItems.add(new TaggedValue(0, Long.valueOf(downloadItem.getTimestamp())));
                        lastUnCompleteDate = diffDays;
                    }
                    items.unCompleteItems.add(value);
                    unCompleteCount++;
                } else {
                    long diffDays = getDiffDays(downloadItem.getTimestamp());
                    if (lastCompleteDate == -1 || diffDays != lastCompleteDate) {
                        items.completeItems.add(new TaggedValue(0, Long.valueOf(downloadItem.getTimestamp())));
                        lastCompleteDate = diffDays;
                    }
                    items.completeItems.add(value);
                    completeCount++;
                }

            }
            items.completeCount = completeCount;
            return items;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the local midnight of the timestamp's day, not a count of days: 15:30 on some date
     * gives that date at 00:00:00.000, and a future timestamp gives today's midnight.
     */
    protected long getDiffDays(long timestamp) {
        synchronized (calendar) {
            long current = System.currentTimeMillis();
            if (current < timestamp) {
                calendar.setTimeInMillis(current);
            } else {
                calendar.setTimeInMillis(timestamp);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Does nothing for a null or empty id array, and dispatches nothing if the download service is
     * not available; confirm picks action 3 over 2.
     */
    private void deleteDownload(long[] sessionIds, boolean confirm) {
        DeleteState state = new DeleteState();
        state.count = 0;
        DownloadDeleteCallback callback = new DownloadDeleteCallback(this, state);
        if (sessionIds == null || sessionIds.length == 0) {
            return;
        }
        state.count++;
        if (DownloadServiceUtil.INSTANCE.getService() != null) {
            DownloadServiceUtil.INSTANCE.getService().init(this);
            int action = confirm ? 3 : 2;
            DownloadServiceUtil.INSTANCE.getService().dispatchTask(new DownloadTask(action, sessionIds, state, callback), true);
        }
    }

    /**
     * Shared by the dispatched task and its callback; count is 1 for each call of deleteDownload.
     */
    class DeleteState {
        public int count;
        public ProgressDialog progressDialog;
    }


    @Override
    public void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        downloadedList.getAdapter().toggle(position);
        int checkedSize = downloadedList.getAdapter().getCheckedSize();
        // The button shows the cancel color when nothing is checked and the delete color
        // otherwise, matching the select-all handler.
        if (checkedSize == 0) deleteButton.setBackgroundResource(R.color.download_cancel_button);
        else deleteButton.setBackgroundResource(R.color.download_delete_button);
        deleteButton.setText(getString(R.string.download_page_button_delete, checkedSize));
        if (downloadedList.getAdapter().isCheckedAll()) {
            customActionBar.setRightText(
                    getResources().getString(R.string.download_page_button_cancel_choose_all));
        } else {
            customActionBar.setRightText(getResources().getString(R.string.download_page_button_choose_all));
        }
    }

    @Override
    public void onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.delete:
                // Dispatches, clears the selection and finishes at once without waiting for the
                // delete callback; with nothing checked the click is ignored.
                if (downloadedList.getAdapter().getCheckedSize() > 0) {
                    deleteDownload(downloadedList.getAdapter().getCheckedArray(), true);
                    downloadedList.getAdapter().clearAll();
                    deleteButton.setText(getString(R.string.download_page_button_delete, downloadedList.getAdapter().getCheckedSize()));
                    finish();
                }
                break;
        }

    }


    @Override
    public void setEmpty() {

    }

    @Override
    public void setNotEmpty() {

    }
}
