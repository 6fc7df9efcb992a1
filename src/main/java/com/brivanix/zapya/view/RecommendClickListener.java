/*
 * Dialog callback that, on the positive button, logs three MobclickAgent events: newRecommend,
 * then recommendType with value video and recommendSource with value explore. The negative button
 * only returns true.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.component.CommonDialog;
import com.umeng.analytics.MobclickAgent;

class RecommendClickListener implements CommonDialog.DialogCallback {


    final DialogSearchCrack dialog;

    RecommendClickListener(DialogSearchCrack dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onPositiveButtonClick() {
        MobclickAgent.onEvent(dialog.getContext(), "newRecommend");
        MobclickAgent.onEvent(dialog.getContext(), "recommendType", "video");
        MobclickAgent.onEvent(dialog.getContext(), "recommendSource", "explore");
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
