/*
 * Shows a fixed set of resource categories as ViewPager pages: two app types, two image types,
 * video, audio, and two folders (the external storage root and the app's base path). Each page is
 * a grid or list fragment, chosen from the "dm_default_viewmode" preference, and each title shows
 * a file count. onViewCreated fills the static category tables and styles the tab strip. init
 * creates the pager adapter and applies any folder requested through setFolderCurrentPage. It also
 * starts a background count of every category into a counts array shared with the adapter, and
 * registers for file changes and preference changes. A view-mode change makes the adapter replace
 * pages whose grid or list type no longer fits. onDestroyView undoes these registrations.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.BitmapCache;
import com.brivanix.library.file.manager.FileChangeListener;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmCategory;
import com.brivanix.zapya.ui.drag.DragController;
import com.brivanix.zapya.util.ThumbLoader;

public class ResourcesFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * View-mode values stored under "dm_default_viewmode"; isGridView maps each to grid or list.
     */
    public final static String VIEW_MODE_DEFAULT = "0";
    public final static String VIEW_MODE_LIST = "1";
    public final static String VIEW_MODE_GRID = "2";
    CategoryPagerAdapter mAdapter;
    ViewPager mPager;
    ThumbLoader maAsyncImageLoader;
    private static final String TAG = ResourcesFragment.class.getSimpleName();
    /**
     * Sizes categories, titles and counts, and getCount returns it, so all four must agree.
     */
    private static final int PAGES = 8;
    private SharedPreferences mPreferences;
    private String lastViewMode;

    private LocalFilesManager mLocalFileManager;
    private FileChangeListener mResourceObserver;

    private ResourceCategoryFragment mFragment;
    private boolean isCategoryView = true;
    /**
     * Static, so every instance and the static adapter read the same tables; initCategory refills
     * them on each onViewCreated.
     */
    private static DmCategory[] categories = new DmCategory[PAGES];
    private static int[] titles = new int[PAGES];
    private int titleResId = R.string.resource_title;
    private boolean showHeader;
    public static final class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the same array as the fragment's counts field, because setCounts stores the
         * reference, so count tasks update titles without copying.
         */
        int[] counts;
        DragController dragController;
        Resources resources;
        String viewMode;
        /**
         * initPage and folderPath come from setFolderCurrentPage, either directly when the
         * fragment is added or through init afterwards.
         */
        int initPage;
        String folderPath;

        public CategoryPagerAdapter(FragmentManager fm,
                DragController dragController, Resources resources) {
            super(fm);
            this.dragController = dragController;
            this.resources = resources;
        }

        public final void setCounts(int[] counts) {
            this.counts = counts;
        }

        @Override
        public final int getCount() {
            return PAGES;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Formats the page's title resource with its count, so with counts[5] at 12 the music
            // title shows 12. counts must be set before the first call.
            return resources.getString(titles[position], Integer.valueOf(counts[position]));
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle args = new Bundle();
            DmCategory category = categories[position];
            // Only the page opened by setFolderCurrentPage gets folderPath, set on a copy so the
            // shared entry in categories keeps its root path.
            if (position == initPage && folderPath != null) {
                category = new DmCategory(category.getType(), titles[position], folderPath,
                        category.getRemoveId());
            }
            args.putParcelable("category", category);
            args.putInt("position", position);
            ResourceBaseFragment fragment;
            // The grid or list choice uses the category actually handed to the page, together with
            // the current viewMode.
            if (isGridView(category, viewMode)) {
                fragment = new ResourceGridFragment();
            } else {
                fragment = new ResourceListFragment();
            }
            fragment.setDragController(dragController);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * With 8 pages, page 3 gets id 11 in grid mode and 3 in list mode, so a cached fragment of
         * the other type is not reused.
         */
        @Override
        public final long getItemId(int position) {
            // Grid and list pages use separate ids so a view-mode change creates new fragments.
            return isGridView(categories[position], viewMode) ? position + PAGES : position;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Reads the "position" argument set in getItem. POSITION_NONE makes the pager drop the
            // page and ask getItem again after notifyDataSetChanged.
            int position = ((Fragment) object).getArguments().getInt("position");
            boolean grid = object instanceof ResourceGridFragment;
            return grid == isGridView(categories[position], viewMode) ? POSITION_UNCHANGED
                    : POSITION_NONE;
        }

    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setTitleString(int resid) {
        this.titleResId = resid;
    }


    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    private DragController mDragController;

    private boolean isSelectSharePage;

    /**
     * Filled by AllCountTask and CategoryCountTask; entries read as 0 until their count arrives.
     */
    protected int[] counts = new int[PAGES];
    boolean mIsHidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.resources_fragment, container,
                false);
    }

    private FragmentManager fm;
    private Handler mHandler;

    /**
     * A null path means no folder was requested; otherwise mInitPage is 6 or 7.
     */
    private String mInitPath = null;
    private int mInitPage = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before init creates the adapter, because getItem and getItemId read the static
        // categories.
        initCategory();

        mPager = (ViewPager) view.findViewById(R.id.pager);
        com.brivanix.zapya.view.ResourcesTabStrip titleStrip = (com.brivanix.zapya.view.ResourcesTabStrip) view
                .findViewById(R.id.indicator);


        titleStrip.setDrawFullUnderline(false);
        titleStrip.setDrawUnderline(false);
        titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.3f);
        titleStrip.setTextColor(Color.WHITE);
        titleStrip.setShadowLayer(1, -1, -1, Color.argb(0x3f, 0x00, 0x00, 0x00));
        titleStrip.setNonPrimaryAlpha(1.0f);
        titleStrip.setCurrBackground(R.drawable.kuaina_my_tab_mask);
        // Picks which indicator image gets the tab background; setSelectSharePage must be called
        // before the view is created to take effect.
        if (!isSelectSharePage) {
            View tipsView = view.findViewById(R.id.shareTips);
            tipsView.setVisibility(View.GONE);
            ImageView indi2 = (ImageView)view.findViewById(R.id.imageIndi2);
            indi2.setBackgroundResource(R.drawable.kuaina_my_tab_bg);
        }else {
            ImageView indi1 = (ImageView)view.findViewById(R.id.imageIndi1);
            indi1.setBackgroundResource(R.drawable.kuaina_my_tab_bg);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();
        // init uses mPager and getActivity, so the work is posted 10 ms later instead of running
        // inside onActivityCreated.
        mHandler.postDelayed(new InitRunnable(this), 10);
    }

    /**
     * mDragController is used without a null check, so setDragController must be called before
     * this runs.
     */
    final void init() {
        mPreferences = PrefsManager.getInstance().getSharedPreferences();
        lastViewMode = mPreferences.getString("dm_default_viewmode",
                VIEW_MODE_DEFAULT);
        maAsyncImageLoader = ThumbLoader.getInstance(getActivity().getApplicationContext());

        mLocalFileManager = LocalFilesManager.getInstance();

        fm = getChildFragmentManager();
        // Keeps two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new PageChangeListener(this));
        mAdapter = new CategoryPagerAdapter(fm, mDragController, getResources());
        // The counts and the view mode are given to the adapter before setAdapter, so the first
        // titles and page types are right.
        mAdapter.setCounts(counts);
        mAdapter.viewMode = lastViewMode;
        mDragController.addDropTarget(dragListener);
        mPager.setAdapter(mAdapter);
        // Applies a folder requested before the fragment was added.
        if (mInitPath != null) {
            mAdapter.folderPath = mInitPath;
            mAdapter.initPage = mInitPage;
            mPager.setCurrentItem(mInitPage);
        }
        new AllCountTask().execute();
        if (mResourceObserver == null) {
            mResourceObserver = new FileChangeObserver();
            mLocalFileManager.addListener(mResourceObserver);
        }
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        mHandler.postDelayed(new DelayedInitRunnable(this), 50);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mHandler is null until onActivityCreated, so earlier changes are only stored in
        // mIsHidden; the post waits 2000 ms when hiding and 200 ms when showing.
        mIsHidden = hidden;
        if (mHandler != null) {
            mHandler.postDelayed(new HiddenRunnable(this), hidden ? 2000 : 200);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mResourceObserver != null) {
            mLocalFileManager.removeListener(mResourceObserver);
            mResourceObserver = null;
        }
        // mPreferences is set only in init, so a non-null value shows the image loader, drop
        // target and preference listener exist and can be torn down.
        if (mPreferences != null) {
            maAsyncImageLoader.cancelAll();
            maAsyncImageLoader.clearCache();
            mDragController.removeDropTarget(dragListener);
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        BitmapCache.getInstance().clearAll();
    }

    /**
     * path must not be null. A path under the base path opens page 7, whose category holds that
     * base path; any other path opens page 6.
     */
    public void setFolderCurrentPage(String path) {
        mInitPath = path;
        StorageManager2 memoryManager = StorageManager2.getInstance();

        // Paths inside the app's own folder open on the last page, others on the storage page.
        if (path.startsWith(memoryManager.getBasePath())) {
            mInitPage = 7;
        } else {
            mInitPage = 6;
        }
        // When the fragment is not yet added, the values wait in mInitPath and mInitPage until
        // init reads them. instantiateItem returns the page's existing fragment or creates it, and
        // that fragment is then pointed at the folder.
        if (isAdded()) {
            mAdapter.initPage = mInitPage;
            mAdapter.folderPath = mInitPath;
            mPager.setCurrentItem(mInitPage);
            ((ResourceBaseFragment) mAdapter.instantiateItem(mPager, mInitPage))
                    .setCurrentDir(path);
        }
    }

    public void setSelectSharePage(boolean select) {
        isSelectSharePage = select;
    }

    /**
     * Only asks the adapter to refresh titles and page types; it does not recount.
     */
    public void refreshCount() {
        mAdapter.notifyDataSetChanged();
    }

    DragController.DropTarget dragListener = new DragListener(this);

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Other keys are ignored. The new mode reaches getItemId and getItemPosition, so the pages
        // whose type changed are rebuilt.
        if ("dm_default_viewmode".equals(key)) {
            lastViewMode = sharedPreferences.getString(key, VIEW_MODE_DEFAULT);
            mAdapter.viewMode = lastViewMode;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In default mode only audio and folder categories use a list, so music and both folder pages
     * are lists and the rest are grids; any unrecognized value gives a grid.
     */
    private static boolean isGridView(DmCategory category, String values) {
        if (VIEW_MODE_DEFAULT.equals(values)) {
            return (!category.isAudio() && !category.isFolder());
        } else if (VIEW_MODE_LIST.equals(values)) {
            return false;
        } else if (VIEW_MODE_GRID.equals(values)) {
            return true;
        }
        return true;
    }

    /**
     * The nonzero remove ids 32, 64 and 128 set page 0 apart from page 1, page 2 from page 3, and
     * page 7 from page 6. They are exactly the bits the file-change observer keeps with its 0xe0
     * mask.
     */
    private void initCategory() {
        titles[0] = R.string.dm_tab_title_game;
        titles[1] = R.string.dm_tab_title_apps;
        titles[2] = R.string.dm_tab_title_camera;
        titles[3] = R.string.dm_tab_title_photos;
        titles[4] = R.string.dm_tab_title_movies;
        titles[5] = R.string.dm_tab_title_music;
        titles[6] = R.string.dm_tab_title_sdcard;
        titles[7] = R.string.dm_tab_title_zapya;
        categories[0] = new DmCategory("app", titles[0],
                32);
        categories[1] = new DmCategory("app", titles[1], 0);
        categories[5] = new DmCategory("audio", titles[5], 0);
        categories[4] = new DmCategory("video", titles[4], 0);
        categories[2] = new DmCategory("image", titles[2],
                64);
        categories[3] = new DmCategory("image", titles[3], 0);
        categories[6] = new DmCategory("folder", titles[6],
                StorageManager2.getInstance().getExternalStorageRoot(), 0);
        categories[7] = new DmCategory("folder", titles[7],
                StorageManager2.getInstance().getBasePath(),
                128);
    }

    // Counts the files of every category in the background.
    private final class AllCountTask extends AsyncTask {

        private AllCountTask() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            for (int i = 0; i < categories.length; i++) {
                DmCategory dmCategory = categories[i];
                String filter;
                if (dmCategory.hasPath()) {
                    filter = dmCategory.getExtra();
                } else {
                    filter = dmCategory.getType();
                }
                // Adds the value 2 to the category's removeId, so camera's 64 becomes 66;
                // CategoryCountTask does the same.
                int id = mLocalFileManager.openCategory(filter,
                        dmCategory.getRemoveId() | 2);
                int count = mLocalFileManager.getLocalFilesLength(id);
                mLocalFileManager.closeCategory(id);
                // Written on the background thread; onPostExecute then runs on the main thread and
                // makes the adapter re-read every count at once.
                counts[i] = count;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recounts one page after a file change; position is set before execute and selects the counts
     * slot to overwrite.
     */
    private final class CategoryCountTask extends AsyncTask {
        int position;

        private CategoryCountTask() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            DmCategory category = (DmCategory) params[0];
            String filter;
            if (category.hasPath()) {
                filter = category.getExtra();
            } else {
                filter = category.getType();
            }
            int id = mLocalFileManager.openCategory(filter,
                    category.getRemoveId() | 2);
            int count = mLocalFileManager.getLocalFilesLength(id);
            mLocalFileManager.closeCategory(id);
            return count;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Integer count = (Integer) result;
            // Stores the result in the shared array before notifying, so the refreshed title shows
            // the new count.
            counts[position] = count;
            mAdapter.notifyDataSetChanged();
        }
    }

    // Recounts every page whose category matches the changed one.
    public final class FileChangeObserver implements
            FileChangeListener {
        @Override
        public final void onFileChanged(final String path, final int removeId) {
            final DmCategory category;
            // A "/" marks a folder path, else the text is a type name. Masking with 0xe0 keeps
            // only the bits 32, 64 and 128, so a removeId of 130 becomes 128.
            if (path != null && path.contains("/")) {
                category = new DmCategory("folder", 0,
                        (path), removeId & 0xe0);
            } else {
                category = new DmCategory(
                        path,
                        0, removeId & 0xe0);
            }

            for (int i = 0; i < categories.length; i++) {
                if (categories[i].equals(category)) {
                    CategoryCountTask task = new CategoryCountTask();
                    task.position = i;
                    task.execute(category);
                }
            }
        }
    }

}
