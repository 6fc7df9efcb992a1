/*
 * Renders one row of a profile's recommendation grid, with a left and a right cell that each show
 * a Video's thumbnail, title or album name, a count, praise state and an optional selection
 * checkbox. onFinishInflate looks up the child views, so setRecommendInfo must run after
 * inflation. setRecommendInfo stores both cells, picks which panes are visible, and fills each
 * visible pane through setLeftInfo or setRightInfo, which both delegate to the shared setInfo. In
 * multi-select mode onClick only toggles cell selection in the adapter. Otherwise taps open the
 * player or the album screen, praise a card, open the add screen, or pass the action icon to the
 * listener. A long press on a cell in the owner's profile asks the adapter to switch to
 * multi-select mode.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.RecommendActivity;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.callback.IndexSelectionListener;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.callback.RecommendItemViewListener;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The row listens to its own children, so onClick and onLongClick compare the clicked view against
 * the stored fields to find which pane and action was hit.
 */
public class ItemProfileRecommendView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Add tile, shown only in the owner's profile when the left cell is empty and the right one
     * has a card.
     */
    private View addRecommendView;
    private View normalRecommendView;
    private ImageView videoThumb;
    private TextView videoName;
    private ImageView playSubIcon;
    private TextView playSubNum;
    private View praiseView;
    private ImageView praiseIcon;
    private TextView praiseNum;
    private CheckBox checkBox;
    private ImageView actionIcon;

    private View normalRecommendView2;
    private ImageView videoThumb2;
    private TextView videoName2;
    private ImageView playSubIcon2;
    private TextView playSubNum2;
    private View praiseView2;
    private ImageView praiseIcon2;
    private TextView praiseNum2;
    private CheckBox checkBox2;
    private ImageView actionIcon2;

    /**
     * Cells bound by the last setRecommendInfo call; click handlers act on these, so they must be
     * set before any tap.
     */
    private ProfileRecommendAdapter.RecommendCell mRecommend;
    private ProfileRecommendAdapter.RecommendCell mRecommend2;
    /**
     * Copied on each bind, so a mode change in the adapter only reaches this row when it is bound
     * again.
     */
    private boolean isMultiSelectMode;
    private RecommendItemViewListener mRecommendDialogListener;
    /**
     * Chooses only the analytics label in playVideoInFullScreen; pane visibility and long-press
     * handling ask mAdapter.isFromMe() instead.
     */
    boolean isFromMe;

    ProfileRecommendAdapter mAdapter;

    public ItemProfileRecommendView(Context context) {
        super(context);
    }

    public ItemProfileRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemProfileRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id looked up here must exist in the inflated layout, because listeners are
        // attached straight away and a missing view would throw.
        addRecommendView = findViewById(R.id.addRecommendView);
        addRecommendView.setOnClickListener(this);
        normalRecommendView = findViewById(R.id.normalRecommendView);
        normalRecommendView.setOnClickListener(this);
        normalRecommendView.setOnLongClickListener(this);
        videoThumb = (ImageView) findViewById(R.id.videoThumb);
        videoName = (TextView) findViewById(R.id.videoName);
        playSubIcon = (ImageView) findViewById(R.id.playSubIcon);
        playSubNum = (TextView) findViewById(R.id.playNum);
        praiseView = findViewById(R.id.praiseView);
        praiseView.setOnClickListener(this);
        praiseIcon = (ImageView) findViewById(R.id.praiseIcon);
        praiseNum = (TextView) findViewById(R.id.praiseNum);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        actionIcon = (ImageView) findViewById(R.id.albumIcon);
        actionIcon.setOnClickListener(this);

        normalRecommendView2 = findViewById(R.id.normalRecommendView2);
        normalRecommendView2.setOnClickListener(this);
        normalRecommendView2.setOnLongClickListener(this);
        videoThumb2 = (ImageView) findViewById(R.id.videoThumb2);
        videoName2 = (TextView) findViewById(R.id.videoName2);
        playSubIcon2 = (ImageView) findViewById(R.id.playSubIcon2);
        playSubNum2 = (TextView) findViewById(R.id.playNum2);
        praiseView2 = findViewById(R.id.praiseView2);
        praiseView2.setOnClickListener(this);
        praiseIcon2 = (ImageView) findViewById(R.id.praiseIcon2);
        praiseNum2 = (TextView) findViewById(R.id.praiseNum2);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        actionIcon2 = (ImageView) findViewById(R.id.albumIcon2);
        actionIcon2.setOnClickListener(this);
    }

    /**
     * The list must hold at least two cells, since both get(0) and get(1) are read; a cell whose
     * card is null is an empty slot.
     */
    public void setRecommendInfo(ProfileRecommendAdapter adapter, List<ProfileRecommendAdapter.RecommendCell> list,
                                 boolean isMultiSelectMode, boolean isFromMe,
                                 RecommendItemViewListener listener) {
        mAdapter = adapter;
        mRecommend = list.get(0);
        mRecommend2 = list.get(1);
        this.isMultiSelectMode = isMultiSelectMode;
        this.isFromMe = isFromMe;
        mRecommendDialogListener = listener;

        // Owner's view, traced: left empty and right filled shows the add tile and the right pane
        // and hides the left pane; both empty hides all three; left filled hides the add tile and
        // shows the left pane.
        if (mAdapter.isFromMe()) {
            if (mRecommend.card == null) {
                normalRecommendView.setVisibility(GONE);
                if (mRecommend2.card == null) {
                    addRecommendView.setVisibility(GONE);
                    normalRecommendView2.setVisibility(GONE);
                } else {
                    addRecommendView.setVisibility(VISIBLE);
                    normalRecommendView2.setVisibility(VISIBLE);
                    setRightInfo(mRecommend2);
                }

            } else {
                addRecommendView.setVisibility(GONE);
                normalRecommendView.setVisibility(VISIBLE);
                setLeftInfo(mRecommend);
                if (mRecommend2.card == null) {
                    // INVISIBLE rather than GONE keeps the empty right pane's layout space.
                    normalRecommendView2.setVisibility(INVISIBLE);
                } else {
                    normalRecommendView2.setVisibility(VISIBLE);
                    setRightInfo(mRecommend2);
                }
            }
        } else {
            // Visitors never see the add tile, and the left cell is filled without a null check,
            // so setInfo needs a card there.
            addRecommendView.setVisibility(GONE);

            normalRecommendView.setVisibility(VISIBLE);
            setLeftInfo(mRecommend);
            if (mRecommend2.card == null) {
                normalRecommendView2.setVisibility(INVISIBLE);
            } else {
                normalRecommendView2.setVisibility(VISIBLE);
                setRightInfo(mRecommend2);
            }
        }
    }

    private void setLeftInfo(ProfileRecommendAdapter.RecommendCell recommendCell) {
        setInfo(recommendCell, videoThumb, videoName, playSubIcon, playSubNum, praiseIcon, praiseNum, checkBox, actionIcon);
    }

    private void setRightInfo(ProfileRecommendAdapter.RecommendCell recommendCell) {
        setInfo(recommendCell, videoThumb2, videoName2, playSubIcon2, playSubNum2, praiseIcon2, praiseNum2, checkBox2, actionIcon2);
    }

    /**
     * Fills one pane's views from a cell; the caller passes the left or right set of views, so one
     * body serves both panes.
     */
    private void setInfo(ProfileRecommendAdapter.RecommendCell recommendCell,
                         ImageView videoThumb, TextView videoName,
                         ImageView playSubIcon, TextView playSubNum,
                         ImageView praiseIcon, TextView praiseNum,
                         CheckBox checkBox, ImageView actionIcon) {
        Video video = recommendCell.card;
        // The URL is kept as the view's tag, so a rebind with the same thumbnail skips a reload;
        // video.thumb must not be null because equals is called on it.
        if (!video.thumb.equals(videoThumb.getTag())) {
            ImageLoader.getInstance().displayImage(video.thumb, videoThumb, DmApplication.instance.backgroundOptions);
            videoThumb.setTag(video.thumb);
        }
        // Active cards show the video title, play count and a more-actions icon. Others show
        // "albumName-albumDesc" with subscriber count and album icon, e.g. name " Cats " and desc
        // "Daily " give "Cats-Daily" before half-width conversion.
        if (video.isActive()) {
            videoName.setText(MediaUtils.toHalfWidth(video.videoTitle.trim()));
            playSubIcon.setImageResource(R.drawable.kuaina_common_bo_grey_normal);
            playSubNum.setText(MediaUtils.formatCount(video.videoPlayNum, true));
            actionIcon.setImageResource(R.drawable.profile_more_selector);
        } else {
            videoName.setText(MediaUtils.toHalfWidth(video.albumName.trim() + "-" + video.albumDesc.trim()));
            playSubIcon.setImageResource(R.drawable.kuaina_common_icon_ren);
            playSubNum.setText(MediaUtils.formatCount(video.albumSubsNum, true));
            actionIcon.setImageResource(R.drawable.kuaina_common_icon_zhaunji_touxiang);
        }

        // Starts with the unpraised icon and color and swaps both only when isPraise is exactly 1.
        int praiseResourceId = R.drawable.kuaina_common_icon_zhuanji_zan;
        int praiseColor = Color.parseColor("#a5a9ac");
        if (video.isPraise == 1) {
            praiseResourceId = R.drawable.kuaina_common_icon_card_zan_pressed;
            praiseColor = Color.parseColor("#e326a6");
        }
        praiseIcon.setImageResource(praiseResourceId);
        praiseNum.setText(MediaUtils.formatCount(video.praiseNum, true));
        praiseNum.setTextColor(praiseColor);

        // The checkbox mirrors the cell's selected flag only in multi-select mode and is removed
        // from the layout otherwise.
        if (isMultiSelectMode) {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(recommendCell.selected);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cell taps are handled before the multi-select return because clickNormalRecommend does
        // the selection toggling itself; cell views match none of the branches below.
        if (v == normalRecommendView) {
            clickNormalRecommend(mRecommend);
        } else if (v == normalRecommendView2) {
            clickNormalRecommend(mRecommend2);
        }
        // In multi-select mode this return blocks adding, praising and the action icons.
        if (isMultiSelectMode) {
            return;
        } else if (v == addRecommendView) {
            MobclickAgent.onEvent(getContext(), "clickProfileAddRecommend");
            Intent intent = new Intent(getContext(), RecommendActivity.class);
            getContext().startActivity(intent);

        } else if (v == praiseView) {
            praiseCard(mRecommend, praiseIcon, praiseNum);
        } else if (v == praiseView2) {
            praiseCard(mRecommend2, praiseIcon2, praiseNum2);
        } else if (v == actionIcon) {
            mRecommendDialogListener.onItemChildClick(actionIcon, mRecommend, normalRecommendView);
        } else if (v == actionIcon2) {
            mRecommendDialogListener.onItemChildClick(actionIcon2, mRecommend2, normalRecommendView2);
        }
    }

    /**
     * Ignores inactive cards, cards already praised and cards whose pending flag is set. The
     * callback receives this view and the pane's icon and count, so the right pane can be updated
     * later.
     */
    private void praiseCard(ProfileRecommendAdapter.RecommendCell recommendCell, ImageView praiseIcon, TextView praiseNum) {
        if (!recommendCell.card.isActive() || recommendCell.card.isPraise == 1 || recommendCell.card.pending) {
            return;
        }
        MobclickAgent.onEvent(getContext(), "praiseCard", "ProfileRecommendList");
        PraiseCardCallback callback = new PraiseCardCallback(this, recommendCell, praiseNum, praiseIcon);
        OperationHelper.praise(getContext(), recommendCell.card, callback);
    }

    /**
     * In multi-select mode the cell's position is passed to the adapter to toggle selection.
     * Otherwise inactive cards open the album screen, with mAlbumChangeListener registered under
     * the cell's position first, and active cards go to the full-screen player.
     */
    private void clickNormalRecommend(ProfileRecommendAdapter.RecommendCell recommendCell) {
        if (isMultiSelectMode) {
            mAdapter.changeSelectPos(recommendCell.position);
            return;
        }
        Video video = recommendCell.card;
        if (!video.isActive()) {
            Album album = new Album(video.albumId, video.albumName, video.albumDesc, video.isSub);
            AlbumDetailActivity.setAlbumChangeListener(recommendCell.position, mAlbumChangeListener);
            AlbumDetailActivity.startPlayFromAlbum(getContext(), album, true);
            return;
        }
        playVideoInFullScreen(video, recommendCell.position);
    }

    /**
     * Stops before launching anything when the network check reports an error. The card listener
     * is registered and needAttach is set on a live album screen before the player starts;
     * analytics and the transfer report run after the launch call.
     */
    private void playVideoInFullScreen(Video video, int position) {
        if (MediaUtils.checkNetworkError(getContext())) {
            return;
        }
        VideoPlayerActivity.setCardChangeListener(mCardChangeListener);
        if (AlbumDetailActivity.isAlive) {
            AlbumDetailActivity.needAttach = true;
        }
        VideoPlayerActivity.startPlayFromCard(getContext(), video);
        if (isFromMe) {
            MobclickAgent.onEvent(getContext(), "playVideo", "myProfileRecommend");
        } else {
            MobclickAgent.onEvent(getContext(), "playVideo", "otherProfileRecommend");
        }
        DataReportUtils.INSTANCE.reportFileTransfer(0, 3, video.videoTitle, video.videoUrl, "", "", "");
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the owner's profile, outside multi-select mode, and only long presses on the two
        // cell panes switch modes.
        if (mAdapter.isFromMe() && !isMultiSelectMode && (v == normalRecommendView || v == normalRecommendView2)) {
            mAdapter.vibratorPhone();
            mAdapter.setMultiSelectMode();
        }
        // Returns false, leaving the long press unconsumed.
        return false;
    }

    /**
     * Built with this row, so the activities that receive these listeners through static setters
     * can report back to it.
     */
    private IndexSelectionListener mAlbumChangeListener = new RecommendCallback(this);

    private CardChangeListener mCardChangeListener = new CardEventCallback(this);
}
