/*
 * Card view for one video. After inflation it finds its children and makes the praise icon, the
 * praise count and the avatar clickable. setVideoInfo fills the card from a Video and also stores
 * that Video and the host Activity, which onClick reads later. Tapping praise logs an analytics
 * event and asks OperationHelper to praise the video, passing a PraiseCallback built around this
 * view. Tapping the avatar opens ProfileActivity for a result. setVideoInfo must run before any
 * tap, because onClick uses mCard and mContext without checking them.
 */
package com.brivanix.zapya.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ItemAlbumDetailSmallVideo extends RelativeLayout implements View.OnClickListener {
    Video mCard;
    Activity mContext;
    CardChangeListener mCardChangeListener;

    private ImageView videoThumb;

    private TextView playNumber;
    TextView praiseNumber;
    ImageView praiseIcon;

    private ImageView userAvatar;

    private TextView userName;

    private TextView recommendTime;

    private TextView videoName;

    public ItemAlbumDetailSmallVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemAlbumDetailSmallVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemAlbumDetailSmallVideo(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        videoThumb = (ImageView) findViewById(R.id.videoThumb);
        playNumber = (TextView) findViewById(R.id.playNum);

        praiseNumber = (TextView) findViewById(R.id.praiseNum);
        // The praise count and the praise icon share the same click handling, so a tap on either
        // one praises.
        praiseNumber.setOnClickListener(this);

        praiseIcon = (ImageView) findViewById(R.id.praiseIcon);
        praiseIcon.setOnClickListener(this);

        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        userAvatar.setOnClickListener(this);

        userName = (TextView) findViewById(R.id.userName);

        recommendTime = (TextView) findViewById(R.id.recommendTime);

        videoName = (TextView) findViewById(R.id.videoName);
        super.onFinishInflate();
    }

    public void setVideoInfo(Video mCard, Activity mContext) {
        this.mCard = mCard;
        this.mContext = mContext;
        // The thumbnail URL is kept as the view's tag, so rebinding the same video skips a new
        // image load. mCard.thumb must be non-null, since equals is called on it.
        if (!mCard.thumb.equals(videoThumb.getTag())) {
            ImageLoader.getInstance().displayImage(mCard.thumb, videoThumb,
                    DmApplication.instance.backgroundOptions);
            videoThumb.setTag(mCard.thumb);
        }
        playNumber.setText(String.valueOf(mCard.videoPlayNum));
        praiseNumber.setText(String.valueOf(mCard.praiseNum));
        // An isPraise of 1 shows the pressed icon with a pink count. Every other value shows the
        // plain icon with a white count.
        if (mCard.isPraise == 1) {
            praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan_pressed);
            praiseNumber.setTextColor(Color.parseColor("#e326a6"));
        } else {
            praiseIcon.setImageResource(R.drawable.kuaina_common_icon_card_zan);
            praiseNumber.setTextColor(Color.parseColor("#ffffff"));
        }
        ImageLoader.getInstance().displayImage(mCard.userAvatar, userAvatar, DmApplication.instance.profileOptions);
        userName.setText(mCard.userName);
        recommendTime.setText(MediaUtils.formatRelativeDate(getContext().getResources(), mCard.createTime));
        videoName.setText(mCard.videoTitle);
    }

    public void setCardChangeListener(CardChangeListener cardChangeListener) {
        this.mCardChangeListener = cardChangeListener;
    }

    @Override
    public void onClick(View v) {
        if (v == praiseIcon || v == praiseNumber) {
            // A praise request is sent only if the video is not yet praised and pending is false.
            // While a request is pending, repeated taps send nothing more.
            if (mCard.isPraise != 1 && !mCard.pending) {
                MobclickAgent.onEvent(mContext, "praiseCard", "albumDetailList");
                PraiseCallback praiseCallback = new PraiseCallback(this);
                OperationHelper.praise(mContext, mCard, praiseCallback);
            }
        } else if (v == userAvatar) {
            DmProfile profile = new DmProfile(mCard);
            // Request code 1 is the code the host Activity gets back when the profile screen
            // returns its result.
            ProfileActivity.startActivityForResult(mContext, 1, mCard.userId, profile);
        }
    }
}
