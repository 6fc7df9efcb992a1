/*
 * Lets the pull-to-refresh frame drive ProfilePagerView: refreshing is allowed only when the
 * content cannot scroll up any further, and a started refresh calls the view's onRefresh.
 */
package com.brivanix.zapya.view;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class ProfilePagerRefreshListener implements PtrHandler {

    final ProfilePagerView view;

    ProfilePagerRefreshListener(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        view.onRefresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
