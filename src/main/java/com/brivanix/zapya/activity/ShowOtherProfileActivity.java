/*
 * Shows another user's profile, chosen by the "user" intent extra, and lets the viewer follow or
 * message that user, open the profile detail, the avatar viewer or the wish list. onCreate reads
 * the intent extras into fields, binds views in init, then starts the profile and VIP background
 * tasks and sets the follow button from RelationManager's current relation. The layout methods and
 * click handlers share the fields profile, avatars, avatarBm, isVip and mUserId. Avatars reach the
 * detail and avatar screens only after initAvatarCount has filled the list; before that,
 * avatarsToJsonArray yields an empty JSON array.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.CommonSharingView;
import com.brivanix.zapya.view.SelectOperatePopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShowOtherProfileActivity extends DmBaseActivity implements
        OnClickListener {
    private static final String TAG = "DmProfile";
    private static final boolean LOG_ENABLED = false;
    /**
     * Intent extra key; when true, tapping the follow button for an already-followed user closes
     * this screen instead of opening a chat.
     */
    public static final String INTENT_FROM_HEAD = "fromUserHead";
    /**
     * Raw list of AvatarItem, null until initAvatarCount runs; avatarsToJsonArray treats null as
     * no avatars.
     */
    private List avatars;
    private ImageView mBackView;
    private ImageView mMoreView;
    private ImageView mAvatarView;
    private ImageView mGenderView;
    private TextView mNickView;
    private TextView mSignView;
    private TextView mVerifyView;
    TextView mAddFriendText;
    ImageView mAddfriendIcon;
    LinearLayout mAddFriendsView;
    private RelativeLayout mNickLayout;
    DmProfileV2 profile = null;
    String mUserId = null;
    Bitmap avatarBm = null;
    SelectOperatePopup menuWindow = null;

    private boolean isFromUserHead;

    CommonSharingView mSharingView;
    private TextView oSharingTitle;
    private TextView oWishTitle;
    private FrameLayout oWishLayout;
    /**
     * Read from the "TYPE" extra; value 1 only changes the follow label for a user who is neither
     * followed nor VIP.
     */
    int type = 0;
    /**
     * Passed to the avatar viewer as its starting index; the initial 0 opens the first avatar.
     */
    private int chooseIndex = 0;
    /**
     * Intent extra key for the VIP flag, also forwarded to SessionActivity by sendMessage.
     */
    public static final String INTENT_FROM_DANA = "fromDanaVip";
    boolean isVip = false;

    boolean isAllowSendMes = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.show_other_profile);
        // A missing "user" extra leaves mUserId null, which makes loadProfileTask skip loading.
        mUserId = getIntent().getStringExtra("user");
        type = getIntent().getIntExtra("TYPE", 0);
        isFromUserHead = getIntent().getBooleanExtra(INTENT_FROM_HEAD, false);
        isVip = getIntent().getBooleanExtra(INTENT_FROM_DANA, false);
        // The extras must be read first, because init shows mUserId in the nick view and checks
        // isVip.
        init();
        // Must run before loadProfileTask, which writes to the title views that this call looks
        // up; otherwise they are still null.
        measureShareLayout();
        loadProfileTask();
        checkVip();
        // Needs the views bound in init and the isVip flag read from the intent.
        layoutAddFriends();

    }

    /**
     * Hides the own-profile title and shows the other-user title, caching the two title views that
     * later layout calls set text on.
     */
    private void measureShareLayout() {
        TextView myTitle = (TextView) findViewById(R.id.my_sharing_nick);
        oSharingTitle = (TextView) findViewById(R.id.other_sharing_nick);
        oWishTitle = (TextView) findViewById(R.id.other_wish_text);
        myTitle.setVisibility(View.GONE);
        oSharingTitle.setVisibility(View.VISIBLE);
    }

    private void loadProfileTask() {
        if (mUserId == null) {
            return;
        } else {
            oSharingTitle.setText(getString(R.string.common_other_share));
            oWishTitle.setText(getString(R.string.common_other_wish_text));
            new LoadProfileTask(this).execute();
        }

    }

    private void checkVip() {
        new CheckVipTask(this).execute();
    }

    /**
     * avatarsToJsonArray prefers avatarPath over avatarId when the path is non-null.
     */
    private static final class AvatarItem {
        public String avatarId;
        public String avatarPath;
    }

    /**
     * Rebuilds the list on every call; a null profile leaves it empty. Only avatarId is filled and
     * avatarPath stays null, so each entry later serialises as "id:" plus the id.
     */
    final void initAvatarCount(DmProfileV2 profile) {
        avatars = new ArrayList<AvatarItem>();
        if (profile == null) {
            return;
        }
        for (int port = 0; port < profile.getAvatarCount(); ++port) {
            String value = profile.getAvatarId(port);
            AvatarItem item = new AvatarItem();
            item.avatarId = value;
            avatars.add(item);
        }
    }

    /**
     * Makes the badge icon visible and sets its image; it stays hidden until this is called.
     */
    final void layoutPrivilege() {
        ImageView privlege = (ImageView) findViewById(R.id.privilege_cion);
        privlege.setVisibility(View.VISIBLE);
        privlege.setImageResource(R.drawable.home_badge_bluev);

    }

    /**
     * The avatar bitmap is applied only when non-null. An empty nickname keeps the user id set in
     * init, and an empty signature or verify text hides that view instead of leaving it blank.
     */
    final void layoutProfileInfo(DmProfileV2 profile) {
        if (avatarBm != null) {
            mAvatarView.setImageBitmap(avatarBm);
        }

        oSharingTitle.setText(getString(R.string.common_other_share));
        oWishTitle.setText(getString(R.string.common_other_wish_text));
        if (null != profile) {
            if (!TextUtils.isEmpty(profile.getNickName())) {
                mNickView.setText(profile.getNickName());
            }
            if (!TextUtils.isEmpty(profile.getSignature())) {
                mSignView.setText(profile.getSignature());
            } else {
                mSignView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(profile.getGender())) {
                // Any non-empty gender other than "m" shows the female icon; an empty gender
                // leaves the icon unchanged.
                if (profile.getGender().equals("m")) {
                    mGenderView.setImageResource(R.drawable.zapya_profile_gender_male);
                } else {
                    mGenderView.setImageResource(R.drawable.zapya_profile_gender_female);
                }
            }
            if (!TextUtils.isEmpty(profile.getVerifyInfo())) {
                mVerifyView.setText(profile.getVerifyInfo());
            } else {
                mVerifyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Chooses the follow-button label from the relation, the VIP flag and type. For example, a
     * user who is not followed and not VIP with type 1 gets zapya_add_friend_text. A followed user
     * also gets the More button, which opens the unfollow menu.
     */
    final void layoutAddFriends() {

        if (RelationManager.getInstance().isFollowing(mUserId)) {
            if (isVip) {
                mAddFriendText.setText(getString(R.string.user_with_vip_interaction_text));
                mAddfriendIcon.setImageResource(R.drawable.kuaina_my_icon_interactive_);

            } else {
                mAddFriendText.setText(R.string.user_with_vip_interaction_text);
            }
            mMoreView.setVisibility(View.VISIBLE);

        } else {
            if (isVip) {
                mAddFriendText.setText(getString(R.string.user_with_vip_attention_text));
            } else {

                if (type == 1) {
                    mAddFriendText.setText(R.string.zapya_add_friend_text);
                } else {

                    mAddFriendText.setText(getString(R.string.user_profile_add_friend));
                }
            }

        }
    }

    /**
     * Passes a UserInfo holding the id, plus the nickname once a profile has loaded, and opens
     * page 1 of the session. finish() removes this profile from the back stack.
     */
    final void sendMessage() {
        Intent intent = new Intent(getApplicationContext(),
                SessionActivity.class);
        UserInfo user = new UserInfo();
        user.userId = mUserId;
        if (profile != null) {
            user.nickName = profile.getNickName();
        }
        intent.putExtra(INTENT_FROM_DANA, isVip);
        intent.putExtra("user", user);
        intent.putExtra("default_page", 1);
        startActivity(intent);
        finish();
    }

    /**
     * For a user who is already followed, the button means "talk", not "add": it closes the screen
     * when opened from a user head, otherwise it opens the chat.
     */
    private void addFriends() {
        if (RelationManager.getInstance().isFollowing(mUserId)) {
            if (isFromUserHead) {
                finish();
            } else {
                sendMessage();
            }
            return;
        }

       new AddFriendThread(this).start();
    }

    /**
     * Anchors the popup at the bottom centre of the root layout; for a VIP, item 0 is relabelled
     * as cancel attention.
     */
    private void showFootView() {
        menuWindow = new SelectOperatePopup(ShowOtherProfileActivity.this,
                itemsOnClick, 1);
        menuWindow.showAtLocation(
                (View) findViewById(R.id.show_other_profile),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (isVip) {
            menuWindow.getItemView(0).setText(getString(R.string.verified_cancel_attention_text));

        }
    }

    final void deleteFriend() {
        new DeleteFriendThread(this).start();
    }

    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            // Dismisses the popup first so it closes whatever item was tapped; only R.id.delete
            // triggers an action.
            menuWindow.dismiss();
            int mId = v.getId();
            switch (mId) {
                case R.id.delete:
                    deleteFriend();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds views and click listeners and starts loading common shares and wishes for mUserId. For
     * a VIP the wish layout is made INVISIBLE, so it keeps its space, and the signature wraps to
     * at most two ellipsized lines.
     */
    private void init() {
        mBackView = (ImageView) findViewById(R.id.back);
        mMoreView = (ImageView) findViewById(R.id.more);
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mGenderView = (ImageView) findViewById(R.id.gender);
        mNickView = (TextView) findViewById(R.id.nick);
        mNickView.setText(mUserId);
        mSignView = (TextView) findViewById(R.id.sign);
        mVerifyView = (TextView) findViewById(R.id.verification);
        mAddFriendsView = (LinearLayout) findViewById(R.id.add_friend);
        mSharingView = (CommonSharingView) findViewById(R.id.common_sharing_view);
        mNickLayout = (RelativeLayout) findViewById(R.id.nick_layout);
        oWishLayout = (FrameLayout) findViewById(R.id.other_wish_layout);
        mAddFriendText = (TextView) findViewById(R.id.add_friend_text);
        mAddfriendIcon = (ImageView) findViewById(R.id.add_friend_icon);
        mMoreView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mNickLayout.setOnClickListener(this);
        oWishLayout.setOnClickListener(this);
        mAddFriendsView.setOnClickListener(this);
        mSharingView.loadCommonShareAndWish(mUserId, false);
        if (isVip) {
            oWishLayout.setVisibility(View.INVISIBLE);
            mSignView.setSingleLine(false);
            mSignView.setMaxLines(2);
            mSignView.setEllipsize(TruncateAt.END);

        }

    }

    /**
     * Encodes each avatar as a prefixed string in a JSON array. For example, two items with ids
     * "a" and "b" and no paths give ["id:a","id:b"], and a null list gives "[]".
     */
    private String avatarsToJsonArray() {
        JSONArray jsonArray = new JSONArray();
        if (avatars != null) {
            for (int i = 0; i < avatars.size(); i++) {
                AvatarItem item = (AvatarItem) avatars.get(i);
                if (item.avatarPath != null) {
                    jsonArray.put("path:" + item.avatarPath);
                } else {
                    jsonArray.put("id:" + item.avatarId);
                }
            }
        }
        return jsonArray.toString();
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs, but a view has one id, so at most one branch runs per
        // click.
        int v_id = v.getId();
        if (v_id == R.id.back) {
            finish();
        }
        if (v_id == R.id.more) {
            showFootView();
        }
        if (v_id == R.id.nick_layout) {
            Intent nxt = new Intent(getApplicationContext(),
                    UserProfileDetailActivity.class);
            nxt.putExtra("userId", mUserId);
            nxt.putExtra("isMe", false);
            // profile may still be null if the load has not finished.
            nxt.putExtra("profile", profile);
            nxt.putExtra("isVip", isVip);
            nxt.putExtra("avatars", avatarsToJsonArray());
            startActivity(nxt);
        }
        if (v_id == R.id.avatar) {
            Intent nxt = new Intent(getApplicationContext(),
                    UserAvatarViewActivity.class);
            nxt.putExtra("avatars", avatarsToJsonArray());
            nxt.putExtra("index", chooseIndex);
            startActivity(nxt);
        }
        if (v_id == R.id.other_wish_layout) {
            Intent intent = new Intent(getApplicationContext(),
                    OtherWishActivity.class);
            intent.putExtra("userid", mUserId);
            startActivity(intent);
        }
        if (v_id == R.id.add_friend) {
            addFriends();
        }
    }

}
