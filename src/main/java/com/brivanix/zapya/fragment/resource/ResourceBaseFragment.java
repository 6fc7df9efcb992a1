/*
 * Shows one category of local files (apps, audio, video, images or a folder) as a list on a pager
 * page, loaded through an AsyncTaskLoader. ResourceLoader opens the category in LocalFilesManager
 * and reads up to MAX_ITEMS entries into FileItems. It hands them, with the total count, to
 * onLoadFinished, which updates the parent's per-page counts and shows the list once the page may
 * show. CategoryChangeListener and ReloadHandler turn the manager's change notices into throttled
 * reloads. Taps open folders, pass files to a picking activity or open an action dialog tracked in
 * mPopup.
 */
package com.brivanix.zapya.fragment.resource;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.b.AppInfoCache;
import com.brivanix.library.common.b.AppInfoDbHelper;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.localfiles.LoadCallback;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.drag.DragController;
import com.brivanix.zapya.activity.DownloadFolderActivity;
import com.brivanix.zapya.activity.SelectFileActivity;
import com.brivanix.zapya.adapter.ResourceBaseAdapter;
import com.brivanix.zapya.fragment.ResourcesFragment;
import com.brivanix.zapya.object.DmCategory;
import com.brivanix.zapya.util.AsyncImageLoader;
import com.brivanix.zapya.util.FileItem;
import com.brivanix.zapya.view.DmListDialog;
import com.brivanix.zapya.view.MenuItemSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Arguments must hold a DmCategory under "category" and an int "position" before onCreate runs.
 * onLoadFinished uses that position as the index into the parent's counts array.
 */
public class ResourceBaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResourceBaseFragment.LoadResult> {

    private static final String TAG = ResourceBaseFragment.class.getSimpleName();
    /**
     * Id of the single loader used here. setCurrentDir and onItemClicked look the loader up by
     * this id to request a reload.
     */
    private static final int LOADER_RESOURCE = 0;

    protected DmCategory mCategory;
    protected ResourceBaseAdapter mResourceAdapter;
    protected TextView mNoFilePrompt;
    protected View mLoadingView;
    protected AsyncImageLoader mAsyncImageLoader;
    /**
     * True once this page may display its list. Pages 0 and 1 start true and the others wait for
     * showContent. Until then, loaded results are kept in list but not shown.
     */
    protected boolean canShow;

    protected AbsListView mAbsListView;
    /**
     * Page index from the arguments, -1 until onCreate reads it. It decides canShow, is copied
     * into the loader and is the slot in the parent's counts array.
     */
    private int position = -1;

    /**
     * Fallback sort flags per category type. getDefaultSortForType returns them, and they are used
     * when the stored sort preference is missing or 0.
     */
    private static final int DEFAULT_APP_SORT_FLAG = 12;
    private static final int DEFAULT_FILE_SORT_FLAG = 12;
    private static final int DEFAULT_AUDIO_SORT_FLAG = 12;
    private static final int DEFAULT_VIDEO_SORT_FLAG = 20;
    private static final int DEFAULT_GALLERY_SORT_FLAG = 20;

    /*
     * set initial path for folder fragment. must set before fragment is added
     */
    private String mInitPath = null;

    /**
     * The open action dialog, or null. The click handlers open no new dialog while it is set, and
     * onStop dismisses and clears it.
     */
    protected DmListDialog mPopup;

    /*
     * set the current folder path; before the fragment is added it is kept as the initial path
     */
    public void setCurrentDir(String path) {

        // Once the fragment is added, the new path becomes the category label and a reload is
        // requested. A path equal to the current label, ignoring case, returns with no reload.
        // Before the fragment is added, the path is only stored, and onCreate copies it into the
        // category.
        if (isAdded()) {
            if (mCategory != null) {
                if (mCategory.getLabel().equalsIgnoreCase(path)) {
                    return;
                }
                mCategory.setLabel(path);
            }

            // The spinner goes up first, so the old list is covered until the new result arrives.
            // The loader's onContentChanged forces a load at once if the loader is started;
            // otherwise the load runs on its next start.
            setLoading(true);
            getLoaderManager().getLoader(LOADER_RESOURCE).onContentChanged();
        } else
            mInitPath = path;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // A path stored by setCurrentDir before the fragment was added replaces the category
            // label here, so the first load already opens that folder.
            mCategory = (DmCategory) args.get("category");
            if (mInitPath != null)
                mCategory.setLabel(mInitPath);
            position = args.getInt("position");
            // Only the first two pages show their list as soon as it loads. Later pages keep
            // results hidden until showContent.
            if (position < 2)
                canShow = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views must exist in the layout, because setLoading, setList and the click handlers
        // use them without null checks.
        mAsyncImageLoader = AsyncImageLoader.getInstance(getActivity().getApplicationContext());
        mLoadingView = view.findViewById(R.id.loadingView);
        mNoFilePrompt = (TextView)view.findViewById(R.id.no_file_prompt);
        mAbsListView = (AbsListView)view.findViewById(R.id.abslistid);
        // Set up a listener for clicks
        mAbsListView.setOnItemClickListener(mOnClickListener);

        mAbsListView.setOnItemLongClickListener(mOnLongClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered on the activity here and unregistered in onDestroyView, so
        // the two callbacks must stay paired. Unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivanix.zapya.action.sharing.changed");
        getActivity().registerReceiver(mReceiver, filter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop keeps a dialog from outliving the visible fragment. Clearing the
        // field lets the next click open a new one.
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }

	/* 设置是否显示 loading view */

    public void setLoading(boolean isLoadingShow) {
        // Showing the spinner also hides the empty prompt, so the two are not shown at once.
        // Hiding it leaves the prompt alone, because setList decides that.
        mLoading = isLoadingShow;
        if (!mLoading) {
            mLoadingView.setVisibility(View.GONE);
        } else {
            mNoFilePrompt.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private boolean mLoading = true;

    public void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        // Positions at or beyond the adapter's count have no item, so the click is ignored.
        if (position >= mResourceAdapter.getCount())
            return;

        FileItem item = mResourceAdapter.getItem(position);

        // Items reporting isHiddenFile are navigated into. Their path becomes the category label,
        // resetPosition makes setList scroll the new listing to the top, and the loader reloads.
        // This happens even while a dialog is open, because the mPopup check comes after it.
        if (item.isHiddenFile()) {
            setLoading(true);
            mCategory.setLabel(item.getPath());
            resetPosition = true;
            getLoaderManager().getLoader(LOADER_RESOURCE).onContentChanged();
            return;
        }

        if (mPopup != null) {
            return;
        }

        final Activity activity = getActivity();
        // In a file-picking activity, a click selects the item instead of opening actions. The
        // icon must hold a BitmapDrawable, whose bitmap is passed along, and the drawing cache is
        // enabled only around that call.
        if (activity instanceof SelectFileActivity) {
            SelectFileActivity selectFileActivity = (SelectFileActivity) activity;
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            iconView.setDrawingCacheEnabled(true);
            selectFileActivity.onSelectFile(item, ((BitmapDrawable) iconView.getDrawable()).getBitmap());
            iconView.setDrawingCacheEnabled(false);
            return;
        }

        showActions(position, item, view, new PopupDismissListener(this));
    }

    /**
     * Set when a tap starts navigating into a folder. setList clears it after queuing the scroll
     * to the top, so only listings reached by a tap reset the scroll position.
     */
    private boolean resetPosition;

    public boolean onItemLongClicked(AdapterView<?> adapter, View view, int position, long id) {
        // Returning false in the picking activity leaves the long press unconsumed, and no action
        // dialog appears there.
        if (getActivity() instanceof SelectFileActivity)
            return false;

        if (position >= mResourceAdapter.getCount())
            return false;

        FileItem item = mResourceAdapter.getItem(position);

        // A long press on an isHiddenFile item opens its actions with a PopupClearListener, unless
        // a dialog is already open. Any other item is consumed by returning true with no visible
        // effect.
        if (item.isHiddenFile()) {
            if (mPopup != null)
                return true;
            showActions(position, item, view, new PopupClearListener(this));
            return true;
        }

        View btn = view.findViewById(R.id.thumb);
        if (btn == null)
            btn = view.findViewById(R.id.icon);

        return true;
    }

    /**
     * Both list listeners only forward to the public methods, so subclasses can override
     * onItemClicked and onItemLongClicked to change click handling.
     */
    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long id) {
            onItemClicked(adapter, view, position, id);
        }

    };

    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View view,
                                       int position, long id) {
            return onItemLongClicked(adapter, view, position, id);
        }
    };

    /**
     * Removes every entry whose resolved title equals a fixed label. It uses the iterator's remove
     * so the list can shrink while it is walked. A title comes from its resource id, or from
     * getTitle when that id is 0. Any exception is logged and swallowed, so entries before the
     * failure may already be gone.
     */
    public void removeRecommendAction(List<MenuItemSpec> menus) {
        try {
            if (menus != null && menus.size() > 0) {
                for (Iterator<MenuItemSpec> it = menus.iterator(); it.hasNext(); ) {
                    MenuItemSpec spec = it.next();
                    CharSequence titleToShow;
                    if (spec.getTitleResId() == 0) {
                        titleToShow = spec.getTitle();
                    } else {
                        titleToShow = getResources().getString(spec.getTitleResId());
                    }

                    if (titleToShow != null && "转推荐".equals(titleToShow)) {
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("resdev", "remove Recommend Action exception");
        }
    }

    public void showActions(int position, FileItem item, View view, DialogInterface.OnDismissListener onDismiss) {
        // A null item or view, or an item with no menu entries, returns before any dialog is made,
        // and mPopup keeps its previous value.
        if (item == null || view == null)
            return;

        List<MenuItemSpec> actions = item.getMenuItems(view);
        if (actions == null || actions.size() <= 0) {
            return;
        }

        final DmListDialog dialog = new DmListDialog(this.getActivity());
        // The dialog is stored in mPopup before it is shown, so clicks that arrive while it is
        // open are blocked by the click handlers' checks.
        mPopup = dialog;
        String title = "";
        // An isHiddenFile item whose path is one of the five keys gets a localized name as its
        // title; for example, path "video" gives dm_zapya_video_name. Any other item falls back to
        // item.getTitle().
        if (item.isHiddenFile()) {
            int[] strs = {R.string.dm_zapya_video_name, R.string.dm_zapya_app_name, R.string.dm_zapya_photo_name, R.string.dm_zapya_music_name, R.string.dm_zapya_misc_name};
            String[] keys = {"video", "app", "photo", "music", "misc"};
            Map<String, Integer> titleMap = new HashMap<String, Integer>();
            for (int i = 0; i < strs.length; i++) {
                titleMap.put(keys[i], strs[i]);
            }
            if (titleMap.containsKey(item.getPath()))
                title = getString(titleMap.get(item.getPath()).intValue());
        }

        dialog.setTitle(TextUtils.isEmpty(title) ? item.getTitle() : title);

        // Filtering happens before rows are added, so the dialog rows and the list given to
        // ItemActionClickListener come from the same filtered actions.
        removeRecommendAction(actions);

        // Row text is resolved as in removeRecommendAction. An entry whose title resolves to null
        // gets no row.
        for (MenuItemSpec spec : actions) {
            final CharSequence titleToShow;
            if (spec.getTitleResId() == 0) {
                titleToShow = spec.getTitle();
            } else {
                titleToShow = getResources().getString(spec.getTitleResId());
            }
            if (titleToShow != null)
                dialog.addString(titleToShow.toString());
        }

        dialog.setListener(new ItemActionClickListener(this, actions, item));
        dialog.setOnDismissListener(onDismiss);
        dialog.show();

    }

    /**
     * Builds a second-level menu from a pair of resource arrays, one of labels and one of integer
     * keys. App items with subtype "app" get the app pair. Other app items get the game2 pair when
     * AppInfoCache maps the thumb URL to PRESENT_VALUE, and the game pair otherwise. Non-app items
     * without isHiddenFile get the non-directory pair, and other items show nothing.
     */
    final void showMoreAction(FileItem item) {
        int stringResId;
        int arrayId;

        if ("app".equals(item.getCategory())) {
            if (item.getSubtype().equals("app")) {
                stringResId = R.array.operation_app;
                arrayId = R.array.operation_app_key;
            } else {
                // is game
                if (AppInfoCache.packageMap.containsKey(item.getThumbUrl()) && AppInfoCache.packageMap.get(item.getThumbUrl()).intValue() == AppInfoDbHelper.PRESENT_VALUE) {
                    stringResId = R.array.operation_game2;
                    arrayId = R.array.operation_game2_key;
                } else {
                    stringResId = R.array.operation_game;
                    arrayId = R.array.operation_game_key;
                }
            }
        } else if (!item.isHiddenFile()) {
            stringResId = R.array.operation_non_dir;
            arrayId = R.array.operation_non_dir_key;
        } else
            return;
        int[] intArray = getResources().getIntArray(arrayId);
        // This local variable shadows the mPopup field, so this dialog is not stored there.
        final DmListDialog mPopup = new DmListDialog(getActivity());
        String[] actions = getResources().getStringArray(stringResId);
        mPopup.setTitle(getResources().getString(R.string.menu_more_op));
        for (int k = 0; k < actions.length; k++)
            mPopup.addString(actions[k]);
        mPopup.setListener(new ChoiceClickListener(this, mPopup, intArray, item));
        mPopup.setOnDismissListener(new NoopDismissListener(this));
        mPopup.show();
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        ResourceLoader loader = new ResourceLoader(getActivity().getApplicationContext(), mCategory);
        loader.position = position;
        return loader;
    }

    /**
     * Latest items from the loader. They are kept even while canShow is false, so showContent can
     * display them later. The field is null until the first load finishes.
     */
    private List<FileItem> list;

    /**
     * Drops entries whose title equals folder exactly. Any exception, including one from a null
     * list or a null title, is ignored.
     */
    private void removeInvalidFile(String folder) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTitle().equals(folder)) {
                    list.remove(i);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void setList() {
        mLoadingView.setVisibility(View.GONE);
        // In the download-folder screen, entries titled backup, folder, doodle and exchange are
        // removed before the adapter sees the list. This edits the loaded list in place.
        if (getActivity() instanceof DownloadFolderActivity) {
            removeInvalidFile("backup");
            removeInvalidFile("folder");
            removeInvalidFile("doodle");
            removeInvalidFile("exchange");
        }
        mResourceAdapter.setData(list);
        // The scroll is posted, so it runs after the list view has taken the new data rather than
        // against the old layout.
        if (this.resetPosition) {
            this.resetPosition = false;
            mAbsListView.post(new ScrollToTopTask(this));
        }
        if (getParentFragment() instanceof ResourcesFragment) {
            ((ResourcesFragment) getParentFragment()).refreshCount();
        }

        if (list.size() == 0) {
            mNoFilePrompt.setText(getPromptByCategory());
            mNoFilePrompt.setVisibility(View.VISIBLE);
        } else {
            mNoFilePrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Called when this page becomes the one shown in the pager: its list shows from now on.
     */
    public void onPageSelected() {
        showContent();
    }

    /**
     * The controller that drags of this page's items go through.
     */
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    protected DragController mDragController;

    /**
     * Only the first call does anything. It sets canShow and, if a load already finished, shows
     * that list. If no load has finished yet, onLoadFinished shows the list when it arrives,
     * because canShow is now true.
     */
    public void showContent() {
        if (canShow)
            return;
        canShow = true;

        if (list != null) {
            setList();
        }
    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
        // With a ResourcesFragment parent, this page's total count goes into the parent's counts
        // at position and the parent refreshes. Otherwise the adapter is only notified, and it
        // keeps its old data until setList runs.
        list = data.items;
        if (getParentFragment() instanceof ResourcesFragment) {
            ResourcesFragment resourceFragment = (ResourcesFragment) getParentFragment();
            resourceFragment.counts[this.position] = data.count;
            resourceFragment.refreshCount();
        } else {
            mResourceAdapter.notifyDataSetChanged();
        }
        if (canShow) {
            setList();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {
        mResourceAdapter.setData(null);
    }

    /**
     * Result of one load. items holds at most MAX_ITEMS entries, while count is the length the
     * manager reports for the whole category, so count can exceed items.size().
     */
    public static class LoadResult {
        List<FileItem> items;
        int count;
    }

    /**
     * Loads a category's entries off the main thread and caches the latest result so it can be
     * delivered again. It listens to shared preferences for sort changes and to LocalFilesManager,
     * through CategoryChangeListener, for content changes.
     */
    public static class ResourceLoader extends AsyncTaskLoader<LoadResult> implements SharedPreferences.OnSharedPreferenceChangeListener {
        private static final int MAX_ITEMS = 9600;
        private DmCategory category;
        private int defaultSort;
        private LocalFilesManager resourceManager;
        LoadResult result;
        private CategoryChangeListener changeListener;
        /**
         * When true, the next load adds bit 2 to the flags passed to openCategory and then resets
         * it. It is set at start, on every content change and by CategoryChangeListener.
         */
        boolean reloadPending = true;
        int position = 0;
        private SharedPreferences preferences;
        private int sortFlag;
        private Handler reloadHandler;

        public ResourceLoader(Context context, DmCategory category) {
            super(context);
            resourceManager = LocalFilesManager.getInstance();
            this.category = category;
            preferences = PrefsManager.getInstance().getPreferences();
            preferences.registerOnSharedPreferenceChangeListener(this);

            defaultSort = getDefaultSortForType(category.getType());
            // The preference is stored as a string. A missing value falls back to the type's
            // default, and a stored 0 falls back to the same default.
            sortFlag = Integer.parseInt(preferences.getString("dm_default_sort", defaultSort + ""));
            if (sortFlag == 0) {
                sortFlag = defaultSort;
            }
            // The handler is created on the thread that builds the loader and uses that thread's
            // Looper, so reload messages are handled there.
            reloadHandler = new ReloadHandler(this);
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered at once, so a restarted page shows data without waiting
            // for a load.
            if (result != null) {
                deliverData(result);
            }
            // The manager listener is added once per loader and removed in onReset.
            if (changeListener == null) {
                changeListener = new CategoryChangeListener(this);
                changeListener.category = category;
                resourceManager.addListener(changeListener);
            }
            // A new load runs if content changed while the loader was stopped, or if nothing has
            // been loaded yet.
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(LoadResult data) {
            handleCanceled(data);
        }

        public void handleCanceled(LoadResult data) {
            super.onCanceled(data);
            releaseResult(data);
        }

        @Override
        public void onContentChanged() {
            // reloadPending is set before super.onContentChanged, because super forces the load
            // immediately when the loader is started, and that load must already see the flag.
            reloadPending = true;
            super.onContentChanged();
        }

        public void scheduleReload() {
            // Reloads go through ReloadHandler, so bursts of change notices result in reloads at
            // least RELOAD_DELAY_MS apart.
            reloadHandler.sendEmptyMessage(0);
        }

        @Override
        public void deliverResult(LoadResult data) {
            deliverData(data);
        }

        @Override
        protected void onReset() {
            // Reset stops loading, releases the cached result and detaches from the manager, so a
            // reset loader gets no further change notices.
            super.onReset();
            onStopLoading();

            if (result != null) {
                releaseResult(result);
                result = null;
            }
            if (changeListener != null) {
                resourceManager.removeListener(changeListener);
                changeListener = null;
            }
        }

        @Override
        public LoadResult loadInBackground() {
            return loadResources();
        }

        /**
         * Builds the openCategory flags by OR-ing the sort flag, the category's count bits and,
         * for a pending reload, bit 2. For example, sort 12 with count bits 0x20 and a reload
         * gives 12 | 0x20 | 2 = 46. Folder categories open their label path instead of their type.
         */
        public LoadResult loadResources() {
            try {
                ArrayList<FileItem> items = new ArrayList<FileItem>();
                int flag = 0;
                flag |= sortFlag;
                flag |= category.getCount();
                if (reloadPending) {
                    flag |= 2;
                    reloadPending = false;
                }
                String type = category.getType();
                if (category.isFolder()) {
                    type = category.getLabel();
                }
                int cursor = resourceManager.openCategory(type, flag);
                int count;
                List<JSONObject> tmpResults;
                // The cursor is closed in finally, so it is released even if reading the length or
                // the rows throws.
                try {
                    count = resourceManager.getLocalFilesLength(cursor);
                    tmpResults = resourceManager.readLocalFiles(cursor, MAX_ITEMS);
                } finally {
                    resourceManager.closeCategory(cursor);
                }
                if (tmpResults != null) {
                    items = toResourceItems(tmpResults, false);
                }
                LoadResult result = new LoadResult();
                result.count = count;
                result.items = items;
                return result;
            } catch (Exception e) {
                DebugLog.errorWithException(TAG, "resource", e);
                LoadResult result = new LoadResult();
                result.count = 0;
                result.items = new ArrayList<FileItem>();
                return result;
            }
        }

        public void deliverData(LoadResult data) {

            // If the loader was reset, the cached result is released first; the new data still
            // becomes the cache. Data is passed on only while the loader is started. The replaced
            // result is released only after the new one is delivered, so it is not released while
            // still shown.
            if (isReset()) {
                if (result != null) {
                    releaseResult(result);
                }
            }

            LoadResult old = result;
            result = data;

            if (isStarted()) {
                super.deliverResult(result);
            }

            if (old != null) {
                releaseResult(old);
            }
        }

        /**
         * Empty hook for results that are replaced, cancelled or dropped on reset.
         */
        protected void releaseResult(LoadResult data) {
        }

        private ArrayList<FileItem> toResourceItems(List<JSONObject> array, boolean keepChecked) {
            ArrayList<FileItem> items = new ArrayList<FileItem>();

            for (JSONObject json : array) {
                items.add(toResourceItem(json, keepChecked));
            }

            return items;
        }

        private FileItem toResourceItem(JSONObject json, boolean lastChecked) {
            FileItem item = new FileItem(json);
            item.setContext(this.getContext());
            // Entries without isHiddenFile show their size text as displayName. The checked flag
            // is false for every item, because toResourceItems is only called with false.
            if (!item.isHiddenFile()) {
                item.displayName = item.getSizeText();
            }
            item.setChecked(lastChecked);
            return item;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            // Any preference change re-reads the sort flag, whatever its key. No reload is
            // requested here, so the new value applies on the next load.
            sortFlag = Integer.parseInt(preferences.getString("dm_default_sort", defaultSort + ""));
            if (sortFlag == 0) {
                sortFlag = defaultSort;
            }

        }

        /**
         * Throttles reloads. A message that arrives within RELOAD_DELAY_MS of the last reload
         * drops any queued one and is re-sent for the remaining time. For example, a last reload
         * at t=1000 ms and a message at t=1200 give a delay of 500 - 200 = 300 ms, so the reload
         * runs at about t=1500.
         */
        static class ReloadHandler extends Handler {
            static final int RELOAD_DELAY_MS = 500;
            private long lastLoadTime = 0;
            private Loader loader;

            public ReloadHandler(Loader loader) {
                this.loader = loader;
            }

            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLoadTime < RELOAD_DELAY_MS) {
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, RELOAD_DELAY_MS - (currentTime - lastLoadTime));
                } else {
                    lastLoadTime = System.currentTimeMillis();
                    loader.onContentChanged();
                }
            }
        }
    }

    /**
     * Maps a category type to its fallback sort flag. Video and image get 20. App, audio, folder,
     * the storage base path, any path containing '/', null and unknown types all get 12.
     */
    public static int getDefaultSortForType(String type) {
        int defaultSort = DEFAULT_FILE_SORT_FLAG;
        if ("app".equals(type)) {
            defaultSort = DEFAULT_APP_SORT_FLAG;
        } else if ("audio".equals(type)) {
            defaultSort = DEFAULT_AUDIO_SORT_FLAG;
        } else if ("video".equals(type)) {
            defaultSort = DEFAULT_VIDEO_SORT_FLAG;
        } else if ("folder".equals(type) || StorageManager2.getInstance().getBasePath().equals(type)) {
            defaultSort = DEFAULT_FILE_SORT_FLAG;
        } else if ("image".equals(type)) {
            defaultSort = DEFAULT_GALLERY_SORT_FLAG;
        } else if (type == null) {

        } else if (type.contains("/")) {
            defaultSort = DEFAULT_FILE_SORT_FLAG;
        }
        return defaultSort;
    }

    public static class CategoryChangeListener implements LoadCallback {

        DmCategory category;
        ResourceLoader loader;

        public CategoryChangeListener(ResourceLoader resourceLoader) {
            loader = resourceLoader;
        }

        @Override
        public void onLoaded(String type, int count) {
            DmCategory changedCategory;

            // A type containing '/' is treated as a path and compared as a folder category with
            // that label. Only the 0xe0 bits of count are kept, so 0x2F becomes 0x20, before
            // equals compares the result with the loader's category.
            if (type != null && type.contains("/"))
                changedCategory = new DmCategory("folder", 0, type, 0xe0 & count);
            else
                changedCategory = new DmCategory(type, 0, 0xe0 & count);

            // On a match, the reload is marked pending and scheduled through the throttling
            // handler rather than started here.
            if (changedCategory.equals(this.category)) {
                DebugLog.debug(TAG, "value changed:" + type);
                this.loader.reloadPending = true;
                this.loader.scheduleReload();
            }

        }

        /**
         * Per-item change notices are ignored; only onLoaded can trigger a reload.
         */
        @Override
        public void onChanged(String key, String type, String path, long count) {
        }
    }

    /**
     * Picks the empty-list prompt. App categories with bit 0x20 set in their count get the game
     * prompt, and other apps get the app prompt. Audio, folder, image and video have their own
     * prompts, and any other category yields 0.
     */
    private int getPromptByCategory() {
        int stringID = 0;
        if (mCategory.isApp()) {
            if ((mCategory.getCount() & 0x20) == 0x20)
                stringID = R.string.dm_no_file_prompt_game;
            else
                stringID = R.string.dm_no_file_prompt_app;
        } else if (mCategory.isAudio())
            stringID = R.string.dm_no_file_prompt_audio;
        else if (mCategory.isFolder())
            stringID = R.string.dm_no_file_prompt_folder;
        else if (mCategory.isImage())
            stringID = R.string.dm_no_file_prompt_gallery;
        else if (mCategory.isVideo())
            stringID = R.string.dm_no_file_prompt_video;

        return stringID;
    }


    /**
     * Created with the fragment and registered only between onActivityCreated and onDestroyView.
     */
    BroadcastReceiver mReceiver = new SharingChangeReceiver(this);
}
