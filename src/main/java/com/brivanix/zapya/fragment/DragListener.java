package com.brivanix.zapya.fragment;

import com.brivanix.zapya.view.DragLayout;

class DragListener implements DragLayout.DragListener {

    final ProfileFragment fragment;

    DragListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onDragPercent(float percent) {
        // Each drag step passes the avatar view and the current percent to setAlpha; the other
        // callbacks do nothing.
        com.nineoldandroids.view.ViewHelper.setAlpha(fragment.avatar, percent);
    }

    @Override
    public void onDragPosition(int left, int top) {
    }
}
