/*
 * Shows a list of exploration items fetched from ExplorationManager, with a spinner while loading
 * and a tip that retries when tapped. initView looks up the views, and initData creates the
 * adapter and the DiscoverDataCallback before getData starts the fetch. If the network is
 * unavailable, the fetch is skipped and the retry message is shown instead.
 */
package com.brivanix.zapya.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.account.ExplorationManager;
import com.brivanix.library.account.ExplorationManager.ExplorationItem;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.DiscoverVideoAdapter;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.util.MediaUtils;

import java.util.List;

public class DiscoverFragment extends DmBaseFragment{
    private ListView listView;
    ProgressBar progressBar;
    private TextView errorTip;
    public DiscoverVideoAdapter mAdapter;
    private ResponseListener<List<ExplorationItem>> mResultListener;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected boolean initView() {
        // The views are looked up from getView(), so this runs only after the fragment's view
        // exists.
        View view = getView();
        listView = (ListView) view.findViewById(R.id.lv_discover);
        listView.addFooterView(MediaUtils.createListFooter(),null,false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorTip = (TextView) view.findViewById(R.id.errorTip);
        errorTip.setOnClickListener(this);
        return true;
    }

    @Override
    protected void initData() {
        mAdapter = new DiscoverVideoAdapter(getActivity());
        // The callback gets this fragment so it can reach mAdapter, progressBar and tipError when
        // results or errors arrive.
        mResultListener = new DiscoverDataCallback(this);
        listView.setAdapter(mAdapter);
         getData();
    }

    private void getData() {
        if (com.brivanix.library.common.util.NetworkUtil.isNetworkAvailable()) {
            errorTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ExplorationManager.getInstance().fetchExplorations(mResultListener);
        } else {
            tipError(R.string.network_error_click_retry);
        }
    }

    /**
     * Package-visible so the result callback can call it; it hides the spinner and shows the
     * message as a clickable retry.
     */
    final void tipError(int resId) {
        progressBar.setVisibility(View.GONE);
        errorTip.setText(resId);
        errorTip.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Every tap on the tip retries, since this fragment has no non-retry message.
        if (v == errorTip) {
            getData();
        }
    }

}
