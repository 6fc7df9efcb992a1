/*
 * Connects the pull-to-refresh frame to the collect fragment. A pull starts only when the
 * library's default check allows it, and starting a refresh reloads the fragment's data.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class CollectRefreshListener implements PtrHandler {
    final CollectFragment fragment;

    CollectRefreshListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        this.fragment.refreshData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The default check lets a pull begin only when the content cannot scroll further up, that
        // is, when it sits at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
