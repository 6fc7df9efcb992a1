/*
 * Handles the four actions on a recommended card in the profile list. Each action first hides the
 * recommend popup. Subscribe and download call helpers with callback objects that keep this
 * listener, so they can reach the fragment later. Delete and collect go to pager view 1.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.callback.RecommendItemListener;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

class ProfileRecommendListener implements RecommendItemListener {

    final ProfileFragment fragment;

    ProfileRecommendListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(ProfileRecommendAdapter.RecommendCell recommendCell) {
        fragment.hideRecommendPopupWindow();
        // SubscribeCallback keeps the cell so it can update that card's isSub flag when the
        // subscription succeeds.
        SubscribeCallback callback = new SubscribeCallback(this, recommendCell);
        // subscribe
        Album album = new Album();
        // The Album gets only the card's album name and id.
        album.name = recommendCell.card.albumName;
        album.id = recommendCell.card.albumId;
        OperationHelper.changeSubscription(fragment.getActivity(), true, album, callback, true);
    }

    @Override
    public void onDownload(ProfileRecommendAdapter.RecommendCell recommendCell, View addView) {
        // Logs the download source for analytics before any other step, so the event is recorded
        // even when the file already exists.
        MobclickAgent.onEvent(fragment.getActivity(), "downloadSource", "profileRecommend");

        fragment.hideRecommendPopupWindow();
        // Duplicates are found by the card's video title. A match only shows a toast and nothing
        // is downloaded.
        if (MediaUtils.hasDuplicateFile(fragment.getActivity(), recommendCell.card.videoTitle)) {
            fragment.toast(R.string.has_downloaded);
        } else {
            // The single card is wrapped in a one-item list. addView is passed on so the
            // completion animation starts from it.
            List<Video> list = new ArrayList<Video>();
            list.add(recommendCell.card);
            DownloadServiceUtil.INSTANCE.downloadOnlineVideos(fragment.getActivity(), list, new DownloadCompleteCallback(this, addView));
        }
    }

    @Override
    public void onDelete(ProfileRecommendAdapter.RecommendCell recommendCell) {
        fragment.hideRecommendPopupWindow();
        fragment.mPagerViews.get(1).deleteCard(recommendCell.card);
    }

    @Override
    public void onCollect(ProfileRecommendAdapter.RecommendCell recommendCell) {
        fragment.hideRecommendPopupWindow();
        fragment.mPagerViews.get(1).collectCard(recommendCell);
    }

}
