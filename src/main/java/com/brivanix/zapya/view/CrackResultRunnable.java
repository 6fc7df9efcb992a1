/*
 * Applies one crack result to DialogSearchCrack on the handler's thread. Results for any CrackInfo
 * other than the dialog's current one are ignored, so a slow earlier request cannot overwrite a
 * newer one. On success the cracker is stored on the dialog and in
 * SearchFragment.videoCrackerWrapper. The dialog then either shows the format grid and title or,
 * in recommend mode, continues the recommend flow. On failure the retry control is shown instead.
 */
package com.brivanix.zapya.view;

import android.text.TextUtils;
import android.view.View;

import com.e.a.a.a.CrackResult;
import com.brivanix.zapya.fragment.SearchFragment;
import com.rallero.video.crack.base.CrackInfo;

class CrackResultRunnable implements Runnable {


    final CrackInfo crackInfo;
    final CrackResult cracker;
    final int resultCode;
    final CrackDoneListener listener;

    CrackResultRunnable(CrackDoneListener listener, CrackInfo crackInfo, CrackResult cracker, int resultCode) {
        this.listener = listener;
        this.crackInfo = crackInfo;
        this.cracker = cracker;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // equals is called on the result's own info, so a null mCurrentCrackInfo just fails the
        // check.
        if (crackInfo.equals(listener.crackDialog.mCurrentCrackInfo)) {
            // Success needs both a non-null cracker and result code 0; anything else takes the
            // retry branch.
            if ((cracker != null) && (resultCode == 0)) {
                listener.crackDialog.mCurrentCracker = cracker;
                SearchFragment.videoCrackerWrapper = listener.crackDialog.mCurrentCracker;
                listener.crackDialog.mCurrentCrackInfo = crackInfo;
                if (!listener.crackDialog.isForRecommend) {
                    listener.crackDialog.gridView.setAdapter(listener.crackDialog.getArrayAdapter());
                    String videoTitle = cracker.getVideoTitle();
                    // When the cracker has no title, a title recorded earlier in mVideoTitles
                    // under the same URL is used. If there is none, the title view is set to the
                    // empty value.
                    if (TextUtils.isEmpty(videoTitle)) {
                        if (listener.crackDialog.mVideoTitles.containsKey(cracker.getUrl())) {
                            videoTitle = listener.crackDialog.mVideoTitles.get(cracker.getUrl());
                        }
                    }
                    listener.crackDialog.videoTitle.setText(videoTitle);
                    listener.crackDialog.loadingView.setVisibility(View.GONE);
                    listener.crackDialog.retry.setVisibility(View.GONE);
                } else if (SearchFragment.isCracking) {
                    listener.crackDialog.recommendLoadDialog.dismiss();
                    SearchFragment.blackView.setVisibility(View.GONE);
                    SearchFragment.isCracking = false;
                    listener.crackDialog.onBtnRecommend();
                }
            } else {
                listener.crackDialog.retry.setVisibility(View.VISIBLE);
                // The failed CrackInfo is kept as retry's tag, so the retry control carries the
                // request it belongs to.
                listener.crackDialog.retry.setTag(crackInfo);
                listener.crackDialog.loadingView.setVisibility(View.GONE);
                listener.crackDialog.mCurrentCracker = null;
                listener.crackDialog.gridView.setAdapter(listener.crackDialog.getArrayAdapter());
            }
        }
    }
}
