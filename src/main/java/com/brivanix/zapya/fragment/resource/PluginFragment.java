/*
 * Shows resources of the plugin category in a plain list, using ResourceBaseFragment's image
 * loader, adapter field and loader callbacks.
 */
package com.brivanix.zapya.fragment.resource;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ResourceListAdapter;
import com.brivanix.zapya.object.DmCategory;

public class PluginFragment extends ResourceBaseFragment {
    private static final String TAG = PluginFragment.class.getSimpleName();
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it is ready when onViewCreated hands it to the adapter.
        this.mCategory = new DmCategory("plugin", 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plugin_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cast after super.onViewCreated; mAbsListView must be a ListView here or the cast throws.
        this.mListView = (ListView) this.mAbsListView;
        // setOverScrollMode exists from API 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this.mResourceAdapter = new ResourceListAdapter(getActivity(), this.mAsyncImageLoader, this.mCategory);
        this.mListView.setAdapter(this.mResourceAdapter);
        // Loader id 0 with this fragment as the callbacks; the adapter is attached first so
        // results have a list to fill.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
