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
        // Each drag step passes the avatar view and the current percent to a_2.a; the other
        // callbacks do nothing.
        com.nineoldandroids.view.a_2.a(fragment.avatar, percent);
    }

    @Override
    public void onDragPosition(int left, int top) {
    }
}
