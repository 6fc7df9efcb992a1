/*
 * Shows the app's downloads on two swipeable pages, one for unfinished downloads and one for
 * finished ones, each with rows grouped under date headers. initData starts a worker thread and,
 * 200 ms later, the UI handler's READ step sets up the row cache and calendar, registers a content
 * observer on the download table and asks for a query. The worker's QUERY step reads the whole
 * table through getDataItems, splits the rows into the two lists and posts them back as UPDATE.
 * UPDATE refills both pages, tab counts and the storage bar. A long press opens a small dialog
 * that cancels or deletes a download or shows its properties.
 */
package com.brivanix.zapya.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadTask;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.DownloadFolderActivity;
import com.brivanix.zapya.activity.DownloadedDeleteActivity;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.object.ItemActionHandler;
import com.brivanix.zapya.object.TaggedValue;
import com.brivanix.zapya.object.TransferItem;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.DmFilePropertyDialog;
import com.brivanix.zapya.view.DownloadPageView;
import com.brivanix.zapya.view.MenuItemSpec;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class DownloadFragment extends DmBaseFragment implements DownloadPageView.ListCallback {
    protected ContentResolver cr;
    protected HandlerThread mWorkThread;
    protected Handler mWorkHandler;
    protected Handler mMainHandler;
    /**
     * Message codes: the worker handler only acts on QUERY, and the UI handler only acts on UPDATE
     * and READ.
     */
    protected static final int QUERY = 1;
    protected static final int UPDATE = 2;
    protected static final int READ = 3;
    protected Uri uri;
    ImageView deleteButton;
    TextView downloadUnComplete;
    TextView downloadCompleted;
    ImageView downloadingTabView;
    ImageView downloadedTabView;
    /**
     * Row id of the item last long-pressed. The dialog's delete and property buttons act on this
     * id, so it must be set before the dialog is shown.
     */
    private int handleItemId;
    private ViewPager downloadPager;
    private ArrayList<DownloadPageView> downloadPages = new ArrayList<>();
    private int unCompleteCount;
    private int completeCount;
    /**
     * Maps a download row id to its TaggedValue so later queries can reuse the same list objects.
     * It is created in READ and is only read and written by getDataItems on the worker thread
     * after that.
     */
    private SparseArray<TaggedValue> mCacheObject;
    /**
     * Shared by getDiffDays, which locks on it, because Calendar instances are mutable.
     */
    private Calendar calendar;
    private View dialogView;
    private AlertDialog alertDialog;
    private TextView dialogDelete;
    private LinearLayout download_dialog_delete_layout;
    private LinearLayout download_dialog_property_layout;

    /**
     * Page positions in downloadPages and in the ViewPager. The same indices are used for the list
     * of unfinished items (0) and the list of finished items (1).
     */
    private static final int INDEX_DOWNLOADING = 0;
    private static final int INDEX_DOWNLOADED = 1;
    private TextView storageTextView;
    private View storageProgressView;


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected boolean initView() {
        getCustomActionBar().setTitle(0, R.string.menu_download);
        getCustomActionBar().setActionBarStyle(4);
        getCustomActionBar().setRightButton(R.drawable.download_folder_btn_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), DownloadFolderActivity.class));
            }
        });
        downloadCompleted = (TextView) view.findViewById(R.id.tv_download_downloaded);
        downloadCompleted.setOnClickListener(this);

        downloadUnComplete = (TextView) view.findViewById(R.id.tv_download_downloading);
        downloadUnComplete.setOnClickListener(this);
        downloadUnComplete.setSelected(true);

        downloadingTabView = (ImageView) view.findViewById(R.id.iv_download_downloading_tab);
        downloadedTabView = (ImageView) view.findViewById(R.id.iv_download_downloaded_tab);

        deleteButton = (ImageView) view.findViewById(R.id.btn_download_delete);
        deleteButton.setOnClickListener(this);

        storageProgressView = view.findViewById(R.id.v_download_progress);
        storageTextView = (TextView) view.findViewById(R.id.tv_download_avilable_storage);

        downloadPager = (ViewPager) view.findViewById(R.id.vp_download);
        // Two pages are added in the same order as INDEX_DOWNLOADING and INDEX_DOWNLOADED, so a
        // page's position doubles as its list index.
        downloadPages.add(new DownloadPageView(getActivity(), this));
        downloadPages.add(new DownloadPageView(getActivity(), this));
        // A limit of 2 keeps both pages attached. The adapter never removes a page view, and
        // UPDATE writes to both pages whichever one is visible.
        downloadPager.setOffscreenPageLimit(2);
        downloadPager.setAdapter(new PageAdapter());
        downloadPager.setOnPageChangeListener(new DownloadPageChangeListener(this));
        downloadPager.setCurrentItem(0);
        return true;
    }

    @Override
    protected void initData() {
        cr = getActivity().getContentResolver();
        mWorkThread = new HandlerThread("Download");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
        // mMainHandler is created on the calling thread, the main thread, so UPDATE and READ run
        // where views may be touched.
        mMainHandler = new UiHandler();
        // Setup that needs the cache and the observer is deferred 200 ms into READ rather than
        // done here.
        mMainHandler.sendEmptyMessageDelayed(READ, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStorage();
        // Refreshes the finished page on every return to the fragment, for example after files
        // were removed in the delete screen.
        downloadPages.get(1).refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mWorkThread != null) {
            this.mWorkThread.quit();
        }
        // mObserver is only registered in READ. This unregisters it whether or not READ ever ran.
        if (cr != null)
            cr.unregisterContentObserver(mObserver);
    }

    /**
     * Collapses bursts of change notifications: if a QUERY is already queued, including a
     * throttled delayed one, no second query is added.
     */
    protected void requery() {
        if (!mWorkHandler.hasMessages(QUERY))
            mWorkHandler.sendEmptyMessage(QUERY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two dialog rows from onItemLongClick use this fragment as their click listener,
            // so they are handled here. Both act on handleItemId.
            case R.id.download_dialog_delete_layout:
                MobclickAgent.onEvent(getActivity(), "downloadStatus", "cancel");
                onCancelDownloads(handleItemId, true);
                break;
            case R.id.download_dialog_property_layout:
                onOpenProperty(handleItemId);
                break;
            case R.id.tv_download_downloading:
                downloadPager.setCurrentItem(0);
                break;
            case R.id.tv_download_downloaded:
                downloadPager.setCurrentItem(1);
                break;
            case R.id.btn_download_delete:
                startActivity(new Intent(getActivity(), DownloadedDeleteActivity.class));
                break;
            default:
                break;
        }
    }

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE:
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    // items is null when the cursor could not be opened or reading it threw. In
                    // that case the pages keep their old content.
                    DataItems items = (DataItems) msg.obj;
                    if (items == null) {
                        return;
                    }
                    downloadPages.get(INDEX_DOWNLOADING)
                            .upDateItems(items.unfinishedItems, R.string.download_page_text_no_downloading);
                    downloadPages.get(INDEX_DOWNLOADED).upDateItems(items.completedItems,
                            R.string.download_page_text_no_downloaded);
                    refreshStorage();

                    //更新正在下载和已下载文件的个数
                    downloadUnComplete.setText(getString(R.string.download_page_title_downloading, items.unCompleteCount));
                    downloadCompleted.setText(getString(R.string.download_page_title_downloaded, items.completeCount));
                    // 如果没有正在下载的文件，则切换到已下载的页面
                    if (items.unCompleteCount == 0) {
                        downloadPager.setCurrentItem(INDEX_DOWNLOADED);
                    }
                    break;
                case READ:
                    // READ runs once per initData. Creating the cache and calendar here, before
                    // the observer and the first requery, guarantees they exist before
                    // getDataItems uses them.
                    mCacheObject = new SparseArray<TaggedValue>();
                    calendar = Calendar.getInstance();
                    uri = DownloadDatabaseHelper.CONTENT_URI;
                    cr.registerContentObserver(uri, true, mObserver);
                    requery();
                    break;
                default:
                    break;
            }
        }
    }

    private class WorkHandler extends Handler {
        /**
         * Time of the last query that actually ran. It is only touched on the worker thread, so it
         * needs no locking.
         */
        private long lastQueryTime = 0;

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case QUERY:
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    if (cr == null) {
                        return;
                    }
                    // Queries are throttled to at most one every 500 ms.
                    long duration = System.currentTimeMillis() - lastQueryTime;
                    if (duration > 500) {
                        final DataItems items = getDataItems();
                        // Results cross back to the main thread as the message object. Here the
                        // worker does not touch views.
                        mMainHandler.sendMessage(mMainHandler.obtainMessage(UPDATE, items));
                        lastQueryTime = System.currentTimeMillis();
                    } else {
                        this.sendEmptyMessageDelayed(QUERY, 500 - duration);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * DownloadContentObserver gets this fragment and a null handler.
     */
    private ContentObserver mObserver = new DownloadContentObserver(this, null);

    /**
     * Reads every download row, newest createtime first, and builds two lists of TaggedValue. Type
     * 0 entries are date headers holding a timestamp, and type 1 entries wrap a TransferItem. A
     * row goes to the unfinished list when its status is not 0, and to the completed list
     * otherwise. It returns null if the cursor is null or reading fails. The cursor is always
     * closed.
     */
    private DataItems getDataItems() {
        this.unCompleteCount = 0;
        this.completeCount = 0;
        Cursor c = cr.query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, "createtime DESC");
        if (c == null)
            return null;

        DataItems items = new DataItems();
        try {
            // The capacity 1 + count * 2 leaves room for one header before every row in the worst
            // case.
            ArrayList<TaggedValue> completedItems = new ArrayList<TaggedValue>(1 + c.getCount() * 2);
            ArrayList<TaggedValue> unfinishedItems = new ArrayList<TaggedValue>(1 + c.getCount() * 2);
            items.completedItems = completedItems;
            items.unfinishedItems = unfinishedItems;
            // These hold the start-of-day value of the last header added to each list, with -1
            // meaning no header yet. They are kept separately because the two lists get their own
            // headers.
            long unfinishedTimestamp = -1;
            long finishedTimestamp = -1;
            long diffDays = 0;

            DownloadDatabaseHelper.ColumnIndices columnIndices = DownloadDatabaseHelper.ColumnIndices.fromCursor(c);
            while (c.moveToNext()) {
                int id = c.getInt(columnIndices.idIndex);
                int status = c.getInt(columnIndices.statusIndex);

                TransferItem item = null;
                TaggedValue old = mCacheObject.get(id);

                // The cached object is reused only while the row's status is unchanged. A status
                // change, or a new row, falls through to building a fresh TransferItem and
                // replacing the cache entry. Extra data is saved and put back around
                // loadFromCursor so the reload keeps it.
                if (old != null && status == old.getItem().getStatus()) {
                    item = old.getItem();
                    if (item.getStatus() != 0) {
                        Object extra = item.getExtraData();
                        item.loadFromCursor(c, columnIndices);
                        item.setExtraData(extra);

                    } else if (item.hasAttribute(4) && item.getDuration() != 2) {
                        Object extra = item.getExtraData();
                        item.loadFromCursor(c, columnIndices);
                        item.setExtraData(extra);
                    }

                } else {
                    item = new TransferItem(c, columnIndices);
                    old = new TaggedValue(1, item);
                    mCacheObject.put(item.getRowId(), old);
                }

                if (item.getStatus() != 0) {
                    diffDays = getDiffDays(item.getTimestamp());
                    // A header is inserted when the item's day differs from the previous item's
                    // day in the same list. Example: items from 15:00 and 09:00 of one day
                    // followed by one from the day before give header, item, item, header, item.
                    if (unfinishedTimestamp == -1 || diffDays != unfinishedTimestamp) {
                        items.unfinishedItems.add(new TaggedValue(0, Long.valueOf(item.getTimestamp())));
                        unfinishedTimestamp = diffDays;
                    }
                    items.unfinishedItems.add(old);
                    unCompleteCount++;
                } else {
                    diffDays = getDiffDays(item.getTimestamp());
                    if (finishedTimestamp == -1 || diffDays != finishedTimestamp) {
                        items.completedItems.add(new TaggedValue(0, Long.valueOf(item.getTimestamp())));
                        finishedTimestamp = diffDays;
                    }
                    items.completedItems.add(old);
                    completeCount++;
                }
            }
            items.unCompleteCount = unCompleteCount;
            items.completeCount = completeCount;
            return items;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Despite its name this returns a point in time, not a count of days. It is local midnight at
     * the start of the timestamp's day, in milliseconds. A timestamp in the future is clamped to
     * now first, so such items group under today.
     */
    protected long getDiffDays(long timestamp) {
        synchronized (calendar) {
            long nowTime = System.currentTimeMillis();
            if (nowTime < timestamp) {
                this.calendar.setTimeInMillis(nowTime);
            } else {
                this.calendar.setTimeInMillis(timestamp);
            }

            this.calendar.set(Calendar.HOUR_OF_DAY, 0);
            this.calendar.set(Calendar.MINUTE, 0);
            this.calendar.set(Calendar.SECOND, 0);
            this.calendar.set(Calendar.MILLISECOND, 0);
            return this.calendar.getTimeInMillis();
        }
    }

    public class DataItems {
        public ArrayList<TaggedValue> completedItems = new ArrayList<TaggedValue>();
        public ArrayList<TaggedValue> unfinishedItems = new ArrayList<TaggedValue>();
        public int unCompleteCount;
        public int completeCount;
    }

    @Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        if (downloadPager.getCurrentItem() != INDEX_DOWNLOADED)
            return;
        // Positions come from the adapter, which also holds header entries. Header rows (type 0)
        // and rows outside the list are ignored.
        TaggedValue item = downloadPages.get(INDEX_DOWNLOADED).getAdapter().getItem(position);
        if (item == null || item.type == 0)
            return;
        ItemActionHandler handler = new ItemActionHandler(item.getItem(), getActivity());
        handler.onItemAction(new MenuItemSpec(ItemActionHandler.ACTION_OPEN, -1, -1), v);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A new dialog view is inflated for every long press. Its two rows are routed to onClick.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_downloading_item, null);
        dialogDelete = (TextView) dialogView.findViewById(R.id.tv_dialog_del);
        download_dialog_delete_layout = (LinearLayout) dialogView.findViewById(R.id.download_dialog_delete_layout);
        download_dialog_property_layout = (LinearLayout) dialogView.findViewById(R.id.download_dialog_property_layout);

        download_dialog_delete_layout.setOnClickListener(this);
        download_dialog_property_layout.setOnClickListener(this);
        switch (downloadPager.getCurrentItem()) {
            case INDEX_DOWNLOADING:
                TaggedValue downloadingItem = downloadPages.get(INDEX_DOWNLOADING).getAdapter().getItem(position);
                // On a header or a missing entry this returns before any dialog is built, so
                // handleItemId keeps its previous value.
                if (downloadingItem == null || downloadingItem.type == 0)
                    return;
                handleItemId = downloadingItem.getItem().getRowId();
                dialogDelete.setText(R.string.download_dialog_text_cancel);
                break;
            case INDEX_DOWNLOADED:
                TaggedValue downloadedItem = downloadPages.get(INDEX_DOWNLOADED).getAdapter().getItem(position);
                if (downloadedItem == null || downloadedItem.type == 0)
                    return;
                handleItemId = downloadedItem.getItem().getRowId();
                dialogDelete.setText(R.string.download_dialog_text_delete);
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The width is set after show(), because the dialog window's layout is only applied once
        // the dialog is displayed.
        int w = getActivity().getResources().getDimensionPixelOffset(R.dimen.dialog_download_width);
        alertDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    final boolean isDownloadedEmpty() {
        return this.downloadPages.get(INDEX_DOWNLOADED).isEmpty();
    }

    class CancelState {
        public ProgressDialog progressDialog;
        public int pendingCount;
    }

    /**
     * Sends one task to the download service for this row: task type 3 when cancel is true and 2
     * otherwise. A CancelState with pendingCount 1 and a DownloadCompleteListener bound to this
     * fragment go with the task.
     */
    private void onCancelDownloads(final int id, boolean cancel) {
        long[] ids = {id};
        final CancelState state = new CancelState();
        state.pendingCount = 0;
        DownloadCompleteListener dummyDownloadTaskListener = new DownloadCompleteListener(this);
        if (ids != null && ids.length != 0) {
            state.pendingCount += 1;
            // The service is initialised with the activity before each dispatch.
            DownloadServiceUtil.INSTANCE.getService().init(getActivity());
            int type = cancel ? 3 : 2;
            DownloadServiceUtil.INSTANCE.getService().dispatchTask(new DownloadTask(type, ids, state, dummyDownloadTaskListener), true);
        }
        alertDialog.dismiss();
    }

    private void onOpenProperty(final int id) {
        alertDialog.dismiss();
        DmFilePropertyDialog dialog = new DmFilePropertyDialog(getActivity());
        dialog.setViewByTransferId(id);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * MediaUtils.getStorageStats supplies block size, total blocks and free blocks, with -1 in any
     * slot meaning it could not be read. The bar's width is the used share of five sixths of the
     * display width. Example: 1000 total blocks with 250 free on a 1080 px screen gives 750 * 900
     * / 1000 = 675 px.
     */
    final void refreshStorage() {
        long[] stats = MediaUtils.getStorageStats();
        long blockSize, totalBlocks, availableBlocks;
        if (stats[0] != -1 && stats[1] != -1 && stats[2] != -1) {
            blockSize = stats[0];
            totalBlocks = stats[1];
            availableBlocks = stats[2];
            // The storage label is chosen by PrefsManager.isDefaultDisk(): true shows the ext-card
            // string, false the sdcard string.
            String flagString = PrefsManager.getInstance().isDefaultDisk() ? getString(R.string.dm_storage_ext_card) : getString(R.string.dm_storage_sdcard);
            storageTextView.setText(flagString + " " + getString(R.string.download_page_text_storage, Formatter.formatFileSize(getActivity(), totalBlocks * blockSize),
                    Formatter.formatFileSize(getActivity(), blockSize * availableBlocks)));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((totalBlocks - availableBlocks)
                    * (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6) / totalBlocks),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            storageProgressView.setLayoutParams(params);
            storageProgressView.setVisibility(View.VISIBLE);
        } else {
            storageTextView.setText(getString(R.string.download_page_text_storage_error));
            storageProgressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setEmpty() {
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void setNotEmpty() {
        if (downloadPager.getCurrentItem() == INDEX_DOWNLOADED)
            deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Pages are the DownloadPageView objects themselves, so the key returned by instantiateItem is
     * the view, and isViewFromObject compares by identity.
     */
    public class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(downloadPages.get(position));
            return downloadPages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
