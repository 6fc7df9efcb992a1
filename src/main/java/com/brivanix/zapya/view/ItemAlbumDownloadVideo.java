/*
 * Selectable row for a video in a download list. After inflation it finds its thumbnail, counts,
 * uploader, time, title and check box. setVideoInfo redraws all of them from a Video plus the
 * caller's selected and downloaded flags. The row keeps no reference to the video, so each bind
 * depends only on its arguments. A video already downloaded is shown unchecked and the whole row
 * is disabled.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.util.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemAlbumDownloadVideo extends RelativeLayout {
    private ImageView videoThumb;

    private TextView playNumber;

    private ImageView praiseIcon;

    private TextView praiseNumber;

    private ImageView userAvatar;

    private TextView userName;

    private TextView recommendTime;

    private TextView videoName;

    private CheckBox checkBox;

    public ItemAlbumDownloadVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemAlbumDownloadVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemAlbumDownloadVideo(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        videoThumb = (ImageView) findViewById(R.id.videoThumb);
        playNumber = (TextView) findViewById(R.id.playNum);

        praiseIcon = (ImageView) findViewById(R.id.praiseIcon);
        praiseNumber = (TextView) findViewById(R.id.praiseNum);

        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        userName = (TextView) findViewById(R.id.userName);

        recommendTime = (TextView) findViewById(R.id.recommendTime);

        videoName = (TextView) findViewById(R.id.videoName);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        super.onFinishInflate();
    }

    public void setVideoInfo(Video mVideo, boolean selected, boolean downloaded) {
        // The thumbnail URL is cached in the view tag, so binding the same video again skips
        // reloading the image. thumb must not be null.
        if (!mVideo.thumb.equals(videoThumb.getTag())) {
            ImageLoader.getInstance().displayImage(mVideo.thumb, videoThumb,
                    DmApplication.instance.backgroundOptions);
            videoThumb.setTag(mVideo.thumb);
        }
        playNumber.setText(String.valueOf(mVideo.videoPlayNum));
        // An isPraise of 1 uses the pressed icon and the red resource colour. Any other value uses
        // the plain icon and white.
        if (mVideo.isPraise == 1) {
            praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan_pressed);
            praiseNumber.setTextColor(getResources().getColor(R.color.red));
        }
        else {
            praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan);
            praiseNumber.setTextColor(getResources().getColor(R.color.white));
        }
        praiseNumber.setText(String.valueOf(mVideo.praiseNum));
        ImageLoader.getInstance().displayImage(mVideo.userAvatar, userAvatar, DmApplication.instance.profileOptions);
        userName.setText(mVideo.userName);
        recommendTime.setText(MediaUtils.formatRelativeDate(getContext().getResources(),
                mVideo.createTime));
        // The title passes through MediaUtils.toHalfWidth before display. The user name is shown
        // as given.
        videoName.setText(MediaUtils.toHalfWidth(mVideo.videoTitle));
        checkBox.setChecked(selected);
        // The downloaded flag wins over selected. With selected true and downloaded true, the box
        // is checked, then cleared, and the row is disabled. The else branch re-enables a reused
        // row that an earlier bind disabled.
        if (downloaded) {
            checkBox.setChecked(false);
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }
}
