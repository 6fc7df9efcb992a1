package com.brivanix.zapya.player;

import android.support.v4.app.FragmentActivity;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.sns.SnsShareManager;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.view.DialogSns;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The share popup of the full-screen player. Every action closes the popup first.
 */
class SnsShareListener implements DialogSns.SnsCallback {
    final VideoPlayerLayout layout;

    SnsShareListener(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void shareToQzone(Video video) {
        layout.dismissSnsPopupWindow();
        SnsShareManager.getInstance().shareToQzone((FragmentActivity) layout.mContext, video);
    }

    @Override
    public void shareToWeixin(Video video) {
        layout.dismissSnsPopupWindow();
        SnsShareManager.getInstance().shareToWeixin((FragmentActivity) layout.mContext, video);
    }

    @Override
    public void shareToWeibo(Video video) {
        layout.dismissSnsPopupWindow();
        SnsShareManager.getInstance().shareToSina((FragmentActivity) layout.mContext, video);
    }

    @Override
    public void shareToWeixinFriend(Video video) {
        layout.dismissSnsPopupWindow();
        SnsShareManager.getInstance().shareToWeixinCircle((FragmentActivity) layout.mContext, video);
    }

    @Override
    public void onCancel() {
        layout.dismissSnsPopupWindow();
    }

    @Override
    public void onReRecommend(Video video) {
        layout.dismissSnsPopupWindow();
        List<String> cardIds = new ArrayList<String>();
        cardIds.add(String.valueOf(video.id));
        OperationHelper.deleteItems(layout.mContext, cardIds, new ArrayList<String>(), true);
        MobclickAgent.onEvent(layout.mContext, "recommendVideo", "fullScreenPlay");
    }
}
