/*
 * Card for a video in a hot list. Its header shows either the uploader or an album, depending on
 * the video's type. setVideoInfo stores the Video in card and fills the views. The avatar and
 * album click listeners, set up in onFinishInflate, read that stored card when tapped: one opens
 * the uploader's profile, the other starts playback from the album. Unlike the other video rows,
 * the thumbnail is reloaded on every bind, with no tag check.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.object.Album;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.util.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemHotVideoView extends RelativeLayout {
    Video card;
    private ImageView videoThumb;

    private TextView playNumber;

    private TextView likeNumber;

    private ImageView userAvatar;

    private ImageView albumAvatar;

    private TextView userName;

    private TextView recommendTime;

    private TextView videoName;

    public ItemHotVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemHotVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemHotVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        videoThumb = (ImageView) findViewById(R.id.videoThumb);
        playNumber = (TextView) findViewById(R.id.playNum);
        likeNumber = (TextView) findViewById(R.id.praiseNum);

        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        albumAvatar = (ImageView) findViewById(R.id.albumAvatar);
        userName = (TextView) findViewById(R.id.userName);

        recommendTime = (TextView) findViewById(R.id.recommendTime);

        videoName = (TextView) findViewById(R.id.videoName);
        userAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This reads whatever card setVideoInfo stored last, so a bind must come before
                // any tap.
                DmProfile profile = new DmProfile(card);
                ProfileActivity.startActivity(getContext(), card.userId, profile);
            }
        });
        albumAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Album is built from the album fields carried on the video itself.
                Album album = new Album(card.albumId, card.albumName, card.albumDesc, card.isSub);
                // The listener is set to null for 0 before startPlayFromAlbum, so that setting is
                // in place when the album screen opens.
                AlbumDetailActivity.setAlbumChangeListener(0, null);
                AlbumDetailActivity.startPlayFromAlbum(getContext(), album, true);
            }
        });
        super.onFinishInflate();
    }

    public void setVideoInfo(Video mCard) {
        this.card = mCard;
        ImageLoader.getInstance().displayImage(card.thumb, videoThumb,
                DmApplication.instance.backgroundOptions);

        // Concatenating with "" turns the numeric counts into strings.
        playNumber.setText("" + card.videoPlayNum);
        likeNumber.setText("" + card.praiseNum);

        // Type 1 shows the uploader's avatar and name. Type 4 hides the avatar and shows a fixed
        // album icon with the album name. Any other type changes neither avatar's visibility nor
        // userName, so the header stays as the previous bind left it.
        switch (card.type) {
            case 1: {
                albumAvatar.setVisibility(View.GONE);
                userAvatar.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(card.userAvatar, userAvatar,
                        DmApplication.instance.profileOptions);
                userName.setText(card.userName);
                break;
            }
            case 4: {
                userAvatar.setVisibility(View.GONE);
                albumAvatar.setVisibility(View.VISIBLE);
                albumAvatar.setImageResource(R.drawable.kuaina_common_icon_zhaunji_touxiang);
                userName.setText(card.albumName);
                break;
            }
        }

        recommendTime.setText(MediaUtils.formatRelativeDate(getContext().getResources(),
                card.createTime));
        videoName.setText(card.videoTitle);
    }
}
