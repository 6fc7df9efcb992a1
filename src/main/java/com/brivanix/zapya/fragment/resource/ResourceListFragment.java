/*
 * Shows the resource fragment's items as a plain list, in the same steps as the grid variant.
 * onCreateView inflates the list layout. onViewCreated takes the ListView the base class found.
 * onActivityCreated attaches a list adapter and registers loader 0 with this fragment as its
 * callbacks. The adapter and loader have to wait until the ListView is set, and unlike the grid
 * fragment it never calls startLoading itself.
 */
package com.brivanix.zapya.fragment.resource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ResourceListAdapter;

public class ResourceListFragment extends ResourceBaseFragment implements
        LoaderManager.LoaderCallbacks<ResourceBaseFragment.LoadResult> {

    private static final String TAG = ResourceListFragment.class.getSimpleName();
    private ListView mListView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resource_list_fragment, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the base class found a ListView in resource_list_fragment. If the
        // layout holds another AbsListView subclass, this throws.
        mListView = (ListView) mAbsListView;

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // must be called here after onCreateView and onViewCreated because it uses the list view
        mResourceAdapter = new ResourceListAdapter(getActivity().getApplicationContext(), mAsyncImageLoader,mCategory);
        mListView.setAdapter(mResourceAdapter);

        // kick start the data loading
        LoaderManager lm = getLoaderManager();

        // Id 0 must stay the same as the id that the result callbacks pass to getLoader when they
        // reload after an action.
        lm.initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
