/*
 * Shows local-file categories as eight swipeable tabs, each a grid or list child fragment, with a
 * file count in each tab title. Setup fills static category and title tables, builds the pager
 * adapter over them, and starts a background count of every category. The counts array is shared
 * by reference with the adapter, so a refresh redraws the titles. A preference listener switches
 * between grid and list mode, and the adapter's item ids and positions make the pager swap any
 * fragment whose type no longer fits. setFolderCurrentPage can open a folder tab at a given path
 * whether it runs before or after the view exists.
 */
package com.brivanix.zapya.fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.BitmapCache;
import com.brivanix.library.localfiles.LoadCallback;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.fragment.resource.ResourceBaseFragment;
import com.brivanix.zapya.fragment.resource.ResourceGridFragment;
import com.brivanix.zapya.fragment.resource.ResourceListFragment;
import com.brivanix.zapya.object.DmCategory;
import com.brivanix.zapya.util.AsyncImageLoader;
import com.brivanix.zapya.view.pageIndicator.TitlePageIndicator;

public class ResourcesFragment extends Fragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	static final String TAG = ResourcesFragment.class.getSimpleName();

	ViewPager mPager;
	CategoryPagerAdapter mAdapter;
	private LocalFilesManager mLocalFileManager;

	/**
	 * Tab count: it sizes the category, title and count arrays, the adapter's page count and the
	 * offscreen limit, and it is the offset used in getItemId.
	 */
	private static int PAGES = 8;

	AsyncImageLoader maAsyncImageLoader;
	private FragmentManager fm;

	/**
	 * Static tables, indexed by tab position, shared with the static adapter class and filled by
	 * getArgment and initCategory.
	 */
	private static DmCategory[] categories;
	private static int[] titles;

	public static final String VIEW_MODE_LIST = "1";
	public static final String VIEW_MODE_GRID = "2";
	public static final String VIEW_MODE_DEFAULT = "0";

	private SharedPreferences mPreferences;
	private String lastViewMode;
	public int[] counts;

	private TitlePageIndicator strip;

	/**
	 * Folder path and tab requested through setFolderCurrentPage, kept so initma can apply them if
	 * the request came before the pager existed.
	 */
	private String mInitPath = null;
	private int mInitPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.resources_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPager = (ViewPager) view.findViewById(R.id.pager);

		strip = (TitlePageIndicator) view
				.findViewById(R.id.indicator);

		strip.setBackgroundColor(Color.parseColor("#8d9397"));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters here: the arrays are allocated first, then filled, and only then do the
		// adapter and the count task read them.
		getArgment();
		initCategory();
		initma();

	}

	/**
	 * Allocates fresh tables each time the activity is created, so every tab's count starts at
	 * zero until a count task fills it.
	 */
	private void getArgment() {
		categories = new DmCategory[PAGES];
		titles = new int[PAGES];
		counts = new int[PAGES];
	}

	private void initma() {
		mPreferences = PrefsManager.getInstance().getPreferences();
		lastViewMode = mPreferences.getString("dm_default_viewmode",
				VIEW_MODE_DEFAULT);

		maAsyncImageLoader = AsyncImageLoader.getInstance(getActivity()
				.getApplicationContext());
		mLocalFileManager = LocalFilesManager.getInstance();

		fm = getChildFragmentManager();
		// Every tab stays alive once created instead of being rebuilt on swipe.
		mPager.setOffscreenPageLimit(PAGES);
		final int[] pagePositionToState = new int[PAGES];
		strip.setOnPageChangeListener(new ResourcesPageChangeListener(
				ResourcesFragment.this, pagePositionToState));

		mAdapter = new CategoryPagerAdapter(fm, getResources());
		// The same array reference is passed, so writes by the count tasks show up in the titles
		// after notifyDataSetChanged without any copying.
		mAdapter.setCounts(counts);
		mAdapter.viewMode = lastViewMode;
		mPager.setAdapter(mAdapter);
		strip.setViewPager(mPager);

		// Applies a folder request that was made before the view was ready.
		if (mInitPath != null) {
			mAdapter.initPath = mInitPath;
			mAdapter.initPage = mInitPage;
			mPager.setCurrentItem(mInitPage);
		}

		LoadCountsTask countsTask = new LoadCountsTask();
		
		countsTask.execute();
		
		// Registered only after mAdapter is set, because the callback writes to it; it is removed
		// again in onDestroy.
		mPreferences.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		maAsyncImageLoader.startTasks();
		maAsyncImageLoader.destroy();
		BitmapCache.getInstance().clearAll();
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Picks the tab from the path: a path under the storage base path opens tab 6, and any other
	 * path opens tab 7. The path must not be null, since startsWith is called on it. If the
	 * fragment is not yet added, the values wait for initma.
	 */
	public void setFolderCurrentPage(String path) {
		mInitPath = path;
		String base = StorageManager2.getInstance().getBasePath();
		if (mInitPath.startsWith(base)) {
			mInitPage = 6;
		} else {
			mInitPage = 7;
		}

		if (isAdded()) {
			mAdapter.initPage = mInitPage;
			mAdapter.initPath = mInitPath;
			mPager.setCurrentItem(mInitPage);
			// instantiateItem returns the fragment the child fragment manager already holds for
			// that tab, or creates one, so the directory is set on the live page.
			ResourceBaseFragment fragm = (ResourceBaseFragment) mAdapter.instantiateItem(mPager, mInitPage);
			fragm.setCurrentDir(path);
		}
	}


	public void refreshCount() {
		mAdapter.notifyDataSetChanged();
	}

	public static class CategoryPagerAdapter extends FragmentPagerAdapter {
		String viewMode;
		Resources resources;
		int[] counts;

		String initPath;
		int initPage;

		public CategoryPagerAdapter(FragmentManager fm, Resources res) {
			super(fm);
			resources = res;
		}

		public void setCounts(int[] counts) {
			this.counts = counts;
		}

		@Override
		public int getCount() {
			return PAGES;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Formats the title resource with the tab's count; for example, tab 2 with a count of
			// 15 fills 15 into the music title string.
			return resources.getString(titles[position], counts[position]);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();

			DmCategory category = categories[position];
			// Only the requested tab gets a copy of its category with the requested path; type,
			// sort order and count carry over unchanged.
			if (position == initPage && initPath != null) {
				category = new DmCategory(category.getType(), category.getSortOrder(), initPath, category.getCount());
			}

			args.putParcelable("category", category);
			args.putInt("position", position);
			ResourceBaseFragment f;

			if (isGridView(category, viewMode)) {
				f = new ResourceGridFragment();
			} else {
				f = new ResourceListFragment();
			}
			f.setArguments(args);
			return f;
		}

		@Override
		public long getItemId(int position) {
			// Grid pages get ids offset by PAGES, so tab 2 is id 10 as a grid and id 2 as a list.
			// After a mode switch, FragmentPagerAdapter therefore looks up a different fragment
			// tag instead of reusing the old fragment.
			return isGridView(categories[position], viewMode) ? position + PAGES : position;
		}

		@Override
		public int getItemPosition(Object object) {
			Fragment f = (Fragment) object;
			int position = f.getArguments().getInt("position");
			boolean grid = isGridView(categories[position], viewMode);
			// When the held fragment's class no longer matches the mode, POSITION_NONE makes the
			// pager remove it on notifyDataSetChanged and call getItem again.
			return grid == (f instanceof ResourceGridFragment) ? POSITION_UNCHANGED : POSITION_NONE;
		}
	}

	/**
	 * In default mode only audio and video tabs use a list. List mode forces a list, while grid
	 * mode and any unrecognized value give a grid.
	 */
	private static boolean isGridView(DmCategory category, String viewMode) {
		boolean isGridView = false;
		if (VIEW_MODE_DEFAULT.equals(viewMode)) {
			if (!category.isAudio() && !category.isVideo()) {
				isGridView = true;
			}
		} else if (VIEW_MODE_LIST.equals(viewMode)) {
			isGridView = false;
		} else if (VIEW_MODE_GRID.equals(viewMode)) {
			isGridView = true;
		} else {
			isGridView = true;
		}
		return isGridView;
	}

	private class LoadCountsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < categories.length; i++) {
				DmCategory category = categories[i];

				String categoryType = category.getType();
				// Folder tabs are opened by their label rather than by the type "folder".
				if (category.isFolder()) {
					categoryType = category.getLabel();
				}
				try {
					// Combines the value from getCount with the default sort for the type to form
					// the sort flags passed to openCategory.
					int sort = category.getCount() | ResourceBaseFragment.getDefaultSortForType(categoryType);

					int id = mLocalFileManager.openCategory(categoryType, sort);
					int count = mLocalFileManager.getLocalFilesLength(id);
					// Each category handle is closed right after its length is read. If any step
					// throws, that tab keeps its earlier count.
					mLocalFileManager.closeCategory(id);
					counts[i] = count;
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after all counts are written, so the titles refresh once.
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Counts one category on a background thread and stores the result at position, which must be
	 * set before execute.
	 */
	private class SingleCountTask extends AsyncTask<DmCategory, Void, Integer> {
		int position;

		@Override
		protected Integer doInBackground(DmCategory... params) {
			DmCategory category = params[0];
			String categoryType = category.getType();
			if (category.isFolder()) {
				categoryType = category.getLabel();
			}

			int count = 0;
			try {
				// The sort flags are the value from getCount combined with flag 2.
				int sort = category.getCount() | 2;
				int id = mLocalFileManager.openCategory(categoryType, sort);
				count = mLocalFileManager.getLocalFilesLength(id);
				mLocalFileManager.closeCategory(id);
			} catch (Exception e) {
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer count) {
			counts[position] = count;
			mAdapter.notifyDataSetChanged();
		}
	}

	public class FileScanListener implements LoadCallback {

		@Override
		public void onLoaded(String category, int viewMode) {
			DmCategory temp;
			// a category containing a path separator is a folder
			if (category!=null && category.contains("/")) {
				// Only bits 5 to 7 of viewMode (mask 0xe0) go into the category that is compared
				// against the tabs; for example, a viewMode of 0x41 keeps just 0x40.
				temp = new DmCategory("folder", 0, category, 0xe0 & viewMode);
			} else {
				temp = new DmCategory(category, 0, 0xe0 & viewMode);
			}

			for (int i = 0; i < categories.length; i++) {
				DmCategory c = categories[i];
				// Every tab equal to the scanned category is recounted, and more than one tab may
				// match.
				if (c.equals(temp)) {
					SingleCountTask countTask = new SingleCountTask();
					countTask.position = i;
					countTask.execute(temp);
				}
			}
		}

		@Override
		public void onChanged(String category, String path, String file,
				long size) {
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if ("dm_default_viewmode".equals(key)) {
			lastViewMode = sharedPreferences.getString("dm_default_viewmode",
					VIEW_MODE_DEFAULT);
			mAdapter.viewMode = lastViewMode;
			// Triggers getItemPosition for each held fragment, replacing any whose grid or list
			// type no longer fits.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initCategory() {
		titles[0] = R.string.dm_tab_title_game;
		titles[1] = R.string.dm_tab_title_apps;
		titles[2] = R.string.dm_tab_title_music;
		titles[3] = R.string.dm_tab_title_camera;
		titles[4] = R.string.dm_tab_title_photos;
		titles[5] = R.string.dm_tab_title_movies;
		titles[6] = R.string.dm_tab_title_zapya;
		titles[7] = R.string.dm_tab_title_sdcard;

		// The two app tabs share a type, as do the two image tabs; within each pair they differ in
		// title and last argument.
		categories[0] = new DmCategory("app", titles[0], 32);
		categories[1] = new DmCategory("app", titles[1], 0);
		categories[2] = new DmCategory("audio", titles[2], 0);
		categories[3] = new DmCategory("image", titles[3], 64);
		categories[4] = new DmCategory("image", titles[4], 0);
		categories[5] = new DmCategory("video", titles[5], 0);
		// Tab 7 points at the external storage root and tab 6 at the storage base path, matching
		// the choice made in setFolderCurrentPage.
		categories[7] = new DmCategory("folder", titles[7], StorageManager2.getInstance().getExternalStorageRoot(), 0);
		categories[6] = new DmCategory("folder", titles[6], StorageManager2.getInstance().getBasePath(), 128);
	}
}
