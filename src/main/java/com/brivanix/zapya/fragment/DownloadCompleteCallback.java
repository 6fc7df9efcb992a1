/*
 * Runs after a single-video download request from the profile recommend list has been handed off.
 * It shows a toast about download progress and animates the added view toward the fragment's
 * custom action bar. It reaches the fragment through the parent listener.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.DownloadServiceUtil;

class DownloadCompleteCallback implements DownloadServiceUtil.CompletionCallback{

    final ProfileRecommendListener parent;
    final View view;

    DownloadCompleteCallback(ProfileRecommendListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onComplete() {
        // start animator
        ToastUtil.show(R.string.look_download_progress);
        // The activity and action bar are read when onComplete runs, not when the callback was
        // built.
        AnimationHelper.animateToActionBar(parent.fragment.getActivity(),
                view,
                parent.fragment.getCustomActionBar());
    }
}
