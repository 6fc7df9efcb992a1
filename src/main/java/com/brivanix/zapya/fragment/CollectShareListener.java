/*
 * Handles choices from the share dialog for a card in the collect list. Every callback first hides
 * the fragment's share popup. Each share target then hands the activity and video to the shared
 * SnsShareManager instance, and cancelling only hides the popup. The re-recommend choice instead
 * deletes the fragment's mShareCard by id through OperationHelper and logs an analytics event.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.sns.SnsShareManager;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.view.DialogSns;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

class CollectShareListener implements DialogSns.SnsCallback {
    final CollectFragment fragment;

    CollectShareListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void shareToQzone(Video track) {
        this.fragment.hideSnsPopupWindow();
        SnsShareManager.getInstance().shareToQzone(this.fragment.getActivity(), track);
    }

    @Override
    public void shareToWeixin(Video track) {
        this.fragment.hideSnsPopupWindow();
        SnsShareManager.getInstance().shareToWeixin(this.fragment.getActivity(), track);
    }

    @Override
    public void shareToWeixinFriend(Video track) {
        this.fragment.hideSnsPopupWindow();
        // The friend callback maps to the Weixin circle share, not to shareToWeixin.
        SnsShareManager.getInstance().shareToWeixinCircle(this.fragment.getActivity(), track);
    }

    @Override
    public void shareToWeibo(Video track) {
        this.fragment.hideSnsPopupWindow();
        SnsShareManager.getInstance().shareToSina(this.fragment.getActivity(), track);
    }

    @Override
    public void onCancel() {
        this.fragment.hideSnsPopupWindow();
    }

    @Override
    public void onReRecommend(Video track) {
        this.fragment.hideSnsPopupWindow();
        List cardIds = new ArrayList();
        ArrayList urls = new ArrayList();
        // The id comes from mShareCard, not from the track passed in, so the fragment must set
        // mShareCard before the dialog opens.
        cardIds.add(String.valueOf(this.fragment.mShareCard.id));
        // The url list is passed empty, so only the card id identifies what to delete.
        OperationHelper.deleteItems(this.fragment.getActivity(), cardIds, urls, true);
        MobclickAgent.onEvent(this.fragment.getActivity(), "recommendVideo", "myFavorList");
    }
}
