/*
 * Card view that binds one DmFeed and turns taps on its parts into navigation or actions. The card
 * must be inflated from XML, since onFinishInflate looks up the child views and registers the card
 * as their click listener. setFeed then fills those views from the feed and its DmFeedRes. onClick
 * dispatches by view id to the profile, web, detail or same-item screens, to the download and
 * follow helpers, or to the item menu. setType and setDeleteMode should run before binding or
 * tapping, because setFeed reads the type and the menu receives deleteMode.
 */
package com.brivanix.zapya.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmFeed;
import com.brivanix.library.object.DmFeedRes;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.FeedDetailActivity;
import com.brivanix.zapya.activity.OtherRecAndSameActivity;
import com.brivanix.zapya.activity.ShareWebViewActivity;
import com.brivanix.zapya.activity.UserProfileActivity;
import com.brivanix.zapya.adapter.FeedAdapter;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.util.DmFeedItemHelper;
import com.google.volley.toolbox.NetworkImageView;

public class FeedCard extends RelativeLayout implements View.OnClickListener
{
    /**
     * Values for deleteMode, which onClick hands to DmFeedItemHelper.showFeedMenu; NONE is the
     * default.
     */
    public static final int DELETE_MODE_NONE = 0;
    public static final int DELETE_MODE_SELF = 1;
    public static final int DELETE_MODE_BLOCK = 2;
    private static final String FOLLOW_BG = "#00000000";
    private static final String FOLLOW_COLOR = "#b6bcbd";
    private static final String UNFOLLOW_COLOR = "#ffffff";
    private static final boolean SHOW_FIND = false;
    /**
     * Minimum gap in milliseconds between two accepted taps on the download view.
     */
    private static final long clickInterval = 500L;
    private NetworkImageView avatar;
    private TextView nick;
    private TextView descp;
    private TextView size;
    private TextView timeBefore;
    private ImageView arrow;
    private View findSame;
    private TextView title;
    private TextView download;
    private NetworkImageView icon;
    /**
     * content, follow, followTx, adapter, callback and feed are package-private rather than
     * private, so other classes in this package can reach them.
     */
    View content;
    View follow;
    TextView followTx;
    FeedAdapter adapter;
    private View bottomLayout;
    /**
     * Time of the last accepted download tap; it starts at 0, so the first tap passes the interval
     * check.
     */
    private long lastClick;
    private int deleteMode = DELETE_MODE_NONE;
    FeedActionCallback callback;
    DmFeed feed;
    /**
     * Card variant: setFeed returns early for 0 and 1 and shows a follow button only for 2 and 4,
     * and getThumbSize also reads it.
     */
    private int type;

    public void setType(final int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setDeleteMode(final int mode) {
        this.deleteMode = mode;
    }

    public int getDeleteMode() {
        return this.deleteMode;
    }

    public void setActionCallback(final FeedActionCallback callback) {
        this.callback = callback;
    }

    public DmFeed getFeed() {
        return this.feed;
    }

    public FeedCard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the XML children exist; every later method relies on the views looked up here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        (this.avatar = (NetworkImageView)this.findViewById(R.id.avatar)).setOnClickListener(this);
        this.nick = (TextView)this.findViewById(R.id.nick_name);
        this.timeBefore = (TextView)this.findViewById(R.id.time_before);
        // LinkMovementMethod makes clickable spans in the note and size texts respond to taps.
        this.timeBefore.setMovementMethod(LinkMovementMethod.getInstance());
        this.arrow = (ImageView)this.findViewById(R.id.arrow);
        this.follow = this.findViewById(R.id.follow);
        this.followTx = (TextView)this.findViewById(R.id.follow_text);
        this.icon = (NetworkImageView)this.findViewById(R.id.icon);
        this.title = (TextView)this.findViewById(R.id.title);
        this.size = (TextView)this.findViewById(R.id.size);
        this.size.setMovementMethod(LinkMovementMethod.getInstance());
        this.descp = (TextView)this.findViewById(R.id.descp);
        this.download = (TextView)this.findViewById(R.id.download);
        this.bottomLayout = this.findViewById(R.id.bottom_layout);
        this.findSame = this.findViewById(R.id.find_same);
        this.content = this.findViewById(R.id.content);
        this.download.setOnClickListener(this);
        this.arrow.setOnClickListener(this);
        this.follow.setOnClickListener(this);
        this.findSame.setOnClickListener(this);
        this.content.setOnClickListener(this);
    }

    /**
     * Left empty so the card's pressed state is not passed on to its children, which then show no
     * pressed highlight when the card is pressed.
     */
    @Override
    protected void dispatchSetPressed(final boolean pressed) {
    }

    /**
     * Fills size[0] with the thumbnail limit and size[1] with how many to show, capped by that
     * limit; the array needs at least two slots and the feed must be bound. Type 1 with 7
     * receivers gives {5, 5}, type 0 with 3 mentions gives {8, 3}, and any other type gives {0,
     * 0}.
     */
    protected void getThumbSize(final int[] size) {
        int thumbCount = 0;
        int maxWidth = 0;
        switch (this.type) {
            case 1: {
                maxWidth = 5;
                thumbCount = ((this.feed.receivers == null) ? 0 : this.feed.receivers.length);
                break;
            }
            case 0:
            case 3: {
                maxWidth = 8;
                thumbCount = ((this.feed.mentions == null) ? 0 : this.feed.mentions.length);
                break;
            }
        }
        size[0] = maxWidth;
        size[1] = Math.min(maxWidth, thumbCount);
    }

    /**
     * Maps a null name to a single space so the note format never receives a null argument.
     */
    private static String normalNickName(final String nick) {
        return (nick == null) ? " " : nick;
    }

    /**
     * Chooses the note template from feed.type: type 1 links no user, types 2 and 3 link the
     * parent user, and types 4 and 5 link the child user, each with the relative time added; any
     * other type yields an empty note.
     */
    public static CharSequence getNote(final Context context, final DmFeed feed) {
        CharSequence note = "";
        switch (feed.type) {
            case 1: {
                note = CommonUtils.formatNote(context, R.string.feed_note_local, null,
                        0, getTimeBefor(context, feed));
                break;
            }
            case 2: {
                note = CommonUtils.formatNote(context, R.string.feed_note_like,
                        feed.parentUserId, 2, getTimeBefor(context, feed),
                        normalNickName(feed.parentName));
                break;
            }
            case 3: {
                note = CommonUtils.formatNote(context, R.string.feed_note_gains,
                        feed.parentUserId, 2, getTimeBefor(context, feed),
                        normalNickName(feed.parentName));
                break;
            }
            case 4: {
                note = CommonUtils.formatNote(context, R.string.feed_note_add_to,
                        feed.childUserId, 2, getTimeBefor(context, feed),
                        normalNickName(feed.childName));
                break;
            }
            case 5: {
                note = CommonUtils.formatNote(context, R.string.feed_note_add_from,
                        feed.childUserId, 2, getTimeBefor(context, feed),
                        normalNickName(feed.childName));
                break;
            }
        }
        return note;
    }

    /**
     * Binds the card to the feed and adapter and fills every view; feed.res and feed.profile must
     * be non-null, and the type should already be set.
     */
    public void setFeed(final FeedAdapter adapter, final DmFeed feed) {
        this.feed = feed;
        this.adapter = adapter;
        final DmFeedRes res = feed.res;
        final ViewGroup.LayoutParams lparams = this.icon.getLayoutParams();
        // Every category other than 3 gets the square app size; only category 3 gets the separate
        // video width and height.
        if (res.category == 0 || res.category != 3) {
            lparams.width = getContext().getResources().getDimensionPixelSize(R.dimen.attention_img_app);
            lparams.height = getContext().getResources().getDimensionPixelSize(R.dimen.attention_img_app);
        } else {
            lparams.width = getContext().getResources().getDimensionPixelSize(R.dimen.attention_img_width_video);
            lparams.height = getContext().getResources().getDimensionPixelSize(R.dimen.attention_img_height_video);
        }
        this.icon.setLayoutParams(lparams);
        this.nick.setText(feed.profile.getNickName());
        this.title.setText(res.name);
        this.avatar.setImageUrl(feed.profile.getAvatarUrl());
        this.timeBefore.setText(getNote(this.getContext(), feed));
        // The grey drawable and the category placeholder from getErrorImageId are both registered
        // before setImageUrl starts the load.
        this.icon.setDefaultImageDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));
        this.icon.setDefaultImageResId(getErrorImageId(feed));
        this.icon.setImageUrl(feed.getThumbUrl());
        // The size line is built only for feeds without a web page; web feeds leave it hidden and
        // empty.
        if (TextUtils.isEmpty(feed.webPageUrl)) {
            final StringBuffer sb = new StringBuffer();
            // Categories 2 and 3 start with formatDate applied to playType times 1000, or with the
            // unknown-time string when playType is 0 or less; a positive size is then appended
            // after " | ". With category 3, playType 125 and size 2048, the text is
            // formatDate(125000), then " | ", then 2048 bytes formatted.
            if (res.category == 3 || res.category == 2) {
                if (res.playType > 0) {
                    sb.append(CommonUtils.formatDate(res.playType * 1000L));
                } else {
                    sb.append(this.getContext().getString(R.string.feed_unkonw_time));
                }
            }
            if (res.size > 0L) {
                if (sb.length() > 0) {
                    sb.append(" | ");
                }
                sb.append(Formatter.formatFileSize(this.getContext(), res.size));
            }
            if (sb.length() > 0) {
                this.size.setText(sb.toString());
                this.size.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the line's space in the layout.
                this.size.setVisibility(INVISIBLE);
                this.size.setText("");
            }
        } else {
            this.size.setVisibility(INVISIBLE);
            this.size.setText("");
        }
        // goodCount is formatted into the attention_download string to make the download label.
        this.download.setText(String.format(this.getContext().getResources().getString(R.string.attention_download), feed.goodCount));
        this.descp.setText(feed.getDisplayText());
        // Types 0 and 1 stop here without touching the follow button, so it keeps whatever
        // visibility the layout or an earlier bind gave it.
        if (this.type == 1 || this.type == 0) {
            return;
        }
        if (this.type != 4 && this.type != 2) {
            this.follow.setVisibility(GONE);
            return;
        }
        // The user's own feeds get no follow button.
        if (UserManager.isSelf(feed.userId)) {
            this.follow.setVisibility(GONE);
            return;
        }
        this.follow.setVisibility(VISIBLE);
        // A followed user gets the muted follow label with the divider shown; anyone else gets the
        // white add-follow label on its drawable, with the divider hidden but still taking space.
        if (RelationManager.getInstance().isFollowing(feed.userId)) {
            this.followTx.setText(R.string.follow);
            this.followTx.setTextColor(Color.parseColor("#b6bcbd"));
            this.follow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.findViewById(R.id.follow_divider).setVisibility(VISIBLE);
        } else {
            this.followTx.setText(R.string.add_follow);
            this.followTx.setTextColor(Color.parseColor("#ffffff"));
            this.follow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.add_follow_bg));
            this.findViewById(R.id.follow_divider).setVisibility(INVISIBLE);
        }
    }

    /**
     * Puts the flat grey colour straight into the icon, without going through a URL load.
     */
    public void setDefaultImage() {
        this.icon.setImageDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));
    }

    /**
     * Placeholder drawable chosen by res.category: 1 photo, 2 music, 3 video, 4 app, and anything
     * else document.
     */
    public static int getErrorImageId(final DmFeed feed) {
        int retval;
        switch (feed.res.category) {
            case 1: {
                retval = R.drawable.kuaina_common_data_photo;
                break;
            }
            case 2: {
                retval = R.drawable.kuaina_common_data_music;
                break;
            }
            case 3: {
                retval = R.drawable.kuaina_common_data_video;
                break;
            }
            case 4: {
                retval = R.drawable.kuaina_common_data_app;
                break;
            }
            default: {
                retval = R.drawable.kuaina_common_data_document;
                break;
            }
        }
        return retval;
    }

    private String getForward(final int repost) {
        String retval;
        if (repost < 10000) {
            retval = String.valueOf(repost);
        }
        else {
            retval = String.valueOf(repost / 10000) + this.getContext().getString(R.string.recommend_wan);
        }
        return retval;
    }

    /**
     * Relative time text built from the feed's createTime and shared by every note template.
     */
    private static CharSequence getTimeBefor(final Context context, final DmFeed feed) {
        return CommonUtils.formatTimeBefore(context.getResources(), feed.createTime);
    }


    /**
     * Dispatches on the tapped view's id; each branch reads the feed bound by setFeed.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent;
        int id = v.getId();
        switch(id) {
            case R.id.avatar:
                // Avatar and content taps do nothing until a feed is bound.
                if(feed==null)
                    return;
                intent = new Intent(getContext(),UserProfileActivity.class);
                intent.putExtra("userid",feed.userId);
                intent.putExtra("profile",feed.profile);
                getContext().startActivity(intent);
                break;
            case R.id.download:
                // Debounce: with lastClick at 1000 ms, a tap at 1300 is dropped and a tap at 1600
                // is accepted; dropped taps leave lastClick unchanged.
                long now = System.currentTimeMillis();
                if(now - lastClick < clickInterval)
                    return;
                lastClick = now;
                // A feed with a web page opens it in ShareWebViewActivity instead of downloading.
                if(!TextUtils.isEmpty(feed.webPageUrl))
                {
                    intent = new Intent(getContext(),ShareWebViewActivity.class);
                    intent.putExtra("feed",feed);
                    getContext().startActivity(intent);
                    break;
                }
                // The card must live in an Activity, because the context is cast for the download
                // helper.
                CommonUtils.downloadFeed((Activity)getContext(), feed, icon,new FeedDownloadListener(this));
                break;

            case R.id.find_same:
                // When offline, a toast is shown instead of the same-item screen.
                if(CommonUtil.isOnline())
                {
                    intent = new Intent(getContext().getApplicationContext(),OtherRecAndSameActivity.class);
                    intent.putExtra("feedId",feed.feedId);
                    intent.putExtra("type",2);
                    getContext().startActivity(intent);
                } else
                {
                    Toast.makeText(getContext(), R.string.no_web, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.content:

                if(feed==null)
                    return;
                intent = new Intent(getContext(),FeedDetailActivity.class);
                intent.putExtra("feed",feed);
                getContext().startActivity(intent);
                break;

            case R.id.follow:
                // Tapping follow for a user already followed does nothing, so only the add-follow
                // state reaches followUser.
                if(RelationManager.getInstance().isFollowing(feed.userId))
                    return;
                CommonUtils.followUser(getContext(), avatar, feed.userId, new FeedFollowListener(this));
                break;
            case R.id.arrow:
                // The menu receives the current deleteMode along with the feed and the icon.
                DmFeedItemHelper.showFeedMenu((Activity)getContext(), v, icon, feed, new FeedMenuListener(this), deleteMode);
                break;
        }
    }

    /**
     * Receives a card and an action code after an action on that card succeeds; setActionCallback
     * stores it.
     */
    public static interface FeedActionCallback
    {

        public abstract void onDoActionSuccess(FeedCard feedCard, int action);
    }

}
