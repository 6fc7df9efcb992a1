/*
 * Shows a row of tabs, one for each category passed in the fragment arguments, and keeps each tab
 * title showing that category's file count. onCreate reads the categories and the starting tab.
 * onCreateView builds one tab per category, each hosting a ResourceExplorerFragment, with titles
 * first showing a count of 0. onViewCreated registers a file-change listener with the shared
 * LocalFilesManager and starts one background count per tab; results reach the titles through
 * setCount, and a file change recounts the matching tabs. onDestroyView clears viewCreated so late
 * results are dropped, and unregisters the listener.
 */
package com.brivanix.zapya.fragment.resource;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivanix.library.file.manager.FileChangeListener;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmCategory;
import com.brivanix.zapya.ui.PageIndicator;
import com.brivanix.zapya.ui.drag.DragController;

public class ResourceTabFragment extends Fragment {
    /**
     * Null before onCreateView and after onDestroyView.
     */
    FragmentTabHost mTabHost;
    private DmCategory[] categories;
    private DragController mDragController;
    /**
     * Index of the tab selected first, read from the "current" argument; stays 0 when there are no
     * arguments.
     */
    private int defaultTab = 0;
    private View mBackView;
    private LocalFilesManager mLocalFileManager;
    /**
     * Created and registered once in onViewCreated, removed and nulled in onDestroyView, so the
     * null check prevents a second registration.
     */
    private FileChangeListener mResourceObserver;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getParentFragment();
        }
    };
    PageIndicator pageIndicator;
    private TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Moves the page indicator in step with the tab host, whether the change came from a
            // touch or from setCurrentTab.
            int current = mTabHost.getCurrentTab();
            pageIndicator.moveTab(current);
        }

    };
    private TextView[] titleTextViews;
    /**
     * True only between onViewCreated and onDestroyView; setCount checks it so counts that finish
     * after the views are gone are ignored.
     */
    private boolean viewCreated;

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public DragController getDragController() {
        return mDragController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable[] parcelables = bundle.getParcelableArray("categories");
            categories = new DmCategory[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                // Any element that is not a DmCategory throws ClassCastException here.
                categories[i] = (DmCategory) parcelables[i];
            }
            // Sized like categories so onCreateView and setCount can index both arrays with the
            // same position.
            titleTextViews = new TextView[parcelables.length];
            defaultTab = bundle.getInt("current");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resource_tab_fragment, container,
                false);
        pageIndicator = (PageIndicator) view.findViewById(R.id.indicator);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(mOnClickListener);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(),
                R.id.realtabcontent);
        for (int i = 0; i < titleTextViews.length; i++) {

            View v = inflater.inflate(R.layout.resource_top_tab_view, null);
            TextView title = (TextView) v.findViewById(R.id.content);
            titleTextViews[i] = title;
            // The title string is a format taking the count; 0 is shown until the background count
            // calls setCount.
            titleTextViews[i].setText(String.format(getResources()
                    .getString(categories[i].getTitleResId()), 0));

            Bundle bundle = new Bundle();
            bundle.putParcelable("category", categories[i]);
            bundle.putInt("position", i);
            // Tab tags are "tab0", "tab1" and so on, unique for each index.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + i)
                    .setIndicator(v);
            mTabHost.addTab(tabSpec, ResourceExplorerFragment.class, bundle);
        }

        mTabHost.setOnTabChangedListener(mOnTabChangeListener);
        mTabHost.setCurrentTab(defaultTab);

        return mTabHost;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLocalFileManager = LocalFilesManager.getInstance();
        if (mResourceObserver == null) {
            mResourceObserver = new FileChangeObserver();
            mLocalFileManager.addListener(mResourceObserver);
        }
        viewCreated = true;
        loadFileCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        mTabHost = null;
        if (mResourceObserver != null) {
            mLocalFileManager.removeListener(mResourceObserver);
            mResourceObserver = null;
        }
    }

    /**
     * Only valid while the view exists, since mTabHost is null otherwise.
     */
    public void setCurrentTab(int specId) {
        mTabHost.setCurrentTab(specId);
    }

    /**
     * One task per category, each carrying its index so its result lands on the right title even
     * though tasks may finish in any order.
     */
    private void loadFileCount() {
        for (int i = 0; i < categories.length; i++) {
            FileCountTask task = new FileCountTask();
            task.position = i;
            task.execute(categories[i]);
        }
    }

    // Counts the files of one category in the background and shows the result in its tab title.
    private final class FileCountTask extends AsyncTask {
        int position;

        private FileCountTask() {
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
            int removeId = category.getRemoveId();
            // Each opened id is closed right after its length is read.
            int id = mLocalFileManager.openCategory(filter, removeId);
            int count = mLocalFileManager.getLocalFilesLength(id);
            mLocalFileManager.closeCategory(id);
            return count;

        }

        @Override
        protected final void onPostExecute(Object result) {
            Integer count = (Integer) result;
            setCount(position, count);
        }
    }

    // Recounts every tab whose category matches the changed one.
    public final class FileChangeObserver implements FileChangeListener {
        @Override
        public final void onFileChanged(String path, int removeId) {
            DmCategory category;
            // A "/" marks a folder path; anything else is taken as a type name. The mask keeps
            // only the bits 32, 64 and 128, so a removeId of 65 becomes 64.
            if (path != null && path.contains("/")) {
                category = new DmCategory("folder", 0, path, removeId
                        & 0xe0);
            } else {
                category = new DmCategory(path, 0, removeId
                        & 0xe0);
            }

            for (DmCategory c : categories) {
                c.equals(category);
            }
            for (int i = 0; i < categories.length; i++) {
                if (categories[i].equals(category)) {
                    FileCountTask task = new FileCountTask();
                    task.position = i;
                    task.execute(category);
                }
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute; position must be a valid index into
     * titleTextViews.
     */
    public void setCount(int position, int count) {
        if (viewCreated) {
            titleTextViews[position].setText(String.format(getResources()
                    .getString(categories[position].getTitleResId()), count));
        }
    }

}
