/*
 * Binds one VideoClip to a search row and handles taps on it. setInfo must run before taps can do
 * anything: it stores the clip and activity that onClick later reads. It also starts the
 * asynchronous thumbnail load and fills duration, title and source text, falling back to string
 * resources when fields are empty. onClick does nothing while SearchFragment.isCracking is set,
 * and shows a network error toast when offline. Otherwise it passes the clip's play link, name,
 * thumbnail and site code on.
 */
package com.brivanix.zapya.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.VideoSelectCallback;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.fragment.SearchFragment;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.AsyncImageLoader;
import com.brivanix.zapya.util.IntHolder;
import com.brivanix.zapya.util.VideoSources;
import com.brivanix.zapya.video.VideoClip;

/**
 * Search result row for a single video clip. Download and recommend go through the registered
 * VideoSelectCallback, and play opens the player.
 */
public class ItemSearchVideo extends RelativeLayout implements View.OnClickListener {

    private ImageView videoThumb;
    private TextView videoLength;
    private TextView videoTitle;
    private TextView videoSource;
    private ImageView recommend;
    private ImageView download;
    private View listViewTitle;
    private View listItem;
    private VideoSelectCallback mVideoSelectCallback;
    /**
     * Null until setInfo receives a clip; onClick does nothing while it is null.
     */
    private VideoClip mVideo;
    private Activity mActivity;

    public ItemSearchVideo(Context context) {
        super(context);
    }

    public ItemSearchVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemSearchVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        listViewTitle = findViewById(R.id.listTitle);
        videoThumb = (ImageView) findViewById(R.id.videoImage);
        videoLength = (TextView) findViewById(R.id.videoLength);
        videoTitle = (TextView) findViewById(R.id.videoTitle);
        videoSource = (TextView) findViewById(R.id.videoSource);
        recommend = (ImageView) findViewById(R.id.recommendVideo);
        recommend.setOnClickListener(this);
        download = (ImageView) findViewById(R.id.downloadVideo);
        download.setOnClickListener(this);
        listItem = findViewById(R.id.listItem);
        listItem.setOnClickListener(this);
        super.onFinishInflate();
    }

    /**
     * The section header is hidden first so that a reused row does not keep it. It is shown again
     * only for a clip marked as first.
     */
    public void setInfo(Activity activity, VideoClip video) {
        mActivity = activity;
        listViewTitle.setVisibility(GONE);
        mVideo = video;
        if (video != null) {
            // A flat light-grey drawable is the placeholder shown until the thumbnail loads.
            ColorDrawable d = new ColorDrawable(Color.parseColor("#f2f2f2"));
            IntHolder tag = new IntHolder();
            tag.value = 0;
            videoThumb.setTag(tag);
            AsyncImageLoader.getInstance(getContext()).loadIcon(video.thumbnail, "video",
                    video.thumbnail, videoThumb, d);
            if (!TextUtils.isEmpty(video.duration)) {
                videoLength.setText(video.duration);
            } else {
                videoLength.setText(R.string.video_default_time);
            }
            if (!TextUtils.isEmpty(video.name)) {
                videoTitle.setText(video.name);
            } else {
                videoTitle.setText(R.string.video_default_name);
            }


            // The label is the source prefix string followed by the name looked up for the clip's
            // site code.
            videoSource.setText(getResources().getString(R.string.source) + VideoSources.getSourceEntryName(getContext(), video.siteCode));
            if (video.first) {
                listViewTitle.setVisibility(VISIBLE);
            }
        }
    }

    public void registerCallback(VideoSelectCallback callback) {
        mVideoSelectCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!SearchFragment.isCracking) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.show(R.string.common_network_error);
            } else if (mVideo != null) {
                String feedUrl = mVideo.playLink;
                String title = mVideo.name;
                String logo = mVideo.thumbnail;
                String channelId = mVideo.siteCode;
                // Download records crack style 0 and the channel, then reports a non-recommend
                // selection; it needs a registered callback.
                if (v == download) {
                    if (mVideo != null && mVideoSelectCallback != null) {
                        SearchFragment.setCrackstyle(0);
                        SearchFragment.setChannelId(channelId);
                        mVideoSelectCallback.onVideoSelected(feedUrl, title, logo, false);
                    }
                } else if (v == recommend) {
                    // When GlobalState.isReady() returns true, only the login toast is shown.
                    // Otherwise the clip is reported with the recommend flag set.
                    if (GlobalState.isReady()) {
                        ToastUtil.show(R.string.please_login_first);
                    } else {
                        SearchFragment.setCrackstyle(0);
                        SearchFragment.setChannelId(channelId);
                        mVideoSelectCallback.onVideoSelected(feedUrl, title, logo, true);
                    }
                } else if (v == listItem) {
                    if (mVideo != null && mVideoSelectCallback != null) {
                        VideoPlayerActivity.startPlayFromSearchVideo(mActivity, mVideo);
                    }
                }
            }
        }
    }
}
