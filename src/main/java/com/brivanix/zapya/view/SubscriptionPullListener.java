/*
 * Connects the pull-to-refresh frame to MySubscriptionLayout: a pull is accepted only when the
 * content cannot scroll further up, and starting the refresh calls refreshData.
 */
package com.brivanix.zapya.view;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class SubscriptionPullListener implements PtrHandler {

    final MySubscriptionLayout layout;

    SubscriptionPullListener(MySubscriptionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        layout.refreshData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
