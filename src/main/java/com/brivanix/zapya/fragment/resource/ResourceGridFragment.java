/*
 * Shows the resource fragment's items as a grid. onCreate picks the column count from the
 * category. onViewCreated sets up the GridView that the base class found in the inflated layout.
 * onActivityCreated attaches a grid adapter and starts loader 0, whose results arrive through the
 * LoaderCallbacks this class declares. This order matters: the adapter and loader need the grid
 * that onViewCreated sets, and mCategory must already be set when init reads it.
 */
package com.brivanix.zapya.fragment.resource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ResourceGridAdapter;

public class ResourceGridFragment extends ResourceBaseFragment implements
        LoaderManager.LoaderCallbacks<ResourceBaseFragment.LoadResult> {

    private static final String TAG = ResourceGridFragment.class.getSimpleName();
    private GridView mGridView;
    /**
     * Starts at 4 and drops to 3 for image or video categories. It is read once, when the view is
     * created.
     */
    private int column = 4;
    private static final int LOADER_RESOURCE = 0;

    /**
     * Passes every grid tap to the base fragment's onItemClicked, keeping the position and row id
     * unchanged.
     */
    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                final long id) {
            onItemClicked(parent, view, position, id);

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resource_grid_fragment, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the base class got mAbsListView from resource_grid_fragment and that
        // the view is a GridView; any other view type throws ClassCastException here.
        mGridView = (GridView) mAbsListView;
        mGridView.setNumColumns(column);
        mGridView.setColumnWidth(-1);
        // disable the fading edge at the top and bottom of the list
        mGridView.setVerticalFadingEdgeEnabled(false);
        mGridView.setOnItemClickListener(mOnClickListener);
        if (mCategory.isImage()) {
            // Applied only to image categories, so the selection highlight draws over the
            // thumbnails.
            mGridView.setDrawSelectorOnTop(true);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // must be called here after onCreateView and onViewCreated because it uses the grid view
        mResourceAdapter = new ResourceGridAdapter(getActivity().getApplicationContext(), mAsyncImageLoader,mCategory);
        mGridView.setAdapter(mResourceAdapter);
        // The adapter also acts as the scroll listener, so the cast fails if mResourceAdapter is
        // ever a different adapter class.
        mGridView.setOnScrollListener((ResourceGridAdapter) mResourceAdapter);
        // kick start the data loading
        LoaderManager lm = getLoaderManager();

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change. startLoading is then called on it directly as well.
        Loader loader = lm.initLoader(LOADER_RESOURCE, null, this);
        loader.startLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    private void init(){
        // For example, an image category gets 3 columns, while any other non-video category keeps
        // the default 4.
        if(mCategory.isImage()||mCategory.isVideo()){
            column = 3;
        }
    }

}
